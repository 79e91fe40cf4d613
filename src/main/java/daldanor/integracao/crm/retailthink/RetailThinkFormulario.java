/*
 * Models a form from the customer record, read by Gson: its name and a list of questions. Each
 * question holds its text, order, type, required flag and a lista string passed through unparsed.
 * Only getters exist.
 */
package daldanor.integracao.crm.retailthink;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RetailThinkFormulario {

    @SerializedName(value = "idFormulario")
    private int codigo;
    private String nome;
    private List<Questao> questoes;

    public String getNome() {
        return nome;
    }

    public List<Questao> getQuestoes() {
        return questoes;
    }

    public class Questao {

        @SerializedName(value = "idQuestao")
        private int codigo;
        private String questao;
        /**
         * Order value as sent by the service; the question list is not sorted by it here.
         */
        private int ordem;
        private String tipo;
        private boolean exigido;
        private String lista;

        public String getQuestao() {
            return questao;
        }

        public int getOrdem() {
            return ordem;
        }

        public String getTipo() {
            return tipo;
        }

        public boolean isExigido() {
            return exigido;
        }

        public String getLista() {
            return lista;
        }

    }
}
