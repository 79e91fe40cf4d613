/*
 * Wraps the CRM's HTTP endpoints as typed calls: each public method builds a relative address from
 * request data and hands a JSON body to the private executaRequisicao. That method appends the
 * credentials, sends through the connection from the superclass, logs both sides and parses the
 * reply into the requested response class. Addresses end in "?" or an existing query parameter, so
 * the "&appid=...&appsecret=..." suffix always joins the query string. A reply that fails to parse
 * does not throw; callers get an empty response object instead, or null if that cannot be built.
 */
package daldanor.integracao.crm.retailthink;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.serializer.DaldanorGson;
import daldanor.integracao.crm.CrmCliente;

import com.google.gson.JsonObject;

public class RetailThinkService extends RetailThinkConexao {

    /**
     * Fills hostName, usuario and senha, fields declared in RetailThinkConexao; usuario and senha
     * are later sent as appid and appsecret on every request.
     */
    public RetailThinkService(String hostName, String usuario, String senha) {
        this.hostName = hostName;
        this.usuario = usuario;
        this.senha = senha;
    }

    public RetailThinkClienteConsultaResponse consultaCliente(RetailThinkClienteConsultaRequest request) {
        // The document number goes into the path as given; the trailing "?" makes the credential
        // suffix read "?&appid=...".
        String url = "/pessoa/cpf/" + request.getCpfCnpj() + "?";
        return (RetailThinkClienteConsultaResponse) executaRequisicaoGet(url, RetailThinkClienteConsultaResponse.class);
    }

    public RetailThinkClientePreCadastroResponse cadastraCliente(RetailThinkClientePreCadastroRequest request) {
        String url = "/pessoa/precadastro?";
        return (RetailThinkClientePreCadastroResponse) executaRequisicao(url, request, TipoRequest.POST, RetailThinkClientePreCadastroResponse.class);
    }

    public RetailThinkVendaConsultaResponse consultaPrecosCliente(RetailThinkVendaConsultaRequest consulta) {
        String url = "/promocao/processardescontositens?";
        // RetailThinkVendaConsultaRequest is not a RetailThinkRequest, so it is serialized here
        // and sent through the String overload.
        String dados = DaldanorGson.getGson().toJson(consulta);
        JsonObject requestDecode = DaldanorGson.getGson().fromJson(dados, JsonObject.class);
        // The cpf comes from the JSON "cpfCnpj" key; for cpfCnpj 123 the address becomes
        // /promocao/processardescontositens?cpf=123&acao=C before credentials. If the key is
        // absent, get returns null and getAsString throws a NullPointerException.
        url += "cpf=" + requestDecode.get("cpfCnpj").getAsString();
        url += "&acao=C";
        requestDecode.remove("cpfCnpj");
        return (RetailThinkVendaConsultaResponse) executaRequisicao(url, dados, TipoRequest.POST, RetailThinkVendaConsultaResponse.class);
    }

    public RetailThinkSaldoResponse consultaSaldo(RetailThinkSaldoRequest request) {
        // Unlike the other addresses, the query already holds cpfCnpj, so the credentials follow
        // as "&appid".
        String url = "/cashback/saldo?cpfCnpj=" + request.getCpfCnpj();
        return (RetailThinkSaldoResponse) executaRequisicaoGet(url, RetailThinkSaldoResponse.class);
    }

    public RetailThinkCashBackResgateResponse resgataCashBack(RetailThinkCashBackResgateRequest request) {
        String url = "/cashback/resgate?";
        return (RetailThinkCashBackResgateResponse) executaRequisicao(url, request, TipoRequest.POST, RetailThinkCashBackResgateResponse.class);
    }

    public RetailThinkCashBackEstornoResponse estornaCashBack(RetailThinkCashBackEstornoRequest request) {
        String url = "/cashback/resgate/cancelar?";
        return (RetailThinkCashBackEstornoResponse) executaRequisicao(url, request, TipoRequest.POST, RetailThinkCashBackEstornoResponse.class);
    }

    /**
     * The same endpoint takes both sales and reversals; the cupom's operacao field tells which.
     */
    public RetailThinkVendaEnvioResponse enviaEstornaVenda(RetailThinkVendaEnvioRequest venda) {
        String url = "/compra?";
        return (RetailThinkVendaEnvioResponse) executaRequisicao(url, venda, TipoRequest.POST, RetailThinkVendaEnvioResponse.class);
    }

    public RetailThinkVoucherClienteResponse consultaVouchers(RetailThinkClienteConsultaRequest request) {
        String url = "/voucher/cpf?cpf=" + request.getCpfCnpj();
        return (RetailThinkVoucherClienteResponse) executaRequisicaoGet(url, RetailThinkVoucherClienteResponse.class);
    }

    public RetailThinkResponse atualizaCliente(RetailThinkClienteAtualizaRequest request, CrmCliente cliente) {
        // The path uses the CrmCliente's cpf, not anything from the request body.
        String endereco = "/pessoa/dados/" + cliente.getCpf() + "/atualiza?";
        String dados = DaldanorGson.getGson().toJson(request);
        return executaRequisicao(endereco, dados, TipoRequest.POST, RetailThinkResponse.class);
    }

    public RetailThinkResponse confirmaCrm(CrmCliente cliente) {
        String endereco = "/pessoa/dados/" + cliente.getCpf() + "/confirma?";
        // Posts an empty body; only the path identifies the client.
        return executaRequisicao(endereco, "", TipoRequest.POST, RetailThinkResponse.class);
    }

    /**
     * Serializes the request object with the shared Gson instance, then delegates to the String
     * overload.
     */
    private RetailThinkResponse executaRequisicao(String endereco, RetailThinkRequest request, TipoRequest tipoRequest, Class<? extends RetailThinkResponse> responseType) {
        String dados = DaldanorGson.getGson().toJson(request);
        return executaRequisicao(endereco, dados, tipoRequest, responseType);
    }

    /**
     * GET requests carry an empty body string.
     */
    private RetailThinkResponse executaRequisicaoGet(String endereco, Class<? extends RetailThinkResponse> responseType) {
        return executaRequisicao(endereco, "", TipoRequest.GET, responseType);
    }

    /**
     * Every call passes through here. The response class needs an accessible no-argument
     * constructor for the fallback below; without one the result is null.
     */
    private RetailThinkResponse executaRequisicao(String url, String dados, TipoRequest tipoRequest, Class<? extends RetailThinkResponse> responseType) {
        // credentials are kept out of the logged address
        String urlLog = url;
        url += "&appid=" + this.usuario + "&appsecret=" + this.senha;
        logCrm(urlLog + "\n body: " + dados);
        // Sends the request over the superclass connection and reads the raw reply text.
        String retornoString = getConexao().setComando(tipoRequest, url, dados).getRetorno();
        logCrm(urlLog + "\n resp: " + retornoString);
        RetailThinkResponse retornoObjeto = null;
        try {
            // A reply that Gson cannot parse into responseType lands in the catch below.
            retornoObjeto = DaldanorGson.getGson().fromJson(retornoString, responseType);
        } catch (Exception e) {
            DaldanorLogger.error("Erro na requisição para " + urlLog, e);
            try {
                // Falls back to an empty instance, so callers usually get an object with default
                // fields rather than null.
                retornoObjeto = responseType.newInstance();
            } catch (InstantiationException | IllegalAccessException e1) {
                DaldanorLogger.error("Erro interno na execução da requisição " + urlLog, e1);
            }
        }
        // Null only when both parsing and the fallback have failed.
        return retornoObjeto;
    }

    /**
     * Writes at debug level under the CRM tag.
     */
    private void logCrm(String log) {
        DaldanorLogger.logDebugger(TagPdv.CRM, log);
    }

    public RetailThinkResponse enviaValeGas(RetailThinkCriarEventoRequest request) {
        String url = "/evento?";
        return executaRequisicao(url, request, TipoRequest.POST, RetailThinkResponse.class);
    }
}
