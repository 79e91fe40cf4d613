/*
 * Models a child linked to a customer, exchanged as JSON with PascalCase keys. Birth date, gender
 * and kinship arrive as strings. Each getter parses its string once into a transient Date or enum
 * and caches it, and each setter writes both the cached value and the string so the JSON form
 * follows. Unlike Cliente, it has no collections and no bulk method to fill the caches.
 */
package daldanor.integracao.superc.entidade;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Crianca {

    @SerializedName("Id")
    private String id;

    @SerializedName("Documento")
    private String documento;

    @SerializedName("Nome")
    private String nome;

    @SerializedName("DataNascimento")
    private String dtNascimento;
    private transient Date dataNascimento;

    @SerializedName("Genero")
    private String genero;
    private transient TipoGenero tipoGenero;

    @SerializedName("Parentesco")
    private String parentesco;
    private transient TipoParentesco tipoParentesco;

    @SerializedName("SistemaOrigemId")
    private String sistemaOrigemId;

    /**
     * Same texts as Cliente.Genero but a separate type, so a value moves between the two classes
     * only through getTexto and fromTexto.
     */
    public enum TipoGenero {
        FEMININO("Feminino"),
        MASCULINO("Masculino"),
        NAOINFORMADO("Prefiro não informar");

        private String texto;

        TipoGenero(String texto) {
            this.texto = texto;
        }

        public String getTexto() {
            return texto;
        }

        public static TipoGenero fromTexto(String texto) {
            for (TipoGenero item : TipoGenero.values()) {
                if (item.getTexto().equals(texto)) {
                    return item;
                }
            }

            return null;
        }
    }

    /**
     * Only these two texts are recognised. Any other Parentesco string makes getTipoParentesco
     * return null, while the raw string is kept and written out unchanged.
     */
    public enum TipoParentesco {
        FILHO("Filho"),
        SOBRINHO("Sobrinho");

        private String texto;

        TipoParentesco(String texto) {
            this.texto = texto;
        }

        public String getTexto() {
            return texto;
        }

        public static TipoParentesco fromTexto(String texto) {
            for (TipoParentesco item : TipoParentesco.values()) {
                if (item.getTexto().equals(texto)) {
                    return item;
                }
            }

            return null;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String documento) {
        // Removes dots, hyphens and slashes, so "123.456.789-09" is stored as "12345678909". A
        // null argument throws NullPointerException, and a value deserialized into the field keeps
        // its punctuation.
        this.documento = documento.replace(".", "").replace("-", "").replace("/", "");
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public Date getDataNascimento() {
        if (dataNascimento == null
                && dtNascimento != null
                && !dtNascimento.trim().isEmpty()) {

            try {
                // Lenient parse with a new formatter each call. On a ParseException the trace is
                // printed and nothing is cached, so the next call tries again.
                dataNascimento = new SimpleDateFormat("yyyy-MM-dd").parse(dtNascimento);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return dataNascimento;
    }

    public void setDataNascimento(Date dataNascimento) {
        this.dataNascimento = dataNascimento;
        // A null argument clears only the cached Date; dtNascimento keeps its text, and the next
        // getter call parses it back.
        if (dataNascimento != null) {
            this.dtNascimento = new SimpleDateFormat("yyyy-MM-dd").format(dataNascimento);
        }
    }

    public TipoGenero getTipoGenero() {
        if (tipoGenero == null
                && genero != null
                && !genero.trim().isEmpty()) {

            tipoGenero = TipoGenero.fromTexto(genero);
        }
        return tipoGenero;
    }

    public void setTipoGenero(TipoGenero tipoGenero) {
        this.tipoGenero = tipoGenero;
        if (tipoGenero != null) {
            this.genero = tipoGenero.getTexto();
        }
    }

    public TipoParentesco getTipoParentesco() {
        if (tipoParentesco == null
                && parentesco != null
                && !parentesco.trim().isEmpty()) {

            // Exact, case-sensitive match: "Filho" gives FILHO, "filho" gives null, and a null
            // result is looked up again on the next call.
            tipoParentesco = TipoParentesco.fromTexto(parentesco);
        }
        return tipoParentesco;
    }

    public void setTipoParentesco(TipoParentesco tipoParentesco) {
        this.tipoParentesco = tipoParentesco;
        if (tipoParentesco != null) {
            this.parentesco = tipoParentesco.getTexto();
        }
    }

    public String getSistemaOrigemId() {
        return sistemaOrigemId;
    }

    public void setSistemaOrigemId(String sistemaOrigemId) {
        this.sistemaOrigemId = sistemaOrigemId;
    }
}
