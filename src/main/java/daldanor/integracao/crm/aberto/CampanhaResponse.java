/*
 * Holds one campaign decoded by Gson from a JSON response, with fields matched to their
 * SerializedName keys. Numeric codes arrive as ints and are kept that way. The nested enums
 * translate such numbers back into constants, each through a fromCodigo that scans its values and
 * returns null for an unknown code. Products and their attributes are decoded into the inner
 * Produto and Atributos classes declared here.
 */
package daldanor.integracao.crm.aberto;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class CampanhaResponse extends AbertoResponse {

    @SerializedName("campaignId")
    private int codigoCampanha;
    @SerializedName("campaignName")
    private String nomeCampanha;
    @SerializedName("campaignTypeId")
    private int tipoRetorno;
    /**
     * Decoded by Gson's Date handling, so which date text is accepted depends on how the Gson
     * instance is configured.
     */
    @SerializedName("beginDate")
    private Date inicioCampanha;
    @SerializedName("endDate")
    private Date fimCampanha;
    /**
     * Raw day numbers as sent. This list is null rather than empty when the weekdays key is
     * absent.
     */
    @SerializedName("weekdays")
    private List<Integer> diaSemana;
    @SerializedName("campaignRequired")
    private boolean obrigatorioCampanha;
    @SerializedName("cardBinRequired")
    private boolean obrigatorioBIN;
    @SerializedName("clientIdentifierRequired")
    private boolean obrigatorioCliente;
    @SerializedName("clientIdentifierTypeId")
    private int tipoIdentificacaoCliente;
    @SerializedName("pinCodeRequired")
    private boolean codigoObrigatorio;
    @SerializedName("productListFiltered")
    private boolean filtroProduto;              // campanha com regra por produto?
    @SerializedName("acquirerRouteRequired")
    private boolean existeRoteamento;          // campanha possui roteamento?
    @SerializedName("acquirerCode")
    private int codigoRoteadora;                // qual roteadora caso possua roteamento
    @SerializedName("acquirerPossiblePaymentType")
    private int tipoPagamento;
    /**
     * Never initialized here, so it is null, not empty, when the JSON has no products key.
     */
    @SerializedName("products")
    private List<Produto> itens;

    /**
     * Codes run 1 to 5, with OUTRO at 99. So fromCodigo(6) returns null, not OUTRO.
     */
    public enum Tipo {
        DESCONTOCOMPRA(1),
        ACUMULOPONTO(2),
        CUPOMPROMOCIONAL(3),
        CASHBACK(4),
        COMPREGANHE(5),
        OUTRO(99);

        private int codigo;

        Tipo(int codigo) {
            this.codigo=codigo;
        }

        public int getCodigo() {
            return codigo;
        }

        public static Tipo fromCodigo(int codigo) {
            for (Tipo item : Tipo.values()) {
                if (item.getCodigo() == codigo) {
                    return item;
                }
            }

            return null;
        }

    }

    /**
     * Days numbered from 1 for DOMINGO to 7 for SABADO. Any other number, such as 0 or 8, makes
     * fromCodigo return null.
     */
    public enum Week {

        DOMINGO(1),
        SEGUNDA(2),
        TERCA(3),
        QUARTA(4),
        QUINTA(5),
        SEXTA(6),
        SABADO(7);

        private int codigo;

        Week(int codigo) {
            this.codigo=codigo;
        }

        public int getCodigo() {
            return codigo;
        }

        public static Week fromCodigo(int codigo) {
            for (Week item : Week.values()) {
                if (item.getCodigo() == codigo) {
                    return item;
                }
            }

            return null;
        }



    }

    /**
     * NENHUMA uses code 0, the int default, so a response without acquirerCode leaves
     * codigoRoteadora at 0, which fromCodigo maps to NENHUMA.
     */
    public enum Roteadora {
        NENHUMA(0),
        CIELO(1),
        REDE(2),
        GETNET(3),
        VERO(4),
        GLOBALPAYMENT(5),
        STONE(6),
        PAGSEGURO(7),
        BINFIRSTDATA(8),
        SAFRA(9),
        SIPAG(10);

        private int codigo;

        Roteadora(int codigo) {
            this.codigo=codigo;
        }

        public int getCodigo() {
            return codigo;
        }

        public static Roteadora fromCodigo(int codigo) {
            for (Roteadora item : Roteadora.values()) {
                if (item.getCodigo() == codigo) {
                    return item;
                }
            }

            return null;
        }
    }

    /**
     * Numbering starts at 1, so an absent value left at 0 gives null from fromCodigo.
     */
    public enum TipoPagamento {
        NAOSEAPLICA(1),
        CREDITO(2),
        DEBITO(3),
        CREDITODEBITO(4);

        private int codigo;

        TipoPagamento(int codigo) {
            this.codigo=codigo;
        }

        public int getCodigo() {
            return codigo;
        }

        public static TipoPagamento fromCodigo(int codigo) {
            for (TipoPagamento item : TipoPagamento.values()) {
                if (item.getCodigo() == codigo) {
                    return item;
                }
            }

            return null;
        }
    }

    /**
     * Inner product class filled by Gson for each products entry. The product code is a String, so
     * leading zeros are kept.
     */
    public class Produto {
        @SerializedName("productId")
        private long codigoInterno;
        @SerializedName("productName")
        private String descricao;
        @SerializedName("productIdentifierTypeId")
        private int tipo;
        @SerializedName("productCode")
        private String codigo;
        @SerializedName("payingCompanyID")
        private String cnpjFinanciador;
        @SerializedName("attributes")
        private List<Atributos> atributos;
    }

    /**
     * Inside CampanhaResponse the simple name Atributos resolves to this nested class.
     * Produto.atributos therefore uses it, shadowing any package-level type with that name.
     */
    public class Atributos {
        @SerializedName("key")
        private String chave;
        @SerializedName("description")
        private String descricao;
        @SerializedName("values")
        private List<String> valores;
    }


}
