/*
 * Moves the inherited service to the V2.2 API. The URL overrides send start, apply, confirm and
 * cancel to V2.2 paths, while coupons, products and coupon cancellation keep the V2 paths.
 * Transaction start now sends a customer context and is read as MercaFacilResponseV22. Two new
 * calls, pre-apply and message reply, post to fixed V2.2 paths and return that same type.
 * Confirmation depends on whether a transaction id is present, not on whether the sale has a
 * discount.
 */
package daldanor.integracao.crm.mercafacil.v2_2;

import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.StringUtil;
import daldanor.conexao.TipoRequisicao;
import daldanor.integracao.crm.mercafacil.MercaFacilClienteRequest;
import daldanor.integracao.crm.mercafacil.MercaFacilResponse;
import daldanor.integracao.crm.mercafacil.MercaFacilTransacaoRequest;
import daldanor.integracao.crm.mercafacil.MercaFacilVendaConsultaResponse;
import daldanor.integracao.crm.mercafacil.MercaFacilVendaRequest;
import daldanor.integracao.crm.mercafacil.v2.MercaFacilServiceV2;

import com.google.gson.JsonObject;

public class MercaFacilServiceV22 extends MercaFacilServiceV2 {
    public MercaFacilServiceV22(String hostName, String usuario, String senha) {
        super(hostName, usuario, senha);
    }

    /**
     * These paths are fixed strings, not overridable getters.
     */
    public MercaFacilResponseV22 preConsultaVenda(MercaFacilVendaConsultaRequestV22 request) {
        return executaRequisicao("/v2.2/transaction/pre-apply", request, TipoRequisicao.POST, MercaFacilResponseV22.class);
    }

    public MercaFacilResponseV22 enviaRespostaMensagem(MercaFacilMensagemRequest request) {
        return executaRequisicao("/v2.2/transaction/message", request, TipoRequisicao.POST, MercaFacilResponseV22.class);
    }

    @Override
    public MercaFacilVendaConsultaResponse consultaPrecosCliente(MercaFacilClienteRequest consulta) {
        // Only a transaction id is sent to apply; the CPF/CNPJ in consulta is used just to start
        // the transaction.
        MercaFacilTransacaoRequest preConsulta = new MercaFacilTransacaoRequest();
        if (StringUtil.nullOrEmpty(consulta.getTransacaoId())) {
            final MercaFacilConsultaClienteRequestV22 request = new MercaFacilConsultaClienteRequestV22();
            // There is no "0" default here, so a blank document goes into the context unchanged.
            request.setContexto(new MercaFacilTransacaoContexto(consulta.getCpfCnpj()));

            // The cast holds because this class's consultaCliente reads the reply as
            // MercaFacilResponseV22.
            final MercaFacilResponseV22 response = (MercaFacilResponseV22) consultaCliente(request);

            // If the start call returns errors, the id stays unset and apply is still called
            // without a transaction id. The new id is never written back into the caller's
            // consulta.
            if (StringUtil.nullOrEmpty(response.getTodosErros())) {
                preConsulta.setTransacaoId(response.getTransacaoId());
            }
        } else {
            preConsulta.setTransacaoId(consulta.getTransacaoId());
        }

        // The reply is read as MercaFacilVendaConsultaResponseV22, so callers may downcast it to
        // reach the printer lines.
        return executaRequisicao(getUrlSolicitaDescontos(), preConsulta, TipoRequisicao.POST,
                MercaFacilVendaConsultaResponseV22.class);
    }

    @Override
    public MercaFacilResponse consultaCliente(final MercaFacilTransacaoRequest consulta) {
        String dados = DaldanorGson.getGson().toJson(consulta);
        //Sem transacao informada, o transaction_id nao e enviado
        if (StringUtil.nullOrEmpty(consulta.getTransacaoId())) {
            final JsonObject rm = DaldanorGson.getGson().fromJson(dados, JsonObject.class);
            rm.remove("transaction_id");
            dados = DaldanorGson.getGson().toJson(rm);
        }

        return executaRequisicao(getUrlIniciaFluxo(), dados, TipoRequisicao.POST,
                MercaFacilResponseV22.class);
    }

    @Override
    public String aplicaDescontos(final MercaFacilVendaRequest venda) {
        // Confirms whenever a transaction id is present, whether or not there is a discount. With
        // no id it returns "" and never "I", so enviaVenda continues to coupons and sends the id
        // as "0"; an error text still stops the sale.
        if (!StringUtil.nullOrEmpty(venda.getTransacaoId())) {
            final MercaFacilTransacaoRequest transacaoRequest = criaTransacaoRequest(venda);
            final MercaFacilResponse retornoObjeto = executaRequisicao(getUrlConfirmaTransacao(), transacaoRequest, TipoRequisicao.POST,
                    MercaFacilResponse.class);
            return retornoObjeto.getTodosErros();
        }
        return "";
    }

    @Override
    protected String getUrlSolicitaDescontos() {
        return "/v2.2/transaction/apply";
    }

    @Override
    protected String getUrlCancelamentoTransacao() {
        return "/v2.2/transaction/cancel";
    }

    @Override
    protected String getUrlConfirmaTransacao() {
        return "/v2.2/transaction/confirm";
    }

    @Override
    protected String getUrlIniciaFluxo() {
        return "/v2.2/transaction/start";
    }
}
