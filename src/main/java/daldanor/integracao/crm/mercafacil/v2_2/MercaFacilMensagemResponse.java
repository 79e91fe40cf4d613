/*
 * Gson model of a message that the CRM sends to the point of sale during a V2.2 transaction. It
 * holds a title and text, an optional input field with a mask and length limits, a list of answer
 * buttons, and metadata with template variables. The class has no setters, so its values come from
 * Gson deserialization. The input field identifier is converted to TipoEntrada when read, and a
 * button's tag is what MercaFacilMensagemRequest sends back as decisaoResposta.
 */
package daldanor.integracao.crm.mercafacil.v2_2;

import daldanor.common.utils.StringUtil;
import daldanor.integracao.crm.mercafacil.MercaFacilResponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MercaFacilMensagemResponse extends MercaFacilResponse {

    /**
     * This is a non-static inner class, so each instance belongs to an enclosing response. Its key
     * must match a TemplateMetadata constant name.
     */
    public class VariaveisMetadados {
        @SerializedName("key")
        private TemplateMetadata chave;
        @SerializedName("value")
        private String valor;

        public TemplateMetadata getChave() {
            return chave;
        }

        public String getValor() {
            return valor;
        }
    }

    public static class Metadados {
        @SerializedName("original_message")
        private String mensagemOriginal;
        /**
         * Stays false when the key is absent from the JSON.
         */
        @SerializedName("user_has_loyalty")
        private boolean pertenceAoClube;
        @SerializedName("variables")
        private List<VariaveisMetadados> variaveis;

        public String getMensagemOriginal() {
            return mensagemOriginal;
        }

        public boolean isPertenceAoClube() {
            return pertenceAoClube;
        }

        public List<VariaveisMetadados> getVariaveis() {
            return variaveis;
        }
    }

    public static class RespostaBotoes {
        @SerializedName("button")
        private String descricao;
        @SerializedName("tag")
        private String decisaoResposta;
        @SerializedName("end_message_flow")
        private boolean finalizarFluxoMensagem;

        public String getDescricao() {
            return descricao;
        }

        public String getDecisaoResposta() {
            return decisaoResposta;
        }

        public boolean isFinalizarFluxoMensagem() {
            return finalizarFluxoMensagem;
        }
    }

    @SerializedName("title")
    private String titulo;

    @SerializedName("text")
    private String texto;

    @SerializedName("input")
    private boolean entrada;

    @SerializedName("input_field_identifier")
    private String identificadorCampoEntrada;

    @SerializedName("input_mask")
    private String mascaraEntrada;

    /**
     * Both lengths are primitive ints, so they are 0 when missing from the JSON.
     */
    @SerializedName("min_length")
    private int comprimentoMinimo;

    @SerializedName("max_length")
    private int comprimentoMaximo;

    @SerializedName("responses")
    private List<RespostaBotoes> respostasBotoes;

    @SerializedName("metadata")
    private Metadados metadados;

    public String getTitulo() {
        return titulo;
    }

    public String getTexto() {
        return texto;
    }

    public boolean isEntrada() {
        return entrada;
    }

    /**
     * Returns null for a missing or empty identifier. Otherwise the text is upper-cased and
     * matched by name, so "phone" gives PHONE and "document_no" gives DOCUMENT_NO; any other text
     * makes valueOf throw IllegalArgumentException.
     */
    public TipoEntrada getIdentificadorCampoEntrada() {
        if (StringUtil.nullOrEmpty(identificadorCampoEntrada)) {
            return null;
        }
        return TipoEntrada.valueOf(identificadorCampoEntrada.toUpperCase());
    }

    public String getMascaraEntrada() {
        return mascaraEntrada;
    }

    public int getComprimentoMinimo() {
        return comprimentoMinimo;
    }

    public int getComprimentoMaximo() {
        return comprimentoMaximo;
    }

    /**
     * May be null when the JSON has no responses key; unlike the printer-lines getter, no empty
     * list is substituted.
     */
    public List<RespostaBotoes> getRespostasBotoes() {
        return respostasBotoes;
    }

    public Metadados getMetadados() {
        return metadados;
    }
}
