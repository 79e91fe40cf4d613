/*
 * Customer identification sent as transaction_context when a V2.2 transaction starts: the document
 * number, set through the constructor, and an optional phone number.
 */
package daldanor.integracao.crm.mercafacil.v2_2;

import com.google.gson.annotations.SerializedName;

public class MercaFacilTransacaoContexto {
    @SerializedName("document_no")
    private String cpfCnpj;

    @SerializedName("phone")
    private String telefoneCelular;

    public MercaFacilTransacaoContexto(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    public void setTelefoneCelular(String telefoneCelular) {
        this.telefoneCelular = telefoneCelular;
    }
}
