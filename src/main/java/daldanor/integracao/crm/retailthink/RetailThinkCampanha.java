/*
 * Carries one campaign from the customer data as read by Gson. Only codigo is renamed, from the
 * JSON key id, and every other field matches its own JSON key. The type is read-only, with getters
 * and no setters.
 */
package daldanor.integracao.crm.retailthink;

import com.google.gson.annotations.SerializedName;

public class RetailThinkCampanha{
    
    @SerializedName(value = "id")
    private int codigo;
    private String nome;
    private String descricao;
    /**
     * Stays false when the JSON omits the key, as the primitive default.
     */
    private boolean participando;
    private String pergunta;
    private String respostaCerta;
    private String respostaOutra;
    private String mensagem;

    public int getCodigo() {
        return codigo;
    }

    public String getNome() {
        return nome;
    }

    public String getDescricao() {
        return descricao;
    }

    public boolean isParticipando() {
        return participando;
    }

    public String getPergunta() {
        return pergunta;
    }

    public String getRespostaCerta() {
        return respostaCerta;
    }

    public String getRespostaOutra() {
        return respostaOutra;
    }

    public String getMensagem() {
        return mensagem;
    }

}
