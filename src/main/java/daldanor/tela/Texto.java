package daldanor.tela;

import daldanor.entidades.PdvStatus;
import daldanor.entidades.Usuario;
import daldanor.pdv.PdvDaldanor;

import java.util.Deque;

/**
 * Texto exibido na tela. O de sistema DISPLAY é a linha de mensagens do caixa, com largura de
 * "qtde_colunas" caracteres.
 */
public abstract class Texto extends ComponenteStatus {
    protected int qtdeColunas;

    protected Texto(Componente pai, String json) {
        super(pai, json);
    }

    /**
     * Pode ser chamado fora da thread da interface (pelo Display).
     */
    public abstract void setTexto(String texto);

    /**
     * Os textos STATUS e OPERADOR se refazem a cada mudança de status do caixa: pagamento, fim de
     * venda e fechamento mudam o status sem que o controlador chame Tela.atualizaControlesStatus.
     */
    @Override
    public void setStatus(Deque<PdvStatus> status, String statusCliente) {
        super.setStatus(status, statusCliente);
        // The head of the deque is the current status; a null or empty deque leaves the text as it
        // was.
        if (sistema == ComponenteSistema.STATUS && status != null && !status.isEmpty()) {
            setTexto(status.peek().getDescricao());
        } else if (sistema == ComponenteSistema.OPERADOR && PdvDaldanor.get().getPdvLocal() != null) {
            Usuario operador = PdvDaldanor.get().getPdvLocal().getOperadorAtivo();
            // With no active operator the text is cleared; otherwise it reads code, a hyphen, then
            // name.
            setTexto(operador == null ? "" : operador.getCodigo() + "-" + operador.getNome());
        }
    }

    public int getQtdeColunas() {
        return qtdeColunas;
    }
}
