package daldanor.tela;

import daldanor.entidades.PdvStatus;

import java.util.Deque;

/**
 * Painel que agrupa componentes. Com "status_cliente" ele é a tela de um status de cliente
 * (autoatendimento): só aparece enquanto esse é o status de cliente atual.
 */
public abstract class Painel extends ComponenteStatus {
    protected boolean retornaComEsc;
    protected String statusCliente;

    protected Painel(Componente pai, String json) {
        super(pai, json);
    }

    /**
     * Chamado pela subclasse depois de ler o status de cliente do leiaute.
     */
    protected void registraStatusCliente() {
        Tela tela = Tela.get();
        if (statusCliente != null && !statusCliente.isEmpty() && tela != null) {
            // Trimmed and upper-cased, so the screen's list holds one spelling for each status.
            statusCliente = statusCliente.trim().toUpperCase();
            tela.getStatusPaineisCriados().add(statusCliente);
        }
    }

    @Override
    protected boolean calculaVisivel(Deque<PdvStatus> status, String statusClienteAtual) {
        // A panel tied to a client status hides when no client status is set or when it differs
        // (trimmed, case-insensitive). Otherwise the inherited rules decide.
        if (statusCliente != null && !statusCliente.isEmpty()
                && (statusClienteAtual == null || !statusCliente.equalsIgnoreCase(statusClienteAtual.trim()))) {
            return false;
        }
        return super.calculaVisivel(status, statusClienteAtual);
    }

    public boolean isRetornaComEsc() {
        return retornaComEsc;
    }

    public String getStatusCliente() {
        return statusCliente;
    }
}
