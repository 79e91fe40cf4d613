/*
 * Models an e-mail address entry with its kind and extra fields. The kind travels as the string
 * under "Tipo". getTipo turns it into a cached Tipo constant on first call, and setTipo updates
 * both the constant and the string. The extra-field list starts empty in the constructor and is
 * changed through its getter.
 */
package daldanor.integracao.superc.entidade;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Email {

    @SerializedName("Endereco")
    private String endereco;

    @SerializedName("Tipo")
    private String tp;
    private transient Tipo tipo;

    @SerializedName("SistemaOrigemId")
    private String sistemaOrigemId;

    public enum Tipo {
        PESSOAL("Pessoal"),
        COMERCIAL("Comercial"),
        OUTRO("Outro");

        private String texto;

        Tipo(String texto) {
            this.texto = texto;
        }

        public String getTexto() {
            return texto;
        }

        /**
         * Exact, case-sensitive match on texto: "Pessoal" gives PESSOAL; "pessoal" or null give
         * null.
         */
        public static Tipo fromTexto(String texto) {
            for (Tipo item : Tipo.values()) {
                if (item.getTexto().equals(texto)) {
                    return item;
                }
            }

            return null;
        }
    }

    @SerializedName("CamposExtras")
    private List<CampoExtra> camposExtras;

    public Email() {
        this.camposExtras = new ArrayList<>();
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public Tipo getTipo() {
        if (tipo == null
                && tp != null
                && !tp.trim().isEmpty()) {

            // Unknown text leaves the cache null, so the scan runs again on each call.
            tipo = Tipo.fromTexto(tp);
        }
        return tipo;
    }

    public void setTipo(Tipo tipo) {
        this.tipo = tipo;
        // A null argument clears only the cache; tp keeps the old text, and the next getTipo
        // restores it.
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

    public List<CampoExtra> getCamposExtras() {
        // Returns the live list, so changes made through it are part of this Email.
        return camposExtras;
    }
}
