package daldanor.tela;

import java.util.Collection;

/**
 * Faixa de avisos: mostra as mensagens de notificação abertas na tela.
 */
public abstract class Notificacao extends ComponenteStatus {
    protected Notificacao(Componente pai, String json) {
        super(pai, json);
        // Registers in the constructor, so the screen knows it before the subclass has finished.
        Tela tela = Tela.get();
        if (tela != null) {
            tela.registraNotificacao(this);
        }
    }

    public abstract void notificaMsgs(Collection<String> msgs);
}
