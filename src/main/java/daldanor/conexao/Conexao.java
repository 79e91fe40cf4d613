/*
 * Builds and sends one HTTP request per executaRequisicao call to a path under the fixed host,
 * taking the method, path, body and timeouts from a ConexaoParam. Headers added with
 * adicionaCabecalho stay in the instance and are sent on every later request. The status of the
 * last request is stored in responseCode, so getResponseCode must be read after the call and
 * before the next one. The response body, including an error body, comes back as UTF-8 text. An
 * IOException is logged and rethrown as ApplicationException.
 */
package daldanor.conexao;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cliente HTTP (REST/JSON ou XML) para servicos de terceiros: CRM, ERP e TEF. Os cabecalhos ficam
 * na conexao e valem para as proximas requisicoes; a resposta volta como texto, inclusive o corpo
 * de erro, com o codigo HTTP em getResponseCode().
 */
public class Conexao {

	private final String host;
	private final TagPdv tag;
	/**
	 * Insertion order is kept, so headers are set in the order they were added; adding the same
	 * key again replaces its value.
	 */
	private final Map<String, String> cabecalhos = new LinkedHashMap<>();
	private int responseCode;

	public Conexao(String host, TagPdv tag) {
		this.host = host;
		this.tag = tag;
	}

	public void adicionaCabecalho(String chave, String valor) {
		cabecalhos.put(chave, valor);
	}

	public String executaRequisicao(ConexaoParam param) {
		String base = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
		String complemento = param.getComplemento() == null ? "" : param.getComplemento();
		String endereco = base + (complemento.isEmpty() || complemento.startsWith("/") ? "" : "/") + complemento;
		logDebugger(param.getTipoRequisicao() + " " + endereco);
		try {
			HttpURLConnection conexao = (HttpURLConnection) new URL(endereco).openConnection();
			conexao.setRequestMethod(param.getTipoRequisicao().name());
			// ConexaoParam holds seconds, which are converted to milliseconds here;
			// HttpURLConnection treats 0 as no timeout.
			conexao.setConnectTimeout(param.getTempoConexaoLimite() * 1000);
			conexao.setReadTimeout(param.getTempoLeituraLimite() * 1000);
			for (Map.Entry<String, String> cabecalho : cabecalhos.entrySet()) {
				conexao.setRequestProperty(cabecalho.getKey(), cabecalho.getValue());
			}
			// A body is written only when one is set and the method is not GET; a GET with a body
			// sends none.
			if (param.getRequest() != null && param.getTipoRequisicao() != TipoRequisicao.GET) {
				conexao.setDoOutput(true);
				try (OutputStream os = conexao.getOutputStream()) {
					os.write(param.getRequest().getBytes(StandardCharsets.UTF_8));
				}
			}
			responseCode = conexao.getResponseCode();
			// Status 400 and above is read from the error stream, which can be null, and then
			// gives an empty string.
			InputStream in = responseCode >= 400 ? conexao.getErrorStream() : conexao.getInputStream();
			String retorno = in == null ? "" : le(in);
			conexao.disconnect();
			logDebugger("Retorno " + responseCode + ": " + retorno);
			return retorno;
		} catch (IOException e) {
			DaldanorLogger.error("Erro na requisição " + endereco, e);
			throw new ApplicationException(e);
		}
	}

	private String le(InputStream in) throws IOException {
		// The try-with-resources closes the stream that le receives.
		try (InputStream entrada = in) {
			ByteArrayOutputStream saida = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int lidos;
			while ((lidos = entrada.read(buffer)) != -1) {
				saida.write(buffer, 0, lidos);
			}
			return new String(saida.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void logDebugger(String texto) {
		if (tag != null) {
			DaldanorLogger.logDebugger(tag, texto);
		}
	}
}
