/*
 * Receives a sale reply deserialized by Gson: the net amount, a list of ticket-level promotions
 * and the returned items, on top of the shared fields of PropzResponse.
 */
package daldanor.integracao.crm.propz;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PropzVendaResponse extends PropzResponse {

    @SerializedName("amountWithAllDiscount")
    private double valorLiquido;
    /**
     * Starts as an empty list, so a reply without ticketDiscounts still gives an empty list from
     * getPromocoes, whereas itens stays null in that case.
     */
    @SerializedName("ticketDiscounts")
    private List<PropzVendaPromocao> promocoes = new ArrayList<>();
    @SerializedName(value = "items")
    private List<PropzVendaItemEnvio> itens;

    public void setValorLiquido(double valorLiquido) {
        this.valorLiquido = valorLiquido;
    }

    public double getValorLiquido() {
        return valorLiquido;
    }

    public List<PropzVendaPromocao> getPromocoes() {
        return promocoes;
    }

    public List<PropzVendaItemEnvio> getItens() {
        return itens;
    }
}
