/*
 * Validates a scanned QR code against a remote JSON API in three HTTP calls per lookup: login
 * posts the configured email and password and reads an access token, consulta posts the code with
 * that token as a Bearer header, and logout deletes the session. All HTTP goes through
 * executaRequest, which catches each I/O failure and returns it as a small JSON body with a
 * message key, so callers parse success and error the same way. The only shared state is the
 * config and one static Gson instance; no token is kept between lookups.
 */
package daldanor.integracao.letmein;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.utils.StringUtil;
import daldanor.entidades.servicos.ConfigServicoLetmein;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Classe que integra à API da Letmein para Leitura de QR Code
 */
public class LetmeinService {

    /**
     * Read on every request, so the host name, email and password in it are looked up again for
     * each lookup.
     */
    private ConfigServicoLetmein config;
    private static final Gson GSON = new Gson();

    /**
     * Construtor
     *
     * @param config as configurações do serviço Letmein
     */
    public LetmeinService(ConfigServicoLetmein config) {
        this.config = config;
    }

    /**
     * Faz o login na API da Letmein
     */
    private String login(){
        Login lg = new Login();
        lg.email = config.getEmail();
        lg.password = config.getPassword();
        String daldanorLogin = GSON.toJson(lg);

        // When the call fails, the montaErro body has no access_token key, so this method returns
        // null and consulta stops early.
        String resp = executaRequest(config.getHostName() + "/api/v1/auth/session", "POST", null, daldanorLogin);
        RespLogin r = GSON.fromJson(resp, RespLogin.class);
        return r.access_token;
    }

    /**
     * Faz o logout da sessão da API Letmein
     * @param sessionToken o token da sessão
     */
    private void logout(String sessionToken) {
        executaRequest(config.getHostName() + "/api/v1/auth/session", "DELETE", sessionToken, null);
    }

    /**
     * Consulta o código QR Code em serviço remoto da letmein
     *
     * @param qrcode o código QR code lido
     * @return a resposta da consulta Letmein
     */
    public LetmeinResponse consulta(String qrcode) {
        String sessionToken = login();

        // Covers both a failed login request and a login response whose token is empty.
        if( StringUtil.nullOrEmpty(sessionToken) ){
            LetmeinResponse ret = new LetmeinResponse();
            ret.setMessage("Falha ao logar na API Letmein");
            return ret;
        }

        // tenta validar...
        Validate val = new Validate();
        val.qrcode = qrcode;
        String jsonReq = GSON.toJson(val);
        DaldanorLogger.logDebugger(TagPdv.LETMEIN, "Request - Consulta QR Code: " + jsonReq);

        // tenta validar...
        String resp = executaRequest(config.getHostName() + "/api/v1/qrcode/validate", "POST", sessionToken, jsonReq);

        LetmeinResponse ret = GSON.fromJson(resp, LetmeinResponse.class);

        DaldanorLogger.logDebugger(TagPdv.LETMEIN, "Response - Consulta QR Code: " + resp);

        // Because executaRequest returns an error body instead of throwing, an HTTP failure during
        // validation still reaches this logout.
        logout(sessionToken);

        return ret;
    }

    /**
     * Builds the body that stands in for a server response on failure, e.g. msg x gives
     * {"message": "x"}.
     */
    private String montaErro(String msg) {
        return "{\"message\": \"" + msg + "\"}";
    }

    /**
     * Sends one request and returns the response body only on HTTP 200; any other status or I/O
     * failure is logged as a warning and returned as a montaErro body. A null or empty token sends
     * no Authorization header and keeps the request and response out of the debug log.
     */
    private String executaRequest(String uri, String method, String token, String json) {
        DaldanorLogger.logDebugger(TagPdv.LETMEIN, "Conectando em: " + uri);

        URL url;
        try {
            url = new URL(uri);
        } catch (MalformedURLException e) {
            String erro = "Letmein: falha na URL: " + uri;
            DaldanorLogger.warn(erro, e);
            return montaErro(erro);
        }

        HttpURLConnection con;
        try {
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod(method);
            con.setRequestProperty("Content-Type", "application/json; utf-8");
            con.setRequestProperty("Accept", "application/json");
            if (!StringUtil.nullOrEmpty(token)) {
                con.setRequestProperty("Authorization", "Bearer " + token);
            }
            // Connecting and reading each wait up to 20 seconds (20000 ms) before failing.
            con.setConnectTimeout(20000);
            con.setReadTimeout(20000);
            // Output is enabled for every method, but only requests with a body write to it.
            con.setDoOutput(true);
        } catch (IOException e) {
            String erro = "Letmein: falha ao preparar URL: " + uri;
            DaldanorLogger.warn(erro, e);
            return montaErro(erro);
        }
        if (json != null) {
            // requisições sem token são de login e levam a senha; não vão para o log
            if (!StringUtil.nullOrEmpty(token)) {
                DaldanorLogger.logDebugger(TagPdv.LETMEIN, "Request: " + json);
            }
            // Opening the output stream connects implicitly, so this branch needs no connect call.
            try (OutputStream os = con.getOutputStream()) {
                byte[] input = json.getBytes("utf-8");
                os.write(input, 0, input.length);
                os.flush();
            } catch (IOException e) {
                String erro = "Letmein: falha ao conectar ao servidor remoto: " + uri;
                DaldanorLogger.warn(erro, e);
                return montaErro(erro);
            }
        } else {
            try {
                // Requests without a body, such as logout, connect explicitly here.
                con.connect();
            } catch (IOException e) {
                String erro = "Letmein: falha 2 ao conectar ao servidor remoto: " + uri;
                DaldanorLogger.warn(erro, e);
                return montaErro(erro);
            }
        }

        try {
            // Only 200 counts as success; a 201 or 204 is also reported as an error.
            if (con.getResponseCode() != 200) {
                String erro = "Letmein: servidor remoto retornou erro HTTP <" + con.getResponseCode() + ">";
                DaldanorLogger.warn(erro);
                return montaErro(erro);
            }
        } catch (IOException e) {
            String erro = "LetMeIn: falha ao pegar código de retorno";
            DaldanorLogger.warn(erro, e);
            return montaErro(erro);
        }

        try (BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"))) {
            StringBuilder response = new StringBuilder();
            String responseLine = null;
            while ((responseLine = br.readLine()) != null) {
                // Lines are trimmed and joined with no separator, e.g. "{" followed by "  \"a\":
                // 1}" becomes "{\"a\": 1}".
                response.append(responseLine.trim());
            }
            String ret = response.toString();
            // a resposta do login traz o token de acesso; não vai para o log
            if (!StringUtil.nullOrEmpty(token)) {
                DaldanorLogger.logDebugger(TagPdv.LETMEIN, "Response: " + ret);
            }
            return ret;
        } catch (IOException e) {
            String erro = "Letmein: falha ao ler dados de retorno";
            DaldanorLogger.warn(erro, e);
            return montaErro(erro);
        }
    }

    /**
     * Login request body; Gson uses the field names as the JSON keys email and password.
     */
    private static class Login {
        String email;
        String password;
    }

    /**
     * Only access_token is read from the login response; Gson ignores any other keys.
     */
    private static class RespLogin {
        String access_token;
    }    
    
    /**
     * Request body of the validate call, serialized as a single qrcode key.
     */
    private static class Validate {
        String qrcode;
    }

}
