/*
 * Describes a sale item for a request: sequence number, access code, quantity, unit price,
 * promotional flag and a discount list. Gson renames these to seqItem, codigoAcesso, quantidade,
 * precoUnitario and promocional. Discounts are inner Desconto objects created through a product
 * instance (produto.new Desconto()) and appended to the list from getDescontos.
 */
package daldanor.integracao.crm.retailthink;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RetailThinkProduto {

    @SerializedName(value = "seqItem")
    private int numItem;
    @SerializedName(value = "codigoAcesso")
    private String eanCodigo;
    @SerializedName(value = "quantidade")
    private double qtde;
    @SerializedName(value = "precoUnitario")
    private double valorUnitario;
    @SerializedName(value = "promocional")
    private boolean promocao;
    private List<Desconto> descontos;

    /**
     * Starts the discount list empty. With no setter for it, getDescontos returns this same list
     * for instances built here, and it serializes as an empty array when nothing is added.
     */
    public RetailThinkProduto() {
        descontos = new ArrayList<>();
    }

    public void setNumItem(int numItem) {
        this.numItem = numItem;
    }

    public int getNumItem() {
        return numItem;
    }

    public void setEanCodigo(String eanCodigo) {
        this.eanCodigo = eanCodigo;
    }

    public void setQtde(double qtde) {
        this.qtde = qtde;
    }

    public void setValorUnitario(double valorUnitario) {
        this.valorUnitario = valorUnitario;
    }

    public void setPromocao(boolean promocao) {
        this.promocao = promocao;
    }

    public List<Desconto> getDescontos() {
        return descontos;
    }

    public class Desconto {

        private String tipo;
        private double valor;

        public Desconto() {

        }

        public String getTipo() {
            return tipo;
        }

        public void setTipo(String tipo) {
            this.tipo = tipo;
        }

        public double getValor() {
            return valor;
        }

        public void setValor(double valor) {
            this.valor = valor;
        }

    }
}
