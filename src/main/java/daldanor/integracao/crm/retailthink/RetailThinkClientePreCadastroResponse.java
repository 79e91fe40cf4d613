/*
 * Reads the pre-registration reply. Its data block becomes a VorticeClientePrecadastro holding a
 * message and a success flag.
 */
package daldanor.integracao.crm.retailthink;

import com.google.gson.annotations.SerializedName;

public class RetailThinkClientePreCadastroResponse extends RetailThinkResponse {

    @SerializedName(value = "data")
    private VorticeClientePrecadastro preCadastro;

    public RetailThinkClientePreCadastroResponse() {

    }

    public VorticeClientePrecadastro getPreCadastro() {
        return preCadastro;
    }

    public class VorticeClientePrecadastro {

        private String mensagem;
        /**
         * Mapped from sucesso; false both on an explicit failure and when the key is missing.
         */
        @SerializedName(value = "sucesso")
        private boolean sucessoCadastro;

        public String getMensagem() {
            return mensagem;
        }

        public boolean isSucessoCadastro() {
            return sucessoCadastro;
        }

    }

}
