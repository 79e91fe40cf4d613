/*
 * Sends point-of-sale requests to the CRM's v2 API. Each public method serializes its request and
 * posts it through the inherited executaRequisicao to a path from one of the protected URL
 * getters, so a subclass can move the calls to another version by overriding only those getters. A
 * sale moves through four calls in order: transaction start (consultaCliente), discount apply
 * (consultaPrecosCliente), confirmation (aplicaDescontos, called from enviaVenda) and coupon
 * submission. Blank transaction ids and blank CPF/CNPJ values are replaced with "0" before
 * sending, and several methods write values back into the caller's request objects.
 */
package daldanor.integracao.crm.mercafacil.v2;

import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.StringUtil;
import daldanor.conexao.TipoRequisicao;
import daldanor.integracao.crm.mercafacil.MercaFacilCadastroProdutoRequest;
import daldanor.integracao.crm.mercafacil.MercaFacilCadastroProdutoResponse;
import daldanor.integracao.crm.mercafacil.MercaFacilClienteRequest;
import daldanor.integracao.crm.mercafacil.MercaFacilConsultaClienteResponse;
import daldanor.integracao.crm.mercafacil.MercaFacilResponse;
import daldanor.integracao.crm.mercafacil.MercaFacilService;
import daldanor.integracao.crm.mercafacil.MercaFacilTransacaoRequest;
import daldanor.integracao.crm.mercafacil.MercaFacilVendaConsultaResponse;
import daldanor.integracao.crm.mercafacil.MercaFacilVendaRequest;
import daldanor.integracao.crm.mercafacil.MercaFacilVendaResponse;

import com.google.gson.JsonObject;

public class MercaFacilServiceV2 extends MercaFacilService {

    /**
     * Stores the host and credentials in fields declared in the parent; no value is checked here.
     */
    public MercaFacilServiceV2(final String hostName, final String usuario, final String senha) {
        this.hostName = hostName;
        this.usuario = usuario;
        this.senha = senha;
    }

    @Override
    public MercaFacilResponse consultaCliente(final MercaFacilTransacaoRequest consulta) {
        String dados = DaldanorGson.getGson().toJson(consulta);
        //Sem transacao informada, o transaction_id nao e enviado
        if (StringUtil.nullOrEmpty(consulta.getTransacaoId())) {
            // The key is removed from a parsed copy of the JSON, not from the request object, so
            // the caller's consulta keeps its fields.
            final JsonObject rm = DaldanorGson.getGson().fromJson(dados, JsonObject.class);
            rm.remove("transaction_id");
            dados = DaldanorGson.getGson().toJson(rm);
        }

        // The JSON string itself is posted, and the reply is read as
        // MercaFacilConsultaClienteResponse, which consultaPrecosCliente depends on when it casts
        // the result.
        return executaRequisicao(getUrlIniciaFluxo(), dados, TipoRequisicao.POST,
                MercaFacilConsultaClienteResponse.class);
    }

    @Override
    public MercaFacilVendaConsultaResponse consultaPrecosCliente(final MercaFacilClienteRequest consulta) {
        MercaFacilConsultaClienteResponse resp;
        // A start call is made only when the CPF/CNPJ or the transaction id is missing; with both
        // present the request goes straight to apply.
        if (StringUtil.nullOrEmpty(consulta.getCpfCnpj()) || StringUtil.nullOrEmpty(consulta.getTransacaoId())) {
            final MercaFacilClienteRequest req = new MercaFacilClienteRequest();
            // A blank document becomes "0". For example, an anonymous sale with no id starts a
            // transaction with cpf "0" and no transaction_id key.
            final String cnpj = StringUtil.nullOrEmpty(consulta.getCpfCnpj()) ? "0" : consulta.getCpfCnpj();
            req.setCpfCnpj(cnpj);

            if (!StringUtil.nullOrEmpty(consulta.getTransacaoId())) {
                req.setTransacaoId(consulta.getTransacaoId());
            }

            resp = (MercaFacilConsultaClienteResponse) consultaCliente(req);
            req.setTransacaoId(resp.getTransacaoId());
            // The new id and document are copied into the caller's consulta only when
            // getTodosErros is null; after an error consulta keeps its original, possibly empty,
            // values.
            if (resp.getTodosErros() == null) {
                consulta.setTransacaoId(req.getTransacaoId());
                consulta.setCpfCnpj(req.getCpfCnpj());
            }
        }
        // Needed when the start call returned errors, because consulta's document was then left
        // blank; apply always gets at least "0".
        if (StringUtil.nullOrEmpty(consulta.getCpfCnpj())) {
            consulta.setCpfCnpj("0");
        }
        return executaRequisicao(getUrlSolicitaDescontos(), consulta, TipoRequisicao.POST,
                MercaFacilVendaConsultaResponse.class);
    }

    @Override
    public MercaFacilResponse enviaVenda(final MercaFacilVendaRequest venda) {

        //"I" indica venda sem desconto, sem confirmacao de transacao
        final String retorno = aplicaDescontos(venda);
        // aplicaDescontos gives null or empty when confirmation had no errors, "I" when there was
        // no discount, and the error text otherwise. Only the error text stops the sale: a
        // response carrying it is returned and the coupons endpoint is not called.
        if (!StringUtil.nullOrEmpty(retorno) && !retorno.equals("I")) {
            final MercaFacilResponse response = new MercaFacilResponse();
            response.getErros().add(retorno);
            return response;
        }
        // This writes "0" into the caller's venda, not into a copy.
        if (StringUtil.nullOrEmpty(venda.getTransacaoId())) {
            venda.setTransacaoId("0");
        }
        return executaRequisicao(getCouponsUrl(), venda, TipoRequisicao.POST, MercaFacilVendaResponse.class);
    }

    @Override
    public String aplicaDescontos(final MercaFacilVendaRequest venda) {
        // Confirmation is posted only for sales with a discount, and criaTransacaoRequest confirms
        // a blank id as "0".
        if (venda.temDesconto()) {
            final MercaFacilTransacaoRequest transacaoRequest = criaTransacaoRequest(venda);
            final MercaFacilResponse retornoObjeto = executaRequisicao(getUrlConfirmaTransacao(), transacaoRequest, TipoRequisicao.POST,
                    MercaFacilResponse.class);

            return retornoObjeto.getTodosErros();

        } else {
            return "I";
        }
    }

    @Override
    public MercaFacilVendaResponse estornaVenda(final MercaFacilVendaRequest venda) {
        return executaRequisicao(getUrlCancelamentoCupom(), venda, TipoRequisicao.POST, MercaFacilVendaResponse.class);
    }

    @Override
    public MercaFacilCadastroProdutoResponse cadastroProduto(final MercaFacilCadastroProdutoRequest produtos) {
        return executaRequisicao(getUrlEnviaProdutos(), produtos, TipoRequisicao.POST,
                MercaFacilCadastroProdutoResponse.class);
    }

    @Override
    public MercaFacilVendaResponse cancelaTransacaoVenda(final MercaFacilTransacaoRequest venda) {
        // Only the id of the argument is forwarded, so none of venda's other fields are posted to
        // the cancel endpoint.
        final MercaFacilTransacaoRequest transacaoRequest = criaTransacaoRequest(venda);
        return executaRequisicao(getUrlCancelamentoTransacao(), transacaoRequest, TipoRequisicao.POST, MercaFacilVendaResponse.class);
    }

    /**
     * Builds a request holding just the transaction id, or "0" when it is blank. Confirmation and
     * cancellation both use it, including in the V2.2 subclass.
     */
    protected MercaFacilTransacaoRequest criaTransacaoRequest(final MercaFacilTransacaoRequest venda) {
        final MercaFacilTransacaoRequest transacaoRequest = new MercaFacilTransacaoRequest();
        final String transacaoId = venda.getTransacaoId();
        transacaoRequest.setTransacaoId(StringUtil.nullOrEmpty(transacaoId) ? "0" : transacaoId);
        return transacaoRequest;
    }

    /**
     * These path getters are the points that subclasses override to send the same calls to another
     * API version.
     */
    protected String getUrlCancelamentoTransacao() {
        return "v2/transaction/cancel";
    }

    protected String getUrlEnviaProdutos() {
        return "/v2/products";
    }

    protected String getUrlCancelamentoCupom() {
        return "/v2/coupons-cancellation";
    }

    protected String getUrlConfirmaTransacao() {
        return "/v2/transaction/confirm";
    }

    protected String getCouponsUrl() {
        return "/v2/coupons";
    }

    protected String getUrlSolicitaDescontos() {
        return "v2/transaction/apply";
    }

    protected String getUrlIniciaFluxo() {
        return "/v2/transaction/start";
    }
}
