/*
 * Builds an event-creation request holding an origin system and a list of events, serialized by
 * Gson with sistemaOrigem sent as origem. Events are instances of the inner Evento class, created
 * through an outer instance (request.new Evento()). They are added to the list from getEventos,
 * which the constructor sets to an empty ArrayList. Each Evento renames its fields to the keys
 * link, valor, dtaEvento, identEmpresa and evento.
 */
package daldanor.integracao.crm.retailthink;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RetailThinkCriarEventoRequest extends RetailThinkRequest {
    
    @SerializedName(value = "origem")
    private String sistemaOrigem;
    private List<Evento> eventos;
    
    public RetailThinkCriarEventoRequest() {
        eventos = new ArrayList<>();
    }

    public class Evento {

        private String cpf;
        @SerializedName(value = "link")
        private String identificadorUnicoTransacao;
        /**
         * Sent as valor; being an int, it carries only whole quantities.
         */
        @SerializedName(value = "valor")
        private int quantidadeValeTransacionado;
        /**
         * Date kept as text and sent exactly as set; no format is applied here.
         */
        @SerializedName(value = "dtaEvento")
        private String dataTransacao;
        @SerializedName(value = "identEmpresa")
        private String codigoLoja;
        private String descricao;
        @SerializedName(value = "evento")
        private String nomeEvento;

        public Evento() {

        }

        public String getCpf() {
            return cpf;
        }

        public void setCpf(String cpf) {
            this.cpf = cpf;
        }

        public String getIdentificadorUnicoTransacao() {
            return identificadorUnicoTransacao;
        }

        public void setIdentificadorUnicoTransacao(String identificadorUnicoTransacao) {
            this.identificadorUnicoTransacao = identificadorUnicoTransacao;
        }

        public int getQuantidadeValeTransacionado() {
            return quantidadeValeTransacionado;
        }

        public void setQuantidadeValeTransacionado(int quantidadeValeTransacionado) {
            this.quantidadeValeTransacionado = quantidadeValeTransacionado;
        }

        public String getDataTransacao() {
            return dataTransacao;
        }

        public void setDataTransacao(String dataTransacao) {
            this.dataTransacao = dataTransacao;
        }

        public String getCodigoLoja() {
            return codigoLoja;
        }

        public void setCodigoLoja(String codigoLoja) {
            this.codigoLoja = codigoLoja;
        }

        public String getDescricao() {
            return descricao;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

        public String getNomeEvento() {
            return nomeEvento;
        }

        public void setNomeEvento(String nomeEvento) {
            this.nomeEvento = nomeEvento;
        }

    }

    public String getSistemaOrigem() {
        return sistemaOrigem;
    }

    public void setSistemaOrigem(String sistemaOrigem) {
        this.sistemaOrigem = sistemaOrigem;
    }

    public List<Evento> getEventos() {
        return eventos;
    }

    /**
     * Replaces the list made by the constructor. Passing null leaves the field null, and Gson by
     * default then leaves the eventos key out.
     */
    public void setEventos(List<Evento> eventos) {
        this.eventos = eventos;
    }
    
}
