/*
 * Holds one promotion entry of a sale exchanged as JSON through Gson, mapping each field to its
 * partner key via SerializedName. Plain setters and getters carry the values without any check or
 * conversion.
 */
package daldanor.integracao.crm.propz;

import com.google.gson.annotations.SerializedName;

public class PropzVendaPromocaoItem  {

    @SerializedName(value = "partnerPromotionId")
    private String id;
    /**
     * Unit price after the discount, kept as a double with no rounding applied here.
     */
    @SerializedName(value = "unitPriceWithDiscount")
    private double valorLiquido;
    @SerializedName(value = "quantity")
    private double qtde;
    @SerializedName(value = "unitDiscount")
    private double valorDesconto;
    
    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setValorLiquido(double valorLiquido) {
        this.valorLiquido = valorLiquido;
    }

    public double getValorLiquido() {
        return valorLiquido;
    }

    public void setQtde(double qtde) {
        this.qtde = qtde;
    }

    public double getQtde() {
        return qtde;
    }

    public void setValorDesconto(double valorDesconto) {
        this.valorDesconto = valorDesconto;
    }

    public double getValorDesconto() {
        return valorDesconto;
    }

}
