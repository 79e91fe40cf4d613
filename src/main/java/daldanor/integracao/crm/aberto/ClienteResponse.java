/*
 * Holds a customer lookup result decoded by Gson, with a numeric status, a message and a list of
 * customer attributes.
 */
package daldanor.integracao.crm.aberto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClienteResponse extends AbertoResponse {

    @SerializedName("rewardProgramId")
    private String idPromocao;
    @SerializedName("clientId")
    private String cpfCnpj;
    /**
     * Raw int, left at 0 when the JSON lacks status.
     */
    @SerializedName("status")
    private int statusRetorno;
    @SerializedName("message")
    private String msgRetorno;
    @SerializedName("attributes")
    private List<AtributosCliente> informacoes;

    public ClienteResponse() {
        super();
    }

    /**
     * The only setter, so after decoding only msgRetorno can be replaced; the other fields keep
     * what the JSON gave.
     */
    public void setMsgRetorno(String msgRetorno) {
        this.msgRetorno = msgRetorno;
    }

    public int getStatusRetorno() {
        return statusRetorno;
    }

    public String getMsgRetorno() {
        return msgRetorno;
    }
}
