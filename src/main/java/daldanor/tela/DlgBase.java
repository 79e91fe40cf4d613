package daldanor.tela;

import daldanor.entidades.Tecla;

/**
 * Diálogo de tela. Só mostra: a resposta do operador chega pela fila de entrada (teclado ou
 * botões do diálogo), e quem leu a resposta fecha o diálogo.
 */
public abstract class DlgBase {

    public abstract void fechar();

    /**
     * Eco das teclas enquanto é o diálogo aberto da tela.
     */
    public void echoTecla(Tecla tecla) {
    }

    public abstract boolean isVisivel();

    /**
     * Torna este o diálogo aberto da tela (fecha o anterior).
     */
    protected void registra() {
        Tela tela = Tela.get();
        // This can be called on every show, because the dialog that is already open is not
        // registered again.
        if (tela != null && tela.getDialogoAberto() != this) {
            tela.registraDialogo(this);
        }
    }

    protected void desregistra() {
        Tela tela = Tela.get();
        // Only the open dialog unregisters, so closing an older dialog does not drop the one that
        // replaced it.
        if (tela != null && tela.getDialogoAberto() == this) {
            tela.desregistraDialogo();
        }
    }
}
