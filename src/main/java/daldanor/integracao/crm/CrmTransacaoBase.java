/*
 * Serializable base data for a CRM transaction: the customer's CPF/CNPJ, the transaction id, an
 * error message, an auxiliary integration string and a context string. Each field is a plain
 * property with a getter and setter and stays null until a caller sets it.
 */
package daldanor.integracao.crm;

import java.io.Serializable;

public class CrmTransacaoBase implements Serializable {
    private static final long serialVersionUID = 1L;

    private String cpfCnpj;

    private String transacaoId;
    /**
     * Nothing in this class sets it, so it stays null until a caller records an error.
     */
    private String mensagemErro;
    private String auxiliarIntegracao;

    private String context;

    public String getCpfCnpj() {
        return cpfCnpj;
    }

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    public String getTransacaoId() {
        return transacaoId;
    }

    public void setTransacaoId(String transacaoId) {
        this.transacaoId = transacaoId;
    }

    public String getMensagemErro() {
        return mensagemErro;
    }

    public void setMensagemErro(String mensagemErro) {
        this.mensagemErro = mensagemErro;
    }

    public String getAuxiliarIntegracao() {
        return auxiliarIntegracao;
    }

    public void setAuxiliarIntegracao(String auxiliarIntegracao) {
        this.auxiliarIntegracao = auxiliarIntegracao;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }
}
