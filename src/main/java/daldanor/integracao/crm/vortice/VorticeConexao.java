/*
 * Sends one JSON request over HttpURLConnection and returns the reply body as a string. getConexao
 * checks the configured host and credentials. MontaConexao.setComando then stores the method, path
 * and payload and opens the connection, and the MontaRetorno it returns writes the payload and
 * reads the reply. The method, connection and payload live in fields of the outer instance, so
 * setComando must run before getRetorno, and a second setComando replaces what the first one
 * stored.
 */
package daldanor.integracao.crm.vortice;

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

public class VorticeConexao {
	protected String hostName;
	protected String usuario;
	protected String senha;
	
	public enum TipoRequest {
		GET, 
		POST, 
		PUT
	}

	private TipoRequest tipoRequest;
	private HttpURLConnection conexao;
	private String dadosRequest;

	
	/**
	 * Throws UserException when any of hostName, usuario or senha fails the StringUtil.nullOrEmpty
	 * check, before any connection is built.
	 */
	protected MontaConexao getConexao() {
		if (StringUtil.nullOrEmpty(hostName, usuario, senha)) {
			throw new UserException("Não foi encontrado as configurações para conexão com o Propz.");
		}
		return new MontaConexao();
	}

	class MontaConexao {
		private String complemento;

		/**
		 * For GET the payload is appended to the path: hostName "host/", complemento "/clientes/"
		 * and dados "123" give the URL "host/clientes/123", and nothing is written as a body.
		 */
		public MontaRetorno setComando(TipoRequest _tipoRequest, String complemento, String dados) {
			this.complemento = complemento;
			dadosRequest = dados;
			tipoRequest = _tipoRequest;
			
			// Em GET os dados vão no próprio caminho da URL
			if (tipoRequest.equals(TipoRequest.GET)) {
				this.complemento += dados;
			}
			criarConexao();
			return new MontaRetorno();
		}

		private void criarConexao() {
			try {
				// Drops one trailing slash so that it is not doubled by a complemento that starts
				// with one; the trimmed value is stored back into hostName and stays for later
				// calls.
				if (hostName.endsWith("/")) {
					hostName = hostName.substring(0, hostName.length() - 1);
				}
				URL url = new URL(hostName + complemento);
				conexao = (HttpURLConnection) url.openConnection();
				conexao.setRequestMethod(tipoRequest.toString());
				// Only POST and PUT enable output, which matches the body write in getRetorno.
				conexao.setDoOutput(tipoRequest == TipoRequest.POST || tipoRequest == TipoRequest.PUT);
				// The credentials travel as the appid and appsecret headers on each request.
				conexao.setRequestProperty("appid", usuario);
				conexao.setRequestProperty("appsecret", senha);
				conexao.setRequestProperty("Content-Type", "application/json");
			} catch (IOException e) {
				throw new ApplicationException(e);
			}
		}
	}

	class MontaRetorno {
		public String getRetorno() {
			try {
				if (tipoRequest.equals(TipoRequest.POST) || tipoRequest.equals(TipoRequest.PUT)) {
					OutputStream os = conexao.getOutputStream();
					OutputStreamWriter osw = new OutputStreamWriter(os, StandardCharsets.UTF_8);
					osw.write(dadosRequest);
					osw.flush();
					osw.close();
					os.close();
				}

				conexao.connect();
				String linha;
				StringBuilder output = new StringBuilder();
				BufferedReader br;
				// Códigos inesperados para o método usado: lê o corpo de erro
				if (((conexao.getResponseCode() != HttpURLConnection.HTTP_CREATED) && tipoRequest.equals(TipoRequest.POST) 
						&& (conexao.getResponseCode() != HttpURLConnection.HTTP_OK) && tipoRequest.equals(TipoRequest.POST)) 
					|| ((conexao.getResponseCode() != HttpURLConnection.HTTP_CREATED) && (conexao.getResponseCode() != HttpURLConnection.HTTP_OK) && tipoRequest.equals(TipoRequest.PUT)) 
					|| ((conexao.getResponseCode() != HttpURLConnection.HTTP_OK) && tipoRequest.equals(TipoRequest.GET))) {
					br = new BufferedReader(new InputStreamReader(conexao.getErrorStream(), StandardCharsets.UTF_8));
					while ((linha = br.readLine()) != null) {
						output.append(linha);
					}
				} else {
					// POST and PUT accept 200 or 201 and GET only 200; any other code is
					// read as an error body.
					br = new BufferedReader(new InputStreamReader(conexao.getInputStream(), StandardCharsets.UTF_8));
					while ((linha = br.readLine()) != null) {
						output.append(linha);
					}
				}

				// readLine strips line endings, so the returned text is the body's lines joined
				// with no separators.
				conexao.disconnect();
				return output.toString();
			} catch (IOException e) {
				throw new ApplicationException(e);
			}
		}
	}

}
