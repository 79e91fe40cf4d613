/*
 * Client for a remote CRM's HTTP API. Each public method builds an endpoint path, serializes its
 * request with the shared Gson instance, and hands it to the string-based executaRequisicao. That
 * method appends the app credentials, sends the request through the connection inherited from
 * VorticeConexao, logs the request and the reply, and parses the reply into the response class the
 * caller passed. The constructor fills usuario and senha, and every request reads them, so they
 * must be set before any call.
 */
package daldanor.integracao.crm.vortice;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.serializer.DaldanorGson;
import daldanor.integracao.crm.CrmCliente;

import com.google.gson.JsonObject;

public class VorticeService extends VorticeConexao {

    /**
     * Only stores the host and credentials in the inherited fields; nothing is validated or
     * connected here.
     */
    public VorticeService(String hostName, String usuario, String senha) {
        this.hostName = hostName;
        this.usuario = usuario;
        this.senha = senha;
    }

    public VorticeClienteConsultaResponse consultaCliente(VorticeClienteConsultaRequest request) {
        // Every path ends in "?" so that the "&appid=...&appsecret=..." appended later lands in
        // the query string. For example, CPF 123 becomes "/pessoa/cpf/123?&appid=u&appsecret=s".
        String url = "/pessoa/cpf/" + request.getCpfCnpj() + "?";
        return (VorticeClienteConsultaResponse) executaRequisicaoGet(url, VorticeClienteConsultaResponse.class);
    }

    public VorticeClientePreCadastroResponse cadastraCliente(VorticeClientePreCadastroRequest request) {
        String url = "/pessoa/precadastro?";
        return (VorticeClientePreCadastroResponse) executaRequisicao(url, request, VorticeConexao.TipoRequest.POST, VorticeClientePreCadastroResponse.class);
    }

    /**
     * The CPF/CNPJ goes into the query as "cpf", read back from the serialized JSON under the key
     * "cpfCnpj". For cpfCnpj "123" the path becomes
     * "/promocao/processardescontositens?cpf=123&acao=C" before the credentials are added, and the
     * body sent is the JSON string produced at the start.
     */
    public VorticeVendaConsultaResponse consultaPrecosCliente(VorticeVendaConsultaRequest consulta) {
        String url = "/promocao/processardescontositens?";
        String dados = DaldanorGson.getGson().toJson(consulta);
        JsonObject requestDecode = DaldanorGson.getGson().fromJson(dados, JsonObject.class);
        url += "cpf=" + requestDecode.get("cpfCnpj").getAsString();
        url += "&acao=C";
        requestDecode.remove("cpfCnpj");
        return (VorticeVendaConsultaResponse) executaRequisicao(url, dados, VorticeConexao.TipoRequest.POST, VorticeVendaConsultaResponse.class);
    }

    public VorticeSaldoResponse consultaSaldo(VorticeSaldoRequest request) {
        // The path already carries a query parameter, so the credentials chain on with "&" just as
        // they do after a bare "?".
        String url = "/cashback/saldo?cpfCnpj=" + request.getCpfCnpj();
        return (VorticeSaldoResponse) executaRequisicaoGet(url, VorticeSaldoResponse.class);
    }

    public VorticeCashBackResgateResponse resgataCashBack(VorticeCashBackResgateRequest request) {
        String url = "/cashback/resgate?";
        return (VorticeCashBackResgateResponse) executaRequisicao(url, request, VorticeConexao.TipoRequest.POST, VorticeCashBackResgateResponse.class);
    }

    public VorticeCashBackEstornoResponse estornaCashBack(VorticeCashBackEstornoRequest request) {
        String url = "/cashback/resgate/cancelar?";
        return (VorticeCashBackEstornoResponse) executaRequisicao(url, request, VorticeConexao.TipoRequest.POST, VorticeCashBackEstornoResponse.class);
    }

    /**
     * Sending and reversing a sale share one endpoint; only the request body differs between
     * calls.
     */
    public VorticeVendaEnvioResponse enviaEstornaVenda(VorticeVendaEnvioRequest venda) {
        String url = "/compra?";
        return (VorticeVendaEnvioResponse) executaRequisicao(url, venda, VorticeConexao.TipoRequest.POST, VorticeVendaEnvioResponse.class);
    }

    /**
     * Reuses the client lookup request, of which only the CPF/CNPJ is used, passed as the "cpf"
     * query parameter.
     */
    public VorticeVoucherClienteResponse consultaVouchers(VorticeClienteConsultaRequest request) {
        String url = "/voucher/cpf?cpf=" + request.getCpfCnpj();
        return (VorticeVoucherClienteResponse) executaRequisicaoGet(url, VorticeVoucherClienteResponse.class);
    }

    /**
     * The client is picked by the CPF of cliente placed in the path, not by anything in request;
     * request only becomes the JSON body.
     */
    public VorticeResponse atualizaCliente(VorticeClienteAtualizaRequest request, CrmCliente cliente) {
        String endereco = "/pessoa/dados/" + cliente.getCpf() + "/atualiza?";
        String dados = DaldanorGson.getGson().toJson(request);
        return executaRequisicao(endereco, dados, TipoRequest.POST, VorticeResponse.class);
    }

    /**
     * Posts an empty body, so the path segment with the client's CPF is the only thing identifying
     * whom to confirm.
     */
    public VorticeResponse confirmaCrm(CrmCliente cliente) {
        String endereco = "/pessoa/dados/" + cliente.getCpf() + "/confirma?";
        return executaRequisicao(endereco, "", TipoRequest.POST, VorticeResponse.class);
    }

    /**
     * Overload for typed request objects: serializes them with the shared Gson, then defers to the
     * string-based version.
     */
    private VorticeResponse executaRequisicao(String endereco, VorticeRequest request, TipoRequest tipoRequest, Class<? extends VorticeResponse> responseType) {
        String dados = DaldanorGson.getGson().toJson(request);
        return executaRequisicao(endereco, dados, tipoRequest, responseType);
    }

    /**
     * GET requests go through the same path as POSTs, with an empty string as the body.
     */
    private VorticeResponse executaRequisicaoGet(String endereco, Class<? extends VorticeResponse> responseType) {
        return executaRequisicao(endereco, "", TipoRequest.GET, responseType);
    }

    /**
     * Single exit point for every call. It never throws on a bad reply: an unparsable reply is
     * logged and replaced by a fresh default instance of responseType, and null is returned only
     * if that instance cannot be created. The public methods cast the result to the class they
     * passed in.
     */
    private VorticeResponse executaRequisicao(String url, String dados, TipoRequest tipoRequest, Class<? extends VorticeResponse> responseType) {
        // credentials go only into the request, never into the logs
        String urlAutenticada = url + "&appid=" + usuario + "&appsecret=" + senha;
        logCrm(url + "\n body: " + dados);
        // Both log lines use url, the form without credentials, so the reply is logged exactly as
        // returned, before any parsing.
        String retornoString = getConexao().setComando(tipoRequest, urlAutenticada, dados).getRetorno();
        logCrm(url + "\n resp: " + retornoString);
        VorticeResponse retornoObjeto = null;
        try {
            // Gson returns null for an empty reply without throwing, so callers can still receive
            // null even though the catch below never runs.
            retornoObjeto = DaldanorGson.getGson().fromJson(retornoString, responseType);
        } catch (Exception e) {
            DaldanorLogger.error("Erro na requisição para " + url, e);
            try {
                // Needs an accessible no-arg constructor on responseType. Callers then get an
                // object with default fields, with null lists and references and zero numbers.
                retornoObjeto = responseType.newInstance();
            } catch (InstantiationException | IllegalAccessException e1) {
                DaldanorLogger.error("Erro interno na execução da requisição " + url, e1);
            }
        }
        return retornoObjeto;
    }

    /**
     * Every request and reply is logged at debug level under the CRM tag.
     */
    private void logCrm(String log) {
        DaldanorLogger.logDebugger(TagPdv.CRM, log);
    }

    /**
     * Posts the event request to "/evento", and the reply is parsed only as the base
     * VorticeResponse.
     */
    public VorticeResponse enviaValeGas(VorticeCriarEventoRequest request) {
        String url = "/evento?";
        return executaRequisicao(url, request, VorticeConexao.TipoRequest.POST, VorticeResponse.class);
    }

    /**
     * A GET with no query parameters other than the credentials appended later.
     */
    public VorticeItensPromocaoGeralConsultaResponse consultaItensPromocaoGeral() {
        String url = "/promocao/itens?";
        return (VorticeItensPromocaoGeralConsultaResponse) executaRequisicaoGet(url, VorticeItensPromocaoGeralConsultaResponse.class);
    }
}
