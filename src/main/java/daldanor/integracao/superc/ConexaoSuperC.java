package daldanor.integracao.superc;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * HTTP transport of the Super C API. Headers come as "name|value" entries. A lookup is a GET whose
 * complement (document and query) is appended to the URL; a registration is a POST and an update a
 * PUT of the body. The reply body is returned whatever the status, since the API reports its own
 * return code in it; a timeout returns a text containing "timout".
 */
public class ConexaoSuperC {

	public enum TipoRequisicao {
		CONSULTA("GET"),
		CADASTRA("POST"),
		ATUALIZA("PUT");

		private final String metodo;

		TipoRequisicao(String metodo) {
			this.metodo = metodo;
		}

		public String getMetodo() {
			return metodo;
		}
	}

	/**
	 * In milliseconds, used for both connecting and each read: 15000 ms = 15 s each.
	 */
	private static final int TEMPO_LIMITE = 15000;
	private static ConexaoSuperC instance;

	/**
	 * Lazy singleton without locking; the instance holds no state between requests.
	 */
	public static ConexaoSuperC get() {
		if (instance == null) {
			instance = new ConexaoSuperC();
		}
		return instance;
	}

	public String executaRequisicao(String url, List<String> cabecalho, TipoRequisicao tipo, String dados) {
		HttpURLConnection conexao = null;
		try {
			// Only a GET gets dados appended, with no separator added: url ".../clientes/" and
			// dados "123?x=1" give ".../clientes/123?x=1".
			String endereco = tipo == TipoRequisicao.CONSULTA && dados != null ? url + dados : url;
			conexao = (HttpURLConnection) new URL(endereco).openConnection();
			conexao.setRequestMethod(tipo.getMetodo());
			conexao.setConnectTimeout(TEMPO_LIMITE);
			conexao.setReadTimeout(TEMPO_LIMITE);
			for (String item : cabecalho) {
				// Splits at the first '|', so the value may contain '|'; an entry without '|'
				// makes substring throw, and the catch below returns null.
				int pos = item.indexOf('|');
				conexao.setRequestProperty(item.substring(0, pos), item.substring(pos + 1));
			}
			// POST and PUT send the body as UTF-8; with null dados nothing is written.
			if (tipo != TipoRequisicao.CONSULTA && dados != null) {
				conexao.setDoOutput(true);
				try (OutputStream os = conexao.getOutputStream()) {
					os.write(dados.getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = conexao.getResponseCode();
			// Statuses from 400 up are read from the error stream so the API's own error body
			// reaches the caller; either stream can be null when there is no body.
			InputStream is = status >= 400 ? conexao.getErrorStream() : conexao.getInputStream();
			if (is == null) {
				return null;
			}
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			is.transferTo(buffer);
			is.close();
			String retorno = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
			DaldanorLogger.logDebugger(TagPdv.SUPER_C, tipo + " " + endereco + " -> " + status + " " + retorno);
			return retorno;
		} catch (SocketTimeoutException e) {
			// Returned instead of null so a timeout can be told apart from other failures, which
			// all give null.
			return "timout: " + e.getMessage();
		} catch (Exception e) {
			DaldanorLogger.error(e);
			return null;
		} finally {
			// Runs on every path, including the early null return.
			if (conexao != null) {
				conexao.disconnect();
			}
		}
	}
}
