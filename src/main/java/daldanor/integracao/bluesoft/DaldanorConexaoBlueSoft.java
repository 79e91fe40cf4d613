/*
 * Sends GET and POST requests to the Bluesoft API host from ConfigServicoApiBluesoft and turns
 * each JSON reply into the requested class through DaldanorGson. Before every request the cached
 * tokenResponse is checked with isTokenExpired and, when expired or absent, replaced by getToken;
 * its access token then goes in a Bearer Authorization header. getDados retries unparsable
 * replies, setDados does not, and both report failures as EnvironmentException.
 */
package daldanor.integracao.bluesoft;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.conexao.Conexao;
import daldanor.conexao.ConexaoParam;
import daldanor.conexao.TipoRequisicao;
import daldanor.integracao.plugin.config.ConfigServicoApiBluesoft;

import com.google.gson.JsonSyntaxException;

import java.time.LocalDateTime;
import java.util.concurrent.atomic.AtomicReference;

public class DaldanorConexaoBlueSoft {
    /**
     * Last token parsed by getToken, null until the first fetch; getToken overwrites it on each
     * attempt, so a parse that yields null clears it.
     */
    private TokenRequest tokenResponse;
    private ConfigServicoApiBluesoft configuracao;
    
    private final String AUTHORIZATION = "Authorization";
    private final String PREFIXO_TOKEN = "Bearer ";

    private final int TEMPO_CONEXAO_LIMITE_BLUESOFT = 300;

    private final int TEMPO_LEITURA_LIMITE_BLUESOFT = 300;

    public DaldanorConexaoBlueSoft(ConfigServicoApiBluesoft config) {
        this.configuracao = config;
    }

    /**
     * Starts at attempt 1, allowing up to ten attempts.
     */
    public <T> T getDados(String action, String parameters, Class<T> clazz) {
        return getDados(action, parameters, clazz, 1);
    }

    /**
     * BuscarDados
     *
     * @param <T> Tipo do retorno
     * @param action API a ser utilizada
     * @param parameters Parametros a serem utilizados
     * @param clazz Classe utilizada
     * @param tentativa Número da tentativa atual
     * @return Dados retornados pela API
     */
    public <T> T getDados(String action, String parameters, Class<T> clazz, int tentativa) {
        // Attempt 11 throws; since it runs inside the caller's outer try, each earlier level
        // catches it and wraps it again in EnvironmentException.
        if (tentativa > 10) {
            throw new EnvironmentException("Número máximo de tentativas excedido.");
        }

        final String complementoInicioParametro = "?";
        // Prefixes "?" only to non-empty parameters lacking it: "a=1" becomes "?a=1", while "?a=1"
        // and "" stay as they are, so retries never add a second "?".
        if (!StringUtil.nullOrEmpty(parameters) && !parameters.startsWith(complementoInicioParametro)) {
            parameters = complementoInicioParametro + parameters;
        }

        AtomicReference<T> resultHolder = new AtomicReference<>();

        // verifiar primeiro se o token ainda é valido antes de fazer a requisição
        final TokenRequest newToken = isTokenExpired() ? getToken() : this.tokenResponse;
        String retornoInfoRequisicao = null;

        try {
            Conexao conexao = new Conexao(this.configuracao.getHostName(), TagPdv.API_ERP_BLUESOFT);

            ConexaoParam parametroApiBlueSoft = new ConexaoParam(TipoRequisicao.GET);
            parametroApiBlueSoft.setTempoConexaoLimite(TEMPO_CONEXAO_LIMITE_BLUESOFT);
            parametroApiBlueSoft.setTempoLeituraLimite(TEMPO_LEITURA_LIMITE_BLUESOFT);
            parametroApiBlueSoft.setComplemento(action + parameters);

            
            // newToken is null when getToken could not obtain one, so this line throws
            // NullPointerException and the outer catch turns it into EnvironmentException.
            conexao.adicionaCabecalho(AUTHORIZATION, PREFIXO_TOKEN + newToken.getAccess_token());

            retornoInfoRequisicao = conexao.executaRequisicao(parametroApiBlueSoft);

            try {
                conexao.logDebugger(retornoInfoRequisicao);
                resultHolder.set(DaldanorGson.getGson().fromJson(retornoInfoRequisicao, clazz));
            } catch (JsonSyntaxException e) {
                // Unparsable reply: pause with Utils.sleep(10000), then retry recursively with the
                // next attempt number, reusing the already prefixed parameters.
                Utils.sleep(10000);
                DaldanorLogger.error("Erro encontrado. Tentando novamente... Número de tentativa: " + tentativa);
                return getDados(action, parameters, clazz, tentativa + 1);
            }

        } catch (Exception e) {
            // Any other failure, including an exhausted retry chain, is logged with the raw reply,
            // which is null when the request itself failed.
            DaldanorLogger.error("Retorno BlueSoft que gera o erro: " + retornoInfoRequisicao, e);
            throw new EnvironmentException("Erro ao processar os dados", e);
        }

        // Gson gives null for an empty reply, so an empty body returns null instead of being
        // retried.
        return resultHolder.get();
    }

    /**
     * Metodo chamado para enviar informações para o ERP Bluesoft
     * @param <T> Tipo do retorno
     * @param action API a ser utilizada
     * @param dados JSON para ser enviado
     * @param clazz Classe utilizada
     * @return Dados retornados pela API
     */
    public <T> T setDados(String action, String dados, Class<T> clazz) {
        AtomicReference<T> resultHolder = new AtomicReference<>();
        // verifiar primeiro se o token ainda é valido antes de fazer a requisição
        final TokenRequest newToken = isTokenExpired() ? getToken() : this.tokenResponse;
        String retornoInfoRequisicao = null;
        try {
            Conexao conexao = new Conexao(this.configuracao.getHostName(), TagPdv.API_ERP_BLUESOFT);
            conexao.adicionaCabecalho("Content-Type", "application/json");

            ConexaoParam parametroApiBlueSoft = new ConexaoParam(TipoRequisicao.POST);
            parametroApiBlueSoft.setTempoConexaoLimite(TEMPO_CONEXAO_LIMITE_BLUESOFT);
            parametroApiBlueSoft.setTempoLeituraLimite(TEMPO_LEITURA_LIMITE_BLUESOFT);
            parametroApiBlueSoft.setRequest(dados);
            parametroApiBlueSoft.setComplemento(action);
            
            conexao.adicionaCabecalho(AUTHORIZATION, PREFIXO_TOKEN + newToken.getAccess_token());

            retornoInfoRequisicao = conexao.executaRequisicao(parametroApiBlueSoft);
            
            try {
                conexao.logDebugger(retornoInfoRequisicao);
                resultHolder.set(DaldanorGson.getGson().fromJson(retornoInfoRequisicao, clazz));
            } catch (JsonSyntaxException e) {
                // No retry here: the reply text becomes the RuntimeException message, which the
                // outer catch wraps in EnvironmentException after logging the reply again.
                DaldanorLogger.error("Retorno BlueSoft que gera o erro: " + retornoInfoRequisicao);
                throw new RuntimeException(retornoInfoRequisicao);
            }
            
        } catch (Exception e) {
            DaldanorLogger.error("Retorno BlueSoft que gera o erro: " + retornoInfoRequisicao, e);
            throw new EnvironmentException("Erro ao processar os dados", e);
        }

        return resultHolder.get();
    }

    /**
     * Método para obeter o token de autenticação
     *
     * @return Token obtido, ou o último token conhecido em caso de falha
     */
    public TokenRequest getToken() {
        try {
            //Cria o objeto responsável por realizar as requisições WEB
            Conexao conexao = new Conexao(this.configuracao.getHostName(), TagPdv.API_ERP_BLUESOFT);

            //Cria os parametros para requisicao POST
            ConexaoParam parametroApiBlueSoft = new ConexaoParam(TipoRequisicao.POST);
            // Client id and secret from the configuration travel in the query string of the token
            // POST, which sends no body.
            String provisionalParameters = "?scope=switch.read&grant_type=client_credentials&client_id="
            		                        + this.configuracao.getClientId()
            		                        + "&client_secret="
            		                        + this.configuracao.getClientSecret();
            parametroApiBlueSoft.setComplemento("oauth2/token" + provisionalParameters);

            // Up to three attempts, pausing Utils.sleep(10000 * tentativa) after each failure:
            // 10000, 20000, then 30000, the last pause followed by no further request.
            int tentativa = 1;
            while (tentativa <= 3) {
                String retornoInfoToken = conexao.executaRequisicao(parametroApiBlueSoft);
                
                try {
                    tokenResponse = DaldanorGson.getGson().fromJson(retornoInfoToken, TokenRequest.class);
                    
                    if (tokenResponse != null) {
                        break;
                    } else {
                        // A null parse, as from an empty reply, becomes JsonSyntaxException so it
                        // shares the retry path.
                        throw new JsonSyntaxException("Sem conexão com a Bluesoft. Por favor, verifique a conexão de internet do computador");
                    }                    
                } catch (JsonSyntaxException e) {
                    Utils.sleep((10000 * tentativa));
                    DaldanorLogger.error("Erro encontrado ao solicitar Token. Tentando novamente... Número de tentativa: " + tentativa + ": " + retornoInfoToken);
                    tentativa += 1;
                }
            }
        } catch (Exception e) {
            // Errors other than JsonSyntaxException, such as a failed request, end all attempts at
            // once; they are only logged and tokenResponse is returned as it stands.
            DaldanorLogger.error(e);
        }
        return tokenResponse;
    }
    
    public boolean isTokenExpired() {
        // A missing token, getIncio value or expires_in counts as expired, forcing a fetch.
        if(tokenResponse != null && tokenResponse.getIncio() != null && tokenResponse.getExpires_in() != null) {
            // Expiry is getIncio() plus expires_in seconds: 10:00:00 with expires_in 3600 expires
            // once the clock passes 11:00:00, and at exactly 11:00:00 it is still valid.
            LocalDateTime expirationTime = tokenResponse.getIncio().plusSeconds(tokenResponse.getExpires_in().intValue());

            return LocalDateTime.now().isAfter(expirationTime);
        }
    
        return true;
    }
}
