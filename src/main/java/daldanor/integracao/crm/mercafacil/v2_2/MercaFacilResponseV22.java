/*
 * The shared V2.2 reply to the transaction start, pre-apply and message calls. It adds the
 * transaction id, an optional message, a flag for whether to show that message, and the loyalty
 * flag to the base response.
 */
package daldanor.integracao.crm.mercafacil.v2_2;

import daldanor.integracao.crm.mercafacil.MercaFacilResponse;

import com.google.gson.annotations.SerializedName;

public class MercaFacilResponseV22 extends MercaFacilResponse {

    @SerializedName("transaction_id")
    private String transacaoId;
    @SerializedName("message")
    private MercaFacilMensagemResponse mensagem;
    /**
     * Both booleans stay false when their keys are absent.
     */
    @SerializedName("should_display_message")
    private boolean exibeMsg;
    @SerializedName("loyalty")
    private boolean pertenceClube;

    public MercaFacilMensagemResponse getMensagem() {
        return mensagem;
    }

    public String getTransacaoId() {
        return transacaoId;
    }

    public boolean isExibeMsg() {
        return exibeMsg;
    }

    public boolean isPertenceClube() {
        return pertenceClube;
    }
}
