/*
 * Sends one JSON HTTP request to the CRM and returns the reply body as text. getConexao validates
 * the settings and returns a MontaConezao, whose setComando opens and configures the connection
 * and returns a MontaRetorno, whose getRetorno sends the body and reads the reply. Method,
 * connection and body sit in fields of the outer instance, so each chain must finish before the
 * next one starts on the same object.
 */
package daldanor.integracao.crm.crescevenda;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.UserException;
import daldanor.common.utils.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class CresceVendaConexao {

	protected String hostName;
	protected String usuario;
	protected String senha;
	protected String chaveAutenticacao;
	/**
	 * Set by setComando and read by both criarConexao and getRetorno.
	 */
	private TipoRequest tipoRequest;
	private HttpURLConnection conexao;
	private String dadosRequest;

	public enum TipoRequest {
		GET, POST, PUT
	}

	/**
	 * Runs on every request, so an empty or null host, user or password throws UserException at
	 * call time.
	 */
	protected MontaConezao getConexao() {
		if (StringUtil.nullOrEmpty(hostName) || StringUtil.nullOrEmpty(usuario)
				|| StringUtil.nullOrEmpty(senha))
			throw new UserException(
					"Não foi encontrado as configurações para conexão com o CRM Cresce Venda.");
		return new MontaConezao();
	}

	class MontaConezao {

		private String complemento;

		public MontaRetorno setComando(final TipoRequest _tipoRequest, final String complemento,
				final String dados) {
			this.complemento = complemento;
			dadosRequest = dados;
			CresceVendaConexao.this.tipoRequest = _tipoRequest;
			criarConexao();
			return new MontaRetorno();
		}

		private void criarConexao() {
			try {
				// Both parts are trimmed and joined with one slash, e.g. host "H " and path
				// "admin/api/v2/users/get" give "H/admin/api/v2/users/get".
				final URL url = new URL(hostName.trim() + "/" + complemento.trim());
				conexao = (HttpURLConnection) url.openConnection();
				conexao.setRequestMethod(tipoRequest.toString());
				// Only POST and PUT send a body; getRetorno checks this flag to decide whether to
				// write dadosRequest.
				conexao.setDoOutput(
						tipoRequest == TipoRequest.POST || tipoRequest == TipoRequest.PUT);
				conexao.setRequestProperty("Content-Type", "application/json");
				conexao.setRequestProperty("X-AdminUser-Email", usuario.trim());
				conexao.setRequestProperty("X-AdminUser-Token", senha.trim());
				conexao.setRequestProperty("User-Agent",
						"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.95 Safari/537.11");
			} catch (final IOException e) {
				throw new ApplicationException(e);
			}
		}
	}

	class MontaRetorno {

		public String getRetorno() {
			try {
		
				if (conexao.getDoOutput()) {
					final OutputStream os = conexao.getOutputStream();
					final OutputStreamWriter osw = new OutputStreamWriter(os, StandardCharsets.UTF_8);
					if (dadosRequest != null)
						osw.write(dadosRequest);
					osw.flush();
					osw.close();
					os.close();
				}

				conexao.connect();

				// Success, read from the input stream, means POST with 200 or 201, PUT with 201,
				// or GET with 200; e.g. a POST answered with 422 is read from the error stream,
				// and line breaks are dropped while joining.
				final StringBuilder output = new StringBuilder();
				// códigos fora dos esperados para o tipo de requisição são lidos do fluxo de erro
				if (!(conexao.getResponseCode() == 201
						&& tipoRequest == TipoRequest.POST)
						&& !(conexao.getResponseCode() == 200
								&& tipoRequest == TipoRequest.POST)
						&& !(conexao.getResponseCode() == 201
								&& tipoRequest == TipoRequest.PUT)
						&& !(conexao.getResponseCode() == 200
								&& tipoRequest == TipoRequest.GET)
						&& conexao.getErrorStream() != null) {
					String linha;
					final BufferedReader br = new BufferedReader(
							new InputStreamReader(conexao.getErrorStream(), StandardCharsets.UTF_8));
					while ((linha = br.readLine()) != null) {
						output.append(linha);
					}
					return output.toString();
				}

				// Also reached for an unexpected code when no error stream exists.
				String linha;
				final BufferedReader br = new BufferedReader(
						new InputStreamReader(conexao.getInputStream(), StandardCharsets.UTF_8));

				while ((linha = br.readLine()) != null) {
					output.append(linha);
				}

				conexao.disconnect();

				return output.toString();
			} catch (final IOException e) {
				throw new ApplicationException(e);
			}
		}
	}
}
