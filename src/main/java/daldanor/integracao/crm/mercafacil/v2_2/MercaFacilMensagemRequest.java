/*
 * Answers a message received during a V2.2 transaction, sending the chosen button tag and any
 * value the operator typed along with the inherited transaction fields.
 */
package daldanor.integracao.crm.mercafacil.v2_2;

import daldanor.integracao.crm.mercafacil.MercaFacilTransacaoRequest;

import com.google.gson.annotations.SerializedName;

public class MercaFacilMensagemRequest extends MercaFacilTransacaoRequest {
    @SerializedName("tag")
    private String decisaoResposta;

    @SerializedName("input_value")
    private String valorInformado;

    public void setDecisaoResposta(String decisaoResposta) {
        this.decisaoResposta = decisaoResposta;
    }

    public void setValorInformado(String valorInformado) {
        this.valorInformado = valorInformado;
    }
}
