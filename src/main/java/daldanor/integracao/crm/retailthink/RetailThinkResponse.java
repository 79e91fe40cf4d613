/*
 * Base of the replies, reading statusCode, message and description into codigoRetorno,
 * mensagemRetorno and detalheRetorno.
 */
package daldanor.integracao.crm.retailthink;

import com.google.gson.annotations.SerializedName;

public class RetailThinkResponse {

    /**
     * Stays 0 when the reply has no statusCode key.
     */
    @SerializedName(value = "statusCode")
    private int codigoRetorno;
    @SerializedName(value = "message")
    protected String mensagemRetorno;
    @SerializedName(value = "description")
    private String detalheRetorno;

    public RetailThinkResponse() {

    }

    public int getCodigoRetorno() {
        return codigoRetorno;
    }

    public String getMensagemRetorno() {
        return mensagemRetorno;
    }

    public String getDetalheRetorno() {
        return detalheRetorno;
    }

}
