/*
 * Covers the two orders in which a DlgFuture can be closed: before its proxy dialog exists and
 * after. In the first case, another thread sets the proxy after 300 ms while the test closes the
 * future at once.
 */
package daldanor.tela;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * O diálogo é criado depois, na fila da tela; fechar antes disso fecha o diálogo quando ele nasce.
 */
public class DlgFutureTest {

    private static class Dialogo extends DlgBase {
        /**
         * volatile, so the write made by fechar on one thread is seen by the assertion on the
         * other.
         */
        volatile boolean visivel = true;

        @Override
        public void fechar() {
            visivel = false;
        }

        @Override
        public boolean isVisivel() {
            return visivel;
        }
    }

    @Test
    public void fecharAntesDaCriacaoEsperaODialogo() throws Exception {
        DlgFuture fut = new DlgFuture();
        Dialogo dlg = new Dialogo();
        Thread criacao = new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            fut.proxy = dlg;
        });
        criacao.start();

        // Runs before the proxy is set, so the assertion right after it passes only if fechar
        // waits for the proxy and then closes it.
        fut.fechar();

        assertFalse(dlg.isVisivel());
    }

    @Test
    public void fecharDepoisDaCriacaoFechaNaHora() {
        DlgFuture fut = new DlgFuture();
        Dialogo dlg = new Dialogo();
        fut.proxy = dlg;

        fut.fechar();

        assertFalse(dlg.isVisivel());
    }
}
