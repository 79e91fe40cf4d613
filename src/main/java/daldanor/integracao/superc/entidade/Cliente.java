/*
 * Models a customer record exchanged as JSON, with keys fixed by @SerializedName. Each coded
 * attribute is held twice: as the wire string, and as a transient enum or Date that its getter
 * parses on first call and caches. The matching setter writes both forms. loadEnums runs those
 * getters together so the caches are filled. The child collections start empty and are changed
 * through the lists their getters return.
 */
package daldanor.integracao.superc.entidade;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Cliente {

    @SerializedName("Id")
    private String id;

    @SerializedName("Nome")
    private String nome;

    @SerializedName("SobreNome")
    private String sobrenome;

    @SerializedName("Documento")
    private String documento;

    @SerializedName("TipoDocumento")
    private String tpDocumento;
    @Expose(serialize = false)
    private transient TipoDocumento tipoDocumento;

    @SerializedName("DataNascimento")
    private String dtNascimento;
    /**
     * Cache of dtNascimento parsed as yyyy-MM-dd; transient and unannotated, so Gson's default
     * settings leave it out of the JSON.
     */
    private transient Date dataNascimento;

    @SerializedName("Genero")
    private String genero;
    @Expose(serialize = false)
    private transient Genero tipoGenero;

    @SerializedName("TipoCliente")
    private String tpCliente;
    @Expose(serialize = false)
    private transient TipoCliente tipoCliente;

    @SerializedName("NumeroLoja")
    private String numeroLoja;

    @SerializedName("Senha")
    private String senha;

    /**
     * A primitive, so a missing Ativo key leaves it false.
     */
    @SerializedName("Ativo")
    private boolean ativo;


    public enum TipoDocumento {
        CPF("CPF"),
        CNPJ("CNPJ");

        private String texto;

        TipoDocumento(String texto) {
            this.texto = texto;
        }

        public String getTexto() {
            return texto;
        }

        /**
         * Exact equals on texto: "CPF" gives CPF, while "cpf", " CPF" or null give null.
         */
        public static TipoDocumento fromTexto(String texto) {
            for (TipoDocumento item : TipoDocumento.values()) {
                if (item.getTexto().equals(texto)) {
                    return item;
                }
            }

            return null;
        }
    }

    public enum Genero {
        FEMININO("Feminino"),
        MASCULINO("Masculino"),
        /**
         * The text contains an accented letter and spaces; a value that differs in any character,
         * such as a missing accent, maps to null.
         */
        NAOINFORMADO("Prefiro não informar");

        private String texto;

        Genero(String texto) {
            this.texto = texto;
        }

        public String getTexto() {
            return texto;
        }

        public static Genero fromTexto(String texto) {
            for (Genero item : Genero.values()) {
                if (item.getTexto().equals(texto)) {
                    return item;
                }
            }

            return null;
        }
    }

    public enum TipoCliente {
        FISICO("Pessoa Física"),
        JURIDICO("Pessoa Jurídica");

        private String texto;

        TipoCliente(String texto) {
            this.texto = texto;
        }

        public String getTexto() {
            return texto;
        }

        public static TipoCliente fromTexto(String texto) {
            for (TipoCliente item : TipoCliente.values()) {
                if (item.getTexto().equals(texto)) {
                    return item;
                }
            }

            return null;
        }
    }

    @SerializedName("Atributos")
    private List<Atributo> atributos;
    @SerializedName("CamposExtras")
    private List<CampoExtra> camposExtras;
    @SerializedName("Enderecos")
    private List<Endereco> enderecos;
    @SerializedName("Emails")
    private List<Email> emails;
    @SerializedName("Telefones")
    private List<Telefone> telefornes;
    @SerializedName("Criancas")
    private List<Crianca> criancas;

    /**
     * Every list starts empty. A Cliente built here, or by Gson through this no-arg constructor
     * from JSON that lacks a key, returns an empty list rather than null.
     */
    public Cliente() {
        this.atributos = new ArrayList<>();
        this.camposExtras = new ArrayList<>();
        this.enderecos = new ArrayList<>();
        this.emails = new ArrayList<>();
        this.telefornes = new ArrayList<>();
        this.criancas = new ArrayList<>();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getSobrenome() {
        return sobrenome;
    }

    public void setSobrenome(String sobrenome) {
        this.sobrenome = sobrenome;
    }

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String documento) {
        // Removes dots, hyphens and slashes: "123.456.789-09" becomes "12345678909" and
        // "12.345.678/0001-90" becomes "12345678000190". A null argument throws
        // NullPointerException. Values Gson writes straight into the field are not stripped.
        this.documento = documento.replace(".", "").replace("-", "").replace("/", "");
    }

    public TipoDocumento getTipoDocumento() {
        // The trim only screens out blanks; the lookup uses the untrimmed text. When the lookup
        // yields null, the cache stays empty and every call repeats it.
        if (tipoDocumento == null
                && tpDocumento != null
                && !tpDocumento.trim().isEmpty()) {

            tipoDocumento = TipoDocumento.fromTexto(tpDocumento);
        }
        return tipoDocumento;
    }

    public void setTipoDocumento(TipoDocumento tipoDocumento) {
        // A null argument clears only the cache; tpDocumento keeps its old text, so the next
        // getter call restores the enum from it.
        this.tipoDocumento = tipoDocumento;
        if (tipoDocumento != null) {
            this.tpDocumento = tipoDocumento.getTexto();
        }
    }

    public Date getDataNascimento() {
        if (dataNascimento == null
                && dtNascimento != null
                && !dtNascimento.trim().isEmpty()) {

            try {
                // A new formatter per call means no SimpleDateFormat instance is shared. It is
                // lenient by default, so "1990-05-17" gives midnight of that day in the JVM's
                // default time zone, and "1990-13-01" rolls over to January 1991.
                dataNascimento = new SimpleDateFormat("yyyy-MM-dd").parse(dtNascimento);
            } catch (ParseException e) {
                // On failure, for instance with "17/05/1990", the trace is printed and null is
                // returned. Nothing is cached, so each later call parses and prints again.
                e.printStackTrace();
            }
        }
        return dataNascimento;
    }

    /**
     * Writes yyyy-MM-dd, the same pattern the getter parses. A null argument leaves the string
     * unchanged.
     */
    public void setDataNascimento(Date dataNascimento) {
        this.dataNascimento = dataNascimento;
        if (dataNascimento != null) {
            dtNascimento = new SimpleDateFormat("yyyy-MM-dd").format(dataNascimento);
        }
    }

    /**
     * Sets only the string, so a Date cached earlier is still what getDataNascimento returns; that
     * getter parses only when no Date is cached.
     */
    public void setDtNascimento(String dtNascimento) {
        this.dtNascimento = dtNascimento;
    }

    public Genero getTipoGenero() {
        if (tipoGenero == null
                && genero != null
                && !genero.trim().isEmpty()) {

            tipoGenero = Genero.fromTexto(genero);
        }
        return tipoGenero;
    }

    public void setTipoGenero(Genero tipoGenero) {
        this.tipoGenero = tipoGenero;
        if (tipoGenero != null) {
            this.genero = tipoGenero.getTexto();
        }
    }

    public TipoCliente getTipoCliente() {
        if (tipoCliente == null
                && tpCliente != null
                && !tpCliente.trim().isEmpty()) {

            tipoCliente = TipoCliente.fromTexto(tpCliente);
        }
        return tipoCliente;
    }

    public void setTipoCliente(TipoCliente tipoCliente) {
        this.tipoCliente = tipoCliente;
        if (tipoCliente != null) {
            this.tpCliente = tipoCliente.getTexto();
        }
    }

    public String getNumeroLoja() {
        return numeroLoja;
    }

    public void setNumeroLoja(String numeroLoja) {
        this.numeroLoja = numeroLoja;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public boolean isAtivo() {
        return ativo;
    }

    public void setAtivo(boolean ativo) {
        this.ativo = ativo;
    }

    /**
     * Returns the live list, not a copy; there are no list setters, so elements are added or
     * removed through this reference.
     */
    public List<Atributo> getAtributos() {
        return atributos;
    }

    public List<CampoExtra> getCamposExtras() {
        return camposExtras;
    }

    public List<Endereco> getEnderecos() {
        return enderecos;
    }

    public List<Email> getEmails() {
        return emails;
    }

    public List<Telefone> getTelefornes() {
        return telefornes;
    }

    public List<Crianca> getCriancas() {
        return criancas;
    }

    /**
     * Calls the four lazy getters to fill their caches from the strings; the results are
     * discarded, and an unparseable date prints a stack trace. Each call reads only its own
     * fields, so their order has no effect.
     */
    public void loadEnums() {
        this.getTipoDocumento();
        this.getTipoCliente();
        this.getTipoGenero();
        this.getDataNascimento();
    }
}
