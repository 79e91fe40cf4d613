/*
 * Sends JSON HTTP requests to the service and returns the raw reply body as text. A caller gets a
 * MontaConexao from getConexao, calls setComando to open the connection, then calls getRetorno on
 * the returned MontaRetorno to send the body and read the answer. Request type, body and
 * connection live in fields of the outer instance. Each setComando therefore replaces the previous
 * request's state, and the two calls must come in that order.
 */
package daldanor.integracao.crm.retailthink;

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

public class RetailThinkConexao {

    /**
     * Connection settings: the base URL and the values of the appid and appsecret headers.
     * getConexao refuses to build a connection when they are reported missing.
     */
    protected String hostName;
    protected String usuario;
    protected String senha;
    private TipoRequest tipoRequest;
    private HttpURLConnection conexao;
    private String dadosRequest = null;

    public enum TipoRequest {
        GET, POST, PUT
    }

    protected MontaConexao getConexao() {
        // Checks the three settings together through StringUtil.nullOrEmpty and throws a
        // UserException instead of building a connection when they are missing.
        if (StringUtil.nullOrEmpty(hostName, usuario, senha)) {
            throw new UserException("Não foi encontrado as configurações para conexão com o Propz.");
        }

        return new MontaConexao();
    }

    class MontaConexao {

        private String complemento;

        public MontaConexao() {
        }
        
        /**
         * Stores path, body and method into the outer fields before opening. For GET the body text
         * is appended to the path as is and never sent as a body; for example complemento /x with
         * dados ?a=1 gives /x?a=1.
         */
        public MontaRetorno setComando(TipoRequest _tipoRequest, String complemento, String dados) {
            this.complemento = complemento;
            dadosRequest = dados;
            tipoRequest = _tipoRequest;
            if (tipoRequest.equals(TipoRequest.GET)) {
                this.complemento += dados;
            }
            criarConexao();
            return new MontaRetorno();
        }

        private void criarConexao() {
            try {
                // Drops one trailing slash from the base host, changing the field for later calls
                // too, so host/ joined with a complemento starting with a slash does not give a
                // double slash.
                if (hostName.endsWith("/")) {
                    hostName = hostName.substring(0, hostName.length() -1);
                }
                URL url = new URL(hostName + complemento);
                conexao = (HttpURLConnection) url.openConnection();
                conexao.setRequestMethod(tipoRequest.toString());
                // Output is enabled only for POST and PUT, the two methods for which getRetorno
                // writes a body.
                conexao.setDoOutput(tipoRequest == TipoRequest.POST || tipoRequest == TipoRequest.PUT);
                // The user and password travel as the appid and appsecret headers on each request.
                conexao.setRequestProperty("appid", usuario);
                conexao.setRequestProperty("appsecret", senha);
                conexao.setRequestProperty("Content-Type", "application/json");
            } catch (IOException e) {
                throw new ApplicationException(e);
            }
        }
    }

    class MontaRetorno {

        public MontaRetorno() {

        }

        /**
         * Writes the stored body for POST and PUT, connects, and reads either the error stream or
         * the normal stream line by line into one string. readLine drops line breaks, so a
         * multi-line reply comes back joined. The same kind of text is returned on success and on
         * failure, so callers tell them apart by parsing it.
         */
        public String getRetorno() {
            try {
                if (tipoRequest.equals(TipoRequest.POST) || tipoRequest.equals(TipoRequest.PUT)) {
                    // Writes dadosRequest as UTF-8 before the response is requested; the writer is
                    // flushed and closed so the whole body goes out first.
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
                // Success means 200 or 201 for POST and PUT and 200 for GET. Any other code
                // reads the error stream, which may be null and then throws.
                if ((conexao.getResponseCode() != 201 && tipoRequest.equals(TipoRequest.POST)) && (conexao.getResponseCode() != 200 && tipoRequest.equals(TipoRequest.POST))
                        || (conexao.getResponseCode() != 201 && conexao.getResponseCode() != 200 && tipoRequest.equals(TipoRequest.PUT)) || (conexao.getResponseCode() != 200 && tipoRequest.equals(TipoRequest.GET))) {
                    // For instance a PUT answered with 204, or a GET answered with 201, reads this
                    // error stream.
                    BufferedReader br = new BufferedReader(new InputStreamReader((conexao.getErrorStream()), StandardCharsets.UTF_8));
                    while ((linha = br.readLine()) != null) {
                        output.append(linha);
                    }
                } else {
                    BufferedReader br = new BufferedReader(new InputStreamReader((conexao.getInputStream()), StandardCharsets.UTF_8));
                    while ((linha = br.readLine()) != null) {
                        output.append(linha);
                    }
                }
                // Disconnect runs only on the normal path; an IOException skips it and is rethrown
                // as ApplicationException.
                conexao.disconnect();

                return output.toString();
            } catch (IOException e) {
                throw new ApplicationException(e);
            }
        }
    }
}
