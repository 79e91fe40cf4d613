/*
 * Builds a benefit request that Gson turns into JSON, with each field written under the key given
 * by its SerializedName. Callers pass enums such as TipoOperacao, TipoCliente, TipoCodigoProduto
 * and MeioPagtoTipo, and the setters keep only their integer codes, so the JSON carries numbers
 * rather than enum names. The campaign, product and sale-payment lists start empty. Their getters
 * return the lists themselves, so callers fill them in place before the request is serialized.
 */
package daldanor.integracao.crm.aberto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BeneficioRequest extends AbertoRequest {

    @SerializedName("operationTypeId")
    private int codigoTipoOperacao;
    @SerializedName("checkoutId")
    private String codigoPdv;
    @SerializedName("operatorId")
    private String codigoOperador;
    @SerializedName("clientIdentifierTypeId")
    private int tipoIdentCliente;
    @SerializedName("clientId")
    private String cpfCnpj;
    @SerializedName("cardBin")
    private String bin;

    /**
     * Operation kinds for operationTypeId. Only the number reaches the JSON, e.g.
     * CALCULAAPLICACONFIRMA is sent as 3.
     */
    public enum TipoOperacao {
        CALCULAAPLICA(1),
        CALCULA(2),
        CALCULAAPLICACONFIRMA(3);

        private int codigo;

        TipoOperacao(int codigo) {
            this.codigo=codigo;
        }

        public int getCodigo() {
            return codigo;
        }

        /**
         * Scans values() in declaration order and returns the first constant with that code, or
         * null when none matches. For example, fromCodigo(2) gives CALCULA and fromCodigo(4) gives
         * null.
         */
        public static TipoOperacao fromCodigo(int codigo) {
            for (TipoOperacao item : TipoOperacao.values()) {
                if (item.getCodigo() == codigo) {
                    return item;
                }
            }

            return null;
        }

    }

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }


    /**
     * Codes for the acquirerRouteStatus value, which is kept as a plain int in
     * tipoStatusRoteamento rather than as this enum.
     */
    public enum TipoStatusRoteamento {
        SIM(1),
        NAO(2),
        NAOSEAPLICA(3);

        private int codigo;

        TipoStatusRoteamento(int codigo) {
            this.codigo=codigo;
        }

        public int getCodigo() {
            return codigo;
        }

        public static TipoStatusRoteamento fromCodigo(int codigo) {
            for (TipoStatusRoteamento item : TipoStatusRoteamento.values()) {
                if (item.getCodigo() == codigo) {
                    return item;
                }
            }

            return null;
        }

    }

    /**
     * Codes for the behaviorStatus value kept as an int in tipoComportamentoVenda. Its fromCodigo
     * returns null outside 1 to 3.
     */
    public enum TipoComportamento {
        APENASELEGIVEISFILTRADO(1),
        TODACOMPRAFILTRADO(2),
        TODACOMPRAEXCEDIDO(3);

        private int codigo;

        TipoComportamento(int codigo) {
            this.codigo=codigo;
        }

        public int getCodigo() {
            return codigo;
        }

        public static TipoComportamento fromCodigo(int codigo) {
            for (TipoComportamento item : TipoComportamento.values()) {
                if (item.getCodigo() == codigo) {
                    return item;
                }
            }

            return null;
        }

    }

    /**
     * Created empty, so getCampanhas has a list to return and Gson writes an empty array instead
     * of dropping the key.
     */
    @SerializedName("campaigns")
    private List<Integer> codigoCampanhas = new ArrayList<>(); // ID's Campanhas
    @SerializedName("pinCode")
    private String codigoPIN;
    @SerializedName("acquirerRouteStatus")
    private int tipoStatusRoteamento;
    @SerializedName("isStoreAcquirerRouter")
    private boolean aceitaRoteamento;
    /**
     * Starts null and is never initialized here. With Gson's default settings, chosenPayments is
     * left out of the JSON until a list is assigned.
     */
    @SerializedName("chosenPayments")
    private List<MeioPagto> meiosPagto;
    @SerializedName("attributes")
    private List<Atributos> atributos;         // atributos complementares
    @SerializedName("items")
    private List<Produto> produtos = new ArrayList<>();          // Lista de produtos comprados
    @SerializedName("behaviorStatus")
    private int tipoComportamentoVenda;
    /**
     * Sent exactly as stored, as a double; no rounding happens in this class.
     */
    @SerializedName("purchaseAmount")
    private double valorLiquido;
    @SerializedName("invoiceNumber")
    private long coo;          // NÚMERO DO CUPOM
    @SerializedName("payments")
    private List<MeioPagtoVenda> meioPagtos = new ArrayList<>();

    public BeneficioRequest() {
        super();
    }
    /**
     * Keeps only the code, not the enum, so a null argument throws NullPointerException.
     */
    public void setTipoOperacao(TipoOperacao tipoOperacao) {
        this.codigoTipoOperacao = tipoOperacao.getCodigo();
    }

    public void setCodigoPdv(String codigoPdv) {
        this.codigoPdv = codigoPdv;
    }

    /**
     * Same pattern as setTipoOperacao: only the TipoCliente code is stored, and null throws.
     */
    public void setTipoIdentCliente(TipoCliente tipoCliente) {
        this.tipoIdentCliente = tipoCliente.getCodigo();
    }

    public void setValorLiquido(double valorLiquido) {
        this.valorLiquido = valorLiquido;
    }

    public void setCodigoPIN(String codigoPIN) {
        this.codigoPIN = codigoPIN;
    }

    /**
     * Returns the live list, not a copy, so ids added here are what gets serialized under
     * campaigns.
     */
    public List<Integer> getCampanhas() {

        return this.codigoCampanhas;
    }

    public List<Produto> getProdutos() {
        return produtos;
    }

    /**
     * These payments carry type text, amount and BIN. They are separate from meiosPagto, whose
     * entries hold only a numeric payment type.
     */
    public List<MeioPagtoVenda> getMeioPagtosVenda() {
        return this.meioPagtos;
    }



    /**
     * Non-static inner class, so it is built from an existing request as request.new MeioPagto().
     * Its code is an Integer so it can be null.
     */
    public class MeioPagto {
        @SerializedName("paymentType")
        private Integer meioPagto;

        /**
         * Stores the MeioPagtoTipo code, e.g. DEBITO as 1. Null sets the field to null, which Gson
         * by default omits instead of sending 0.
         */
        public void setTipoPagto(MeioPagtoTipo tipoPagto) {
            if (tipoPagto != null) {
                this.meioPagto = tipoPagto.getCodigo();
            }
            else {
                this.meioPagto = null;
            }
        }
    }

    /**
     * One purchased item. It is an inner class, created through an enclosing BeneficioRequest and
     * added to the list from getProdutos.
     */
    public class Produto {
        @SerializedName("productIdentifierTypeId")
        private int tipoCodigoProduto;
        @SerializedName("productCode")
        private String codigo;
        /**
         * Double, so fractional quantities such as 1.5 can be sent. Nothing here multiplies it by
         * valorUnitario.
         */
        @SerializedName("quantity")
        private double qtde;
        @SerializedName("unitaryValue")
        private double valorUnitario;
        @SerializedName("description")
        private String descricao;
        @SerializedName("attributes")
        private List<Atributos> atributos;

        /**
         * Only the code is kept, e.g. SKU becomes 2, so a null argument throws
         * NullPointerException.
         */
        public void setTipoCodigo(TipoCodigoProduto codigo) {
            this.tipoCodigoProduto = codigo.getCodigo();
        }

        public void setCodigo(String codigo) {
            this.codigo = codigo;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

        public void setQtde(double qtde) {
            this.qtde = qtde;
        }

        public void setValorUnitario(double valorUnitario) {
            this.valorUnitario = valorUnitario;
        }

    }



}
