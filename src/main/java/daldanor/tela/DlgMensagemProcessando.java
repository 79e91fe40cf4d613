package daldanor.tela;

/**
 * Aviso de "processando": não espera resposta. É reaproveitado por nome (Tela.mostraMensagemProcessando),
 * então pode ser mostrado de novo depois de fechado.
 */
public abstract class DlgMensagemProcessando extends DlgBase {
    /**
     * Not reset on close, so it still applies when the reused dialog is shown again.
     */
    protected boolean exibicaoPrioritaria;

    public abstract void mostrar(String mensagem);

    public abstract void setMensagem(String mensagem);

    /**
     * Prioritário fica por cima dos outros diálogos.
     */
    public void setExibicaoPrioritaria(boolean exibicaoPrioritaria) {
        this.exibicaoPrioritaria = exibicaoPrioritaria;
    }

    public boolean isExibicaoPrioritaria() {
        return exibicaoPrioritaria;
    }
}
