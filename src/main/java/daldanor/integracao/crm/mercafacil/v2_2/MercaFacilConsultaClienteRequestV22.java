/*
 * A transaction-start request that adds the customer context, serialized as transaction_context,
 * to the inherited transaction fields.
 */
package daldanor.integracao.crm.mercafacil.v2_2;

import daldanor.integracao.crm.mercafacil.MercaFacilTransacaoRequest;

import com.google.gson.annotations.SerializedName;

public class MercaFacilConsultaClienteRequestV22 extends MercaFacilTransacaoRequest {
    @SerializedName("transaction_context")
    private MercaFacilTransacaoContexto contexto;

    public void setContexto(final MercaFacilTransacaoContexto contexto) {
        this.contexto = contexto;
    }
}
