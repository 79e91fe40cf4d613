/*
 * The V2.2 pre-apply request posted by preConsultaVenda, carrying the origin and the sale items
 * along with the transaction fields.
 */
package daldanor.integracao.crm.mercafacil.v2_2;

import daldanor.integracao.crm.mercafacil.MercaFacilTransacaoRequest;
import daldanor.integracao.crm.mercafacil.MercaFacilVendaItemConsultaRequest;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MercaFacilVendaConsultaRequestV22 extends MercaFacilTransacaoRequest {
    @SerializedName("origin")
    private String origem = "pdv";

    @SerializedName("items")
    private List<MercaFacilVendaItemConsultaRequest> itens = new ArrayList<>();

    public void setOrigem(String origem) {
        this.origem = origem;
    }

    public List<MercaFacilVendaItemConsultaRequest> getItens() {
        return itens;
    }
}
