/*
 * Reply to the price query, filled by Gson from the JSON keys named in SerializedName. Per-item
 * discounts come as a list of Desconto, the whole-purchase discount comes as both a value and a
 * percentage, and there are messages for the customer and the operator. Fields absent from the
 * JSON keep their defaults, null for lists and strings and 0.0 for doubles. Only the vouchers-used
 * getter replaces a null list.
 */
package daldanor.integracao.crm.vortice;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class VorticeVendaConsultaResponse extends VorticeResponse {

    /**
     * Null when the reply has no "descontosDeProdutos" key, or when the service fell back to a
     * default instance, so callers must check before iterating.
     */
    @SerializedName("descontosDeProdutos")
    private List<Desconto> descontos;
    private String mensagemCliente;
    private String mensagemOperador;
    @SerializedName("descontoCompraValor")
    private double descontoValor;
    @SerializedName("descontoCompraPercentual")
    private double descontoPerc;
    private String voucherAplicadoCompra;
    @SerializedName("vouchersUtilizados")
    private List<VorticeCupomVoucherUtilizado> vouchersUtilizadosItens;

    public List<Desconto> getDescontos() {
        return descontos;
    }

    public double getDescontoValor() {
        return descontoValor;
    }

    public double getDescontoPerc() {
        return descontoPerc;
    }

    public String getVoucherAplicadoCompra() {
        return voucherAplicadoCompra;
    }

    public String getMensagemCliente() {
        return mensagemCliente;
    }

    public String getMensagemOperador() {
        return mensagemOperador;
    }

    /**
     * Stores an empty list in the field when the reply had none, so callers can always iterate,
     * and repeated calls return the same list.
     */
    public List<VorticeCupomVoucherUtilizado> getVouchersUtilizadosItens() {
        if(vouchersUtilizadosItens == null) {
            vouchersUtilizadosItens = new ArrayList<>();
        }
        return vouchersUtilizadosItens;
    }

    /**
     * Discount for one receipt item, matched by its sequence number ("seqItem") and access code.
     * It gives the discounted unit price and the quantity that price applies to.
     */
    public class Desconto {

        @SerializedName("seqItem")
        private int numItem;
        @SerializedName("codigoAcesso")
        private String eanCodigo;
        @SerializedName("precoUnitarioComDesconto")
        private double vrUnitarioComDesconto;
        @SerializedName("quantidadeComDesconto")
        private double qtdeConcedido;

        public int getNumItem() {
            return numItem;
        }

        public String getEanCodigo() {
            return eanCodigo;
        }

        public double getVrUnitarioComDesconto() {
            return vrUnitarioComDesconto;
        }

        public double getQtdeConcedido() {
            return qtdeConcedido;
        }
    }

}
