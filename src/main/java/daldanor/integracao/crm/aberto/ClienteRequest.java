/*
 * Builds a customer lookup request: the customer's CPF or CNPJ plus program and segment ids, all
 * kept as Strings. Fields that are never set stay null and, under Gson defaults, are left out of
 * the JSON.
 */
package daldanor.integracao.crm.aberto;

import com.google.gson.annotations.SerializedName;

public class ClienteRequest extends AbertoRequest {

    @SerializedName("rewardProgramId")
    private String idPromocao;
    @SerializedName("segmentId")
    private String idSegmento;
    @SerializedName("clientId")
    private String cpfCnpj;

    public ClienteRequest() {
        super();
    }


    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    public void setIdSegmento(String idSegmento) {
        this.idSegmento = idSegmento;
    }

    public void setIdPromocao(String idPromocao) {
        this.idPromocao = idPromocao;
    }
}
