/*
 * Builds a campaign query that Gson sends as JSON. It carries the kind of return wanted, as a
 * numeric code, and whether acquirer routing is accepted.
 */
package daldanor.integracao.crm.aberto;

import com.google.gson.annotations.SerializedName;

public class CampanhaRequest extends AbertoRequest {

    @SerializedName("returnTypeId")
    private Integer tipoCampanha;
    /**
     * Transient, so Gson skips it. It only mirrors tipoCampanha for getTipo, and setTipo is what
     * keeps the two in step.
     */
    private transient Tipo tipo;
    @SerializedName("acquirerRouterAccepted")
    private Boolean permiteRoteamento;

    public CampanhaRequest() {
        super();
    }

    public enum Tipo {
        CAMPANHA(1),
        CAMPANHAPRODUTO(2);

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
     * Sets both fields together, e.g. CAMPANHAPRODUTO stores 2. Null clears tipoCampanha as well,
     * so returnTypeId is omitted under Gson defaults.
     */
    public void setTipo(Tipo tipo) {
        this.tipo = tipo;
        if (tipo != null) {
            this.tipoCampanha = tipo.getCodigo();
        }
        else {
            this.tipoCampanha = null;
        }
    }

    public Tipo getTipo() {
        return this.tipo;
    }

    /**
     * Boolean rather than boolean, so leaving it null omits acquirerRouterAccepted instead of
     * sending false.
     */
    public void setPermiteRoteamento(Boolean permiteRoteamento) {
        this.permiteRoteamento = permiteRoteamento;
    }

}
