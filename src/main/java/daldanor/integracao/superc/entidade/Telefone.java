/*
 * Models a phone entry with DDD, DDI, number, kind and source-system id. The kind is kept as the
 * "Tipo" string and turned into a cached Tipo constant on the first getTipo call; setTipo writes
 * both. setNumero strips punctuation before storing the number.
 */
package daldanor.integracao.superc.entidade;

import com.google.gson.annotations.SerializedName;

public class Telefone {

    @SerializedName("DDD")
    private String ddd;

    @SerializedName("DDI")
    private String ddi;

    @SerializedName("Numero")
    private String numero;

    @SerializedName("Tipo")
    private String tp;
    private transient Tipo tipo;

    @SerializedName("SistemaOrigemId")
    private String sistemaOrigemId;

    public enum Tipo {
        CELULAR("Celular"),
        RESIDENCIAL("Residencial");

        private String texto;

        Tipo(String texto) {
            this.texto = texto;
        }

        public String getTexto() {
            return texto;
        }

        public static Tipo fromTexto(String texto) {
            // Exact match: "Celular" maps to CELULAR, while "celular" or "Comercial" map to null.
            for (Tipo item : Tipo.values()) {
                if (item.getTexto().equals(texto)) {
                    return item;
                }
            }

            return null;
        }
    }

    public String getDdd() {
        return ddd;
    }

    public void setDdd(String ddd) {
        // Stored as given; unlike setNumero, no characters are removed.
        this.ddd = ddd;
    }

    public String getDdi() {
        return ddi;
    }

    public void setDdi(String ddi) {
        this.ddi = ddi;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        // Removes dots, hyphens, slashes and parentheses but keeps spaces: "(11) 98765-4321"
        // becomes "11 987654321". A null argument throws NullPointerException, and numbers
        // deserialized straight into the field are not stripped.
        this.numero = numero.replace(".", "").replace("-", "").replace("/", "").replace("(", "").replace(")", "");
    }

    public Tipo getTipo() {
        if (tipo == null
                && tp != null
                && !tp.trim().isEmpty()) {

            tipo = Tipo.fromTexto(tp);
        }
        return tipo;
    }

    public void setTipo(Tipo tipo) {
        this.tipo = tipo;
        // A null argument clears only the cache; tp keeps its text, so the next getTipo derives
        // the constant again.
        if (tipo != null) {
            this.tp = tipo.getTexto();
        }
    }

    public String getSistemaOrigemId() {
        return sistemaOrigemId;
    }

    public void setSistemaOrigemId(String sistemaOrigemId) {
        this.sistemaOrigemId = sistemaOrigemId;
    }
}
