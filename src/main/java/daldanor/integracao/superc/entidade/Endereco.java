/*
 * Models a postal address. Its type is a nested "TipoEndereco" object with its own Id and a "Tipo"
 * value that Gson maps straight to TipoEnumEndereco through @SerializedName. No lazy parsing or
 * cached field is involved. The other fields are plain strings read and written as given, and the
 * extra-field list starts empty in the constructor.
 */
package daldanor.integracao.superc.entidade;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Endereco {

    @SerializedName("Cidade")
    private String cidade;

    @SerializedName("Cep")
    private String cep;

    @SerializedName("Estado")
    private String estado;

    @SerializedName("Bairro")
    private String bairro;

    @SerializedName("Numero")
    private String numero;

    @SerializedName("Complemento")
    private String complemento;

    @SerializedName("Rua")
    private String rua;

    @SerializedName("TipoEndereco")
    private TipoEndereco tpEndereco;

    @SerializedName("Pais")
    private String pais;

    @SerializedName("SistemaOrigemId")
    private String sistemaOrigemId;

    /**
     * Non-static inner class with getters only, so its values come from deserialization; creating
     * one in Java needs an enclosing Endereco, as in endereco.new TipoEndereco().
     */
    public class TipoEndereco {

        @SerializedName("Id")
        private String id;

        @SerializedName("Tipo")
        private TipoEnumEndereco tipoEnumEndereco;

        public String getId() {
            return id;
        }

        public TipoEnumEndereco getTipoEnumEndereco() {
            return tipoEnumEndereco;
        }
    }

    public enum TipoEnumEndereco {
        @SerializedName(value = "RESIDENCIAL", alternate = {"Residencial"})
        RESIDENCIAL("Residencial"),
        @SerializedName(value = "COMERCIAL", alternate = {"Comercial"})
        COMERCIAL("Comercial");

        private String texto;

        TipoEnumEndereco(String texto) {
            this.texto = texto;
        }

        public String getTexto() {
            return texto;
        }

        /**
         * Matches on the display text only, not on the constant name.
         */
        public static TipoEnumEndereco fromTexto(String texto) {
            // fromTexto("Comercial") gives COMERCIAL, while fromTexto("COMERCIAL"), the form Gson
            // writes, gives null.
            for (TipoEnumEndereco item : TipoEnumEndereco.values()) {
                if (item.getTexto().equals(texto)) {
                    return item;
                }
            }

            return null;
        }
    }

    @SerializedName("CamposExtras")
    private List<CampoExtra> camposExtras;

    /**
     * The list starts empty, so getCamposExtras returns a list rather than null for an Endereco
     * built through this constructor.
     */
    public Endereco() {
        this.camposExtras = new ArrayList<>();
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        // Stored as given; no punctuation is removed here, unlike the document setters.
        this.cep = cep;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getRua() {
        return rua;
    }

    public void setRua(String rua) {
        this.rua = rua;
    }

    public TipoEndereco getTpEndereco() {
        return tpEndereco;
    }

    public void setTpEndereco(TipoEndereco tpEndereco) {
        // Replaces the whole nested object; it has no setters of its own, so changing the type
        // means supplying another TipoEndereco instance.
        this.tpEndereco = tpEndereco;
    }

    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public String getSistemaOrigemId() {
        return sistemaOrigemId;
    }

    public void setSistemaOrigemId(String sistemaOrigemId) {
        this.sistemaOrigemId = sistemaOrigemId;
    }

    public List<CampoExtra> getCamposExtras() {
        return camposExtras;
    }
}
