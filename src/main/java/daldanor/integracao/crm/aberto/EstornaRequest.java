/*
 * Reverses an earlier transaction. It carries the transaction id, an EstornoTipo code, and the
 * items being reversed, each with product code, quantity and value. Items are added to the live
 * list returned by getProdutos.
 */
package daldanor.integracao.crm.aberto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EstornaRequest extends AbertoRequest {

    @SerializedName("transactionId")
    private String idRetorno;
    @SerializedName("operationTypeId")
    private int tipoEstorno;
    @SerializedName("items")
    private List<Produto> itens = new ArrayList<>();

    public EstornaRequest() {
        super();
    }

    public class Produto {
        @SerializedName("productIdentifierTypeId")
        private int tipoCodigo;
        @SerializedName("productCode")
        private String codigo;
        /**
         * An int here, while BeneficioRequest.Produto keeps quantity as a double, so a fractional
         * quantity cannot be carried in a reversal item.
         */
        @SerializedName("quantity")
        private int qtde;
        @SerializedName("reversalValue")
        private double valor;


        /**
         * Keeps only the code, so a null type throws NullPointerException.
         */
        public void setTipoCodigo(TipoCodigoProduto tipo) {
            this.tipoCodigo = tipo.getCodigo();
        }

        public void setCodigo(String codigo) {
            this.codigo = codigo;
        }

        public void setQtde(int qtde) {
            this.qtde = qtde;
        }

        public void setValor(double valor) {
            this.valor = valor;
        }

    }

    public void setIdRetorno(String idRetorno) {
        this.idRetorno = idRetorno;
    }

    /**
     * Stores 1 for ESTORNOTOTAL or 2 for ESTORNOPARCIAL; a null argument throws
     * NullPointerException.
     */
    public void setEstornoTipo(EstornoTipo tipo) {
        this.tipoEstorno = tipo.getCodigo();
    }

    public List<Produto> getProdutos() {
        return this.itens;
    }
}
