/*
 * Serializable bean holding two messages, mensagemExibir and mensagemErro, and two flags,
 * liberaValeGas and liberaRecebimento; each has a plain getter and setter with no checks, and a
 * fresh instance has null messages and both flags false.
 */
package daldanor.integracao;

import java.io.Serializable;

public class EstacionamentoResponse implements Serializable {

    /**
     * Fixed serialization id; changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String mensagemExibir;

    private String mensagemErro;

    private boolean liberaValeGas;

    private boolean liberaRecebimento;

    public String getMensagemExibir() {
        return mensagemExibir;
    }

    public void setMensagemExibir(String mensagemExibir) {
        this.mensagemExibir = mensagemExibir;
    }

    public String getMensagemErro() {
        return mensagemErro;
    }

    public void setMensagemErro(String mensagemErro) {
        this.mensagemErro = mensagemErro;
    }

    public boolean isLiberaValeGas() {
        return liberaValeGas;
    }

    public void setLiberaValeGas(boolean liberaValeGas) {
        this.liberaValeGas = liberaValeGas;
    }

    public boolean isLiberaRecebimento() {
        return liberaRecebimento;
    }

    public void setLiberaRecebimento(boolean liberaRecebimento) {
        this.liberaRecebimento = liberaRecebimento;
    }

}
