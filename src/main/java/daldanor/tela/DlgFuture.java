package daldanor.tela;

import javax.swing.SwingUtilities;

/**
 * Diálogo pedido à tela e ainda talvez não criado: a criação roda depois, na thread da interface,
 * e só então preenche o proxy.
 */
public class DlgFuture {
    /**
     * Upper bound on waiting for creation, 30 s; after it fechar gives up without closing.
     */
    private static final int ESPERA_MAXIMA_MS = 30000;

    /**
     * Volatile because it is filled on the UI thread and read by whichever thread calls fechar.
     */
    volatile DlgBase proxy;

    public DlgBase getProxy() {
        return proxy;
    }

    /**
     * Fecha o diálogo. Se ele ainda não foi criado, espera a criação (fora da thread da interface,
     * aqui mesmo; nela, numa thread à parte) e então fecha.
     */
    public void fechar() {
        DlgBase dlg = proxy;
        if (dlg != null) {
            dlg.fechar();
            return;
        }
        // Waiting on the UI thread would block the very creation it waits for, so the wait moves
        // to a daemon thread.
        if (SwingUtilities.isEventDispatchThread()) {
            Thread t = new Thread(this::aguardaFecha, "DlgFuture.fechar");
            t.setDaemon(true);
            t.start();
        } else {
            aguardaFecha();
        }
    }

    private void aguardaFecha() {
        long limite = System.currentTimeMillis() + ESPERA_MAXIMA_MS;
        // Polls every 20 ms; it stops at the deadline or on interrupt, and then closes only if the
        // dialog already exists.
        while (proxy == null && System.currentTimeMillis() < limite) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        DlgBase dlg = proxy;
        if (dlg != null) {
            dlg.fechar();
        }
    }
}
