package daldanor.tela;

import daldanor.entidades.Operacao;

/**
 * Botão do leiaute. Ao ser pressionado manda a operação (com complemento) para a fila de entrada,
 * ou executa a ação remota de workflow, e pode trocar o status de cliente.
 */
public abstract class Botao extends ComponenteStatus {
    protected String texto;
    protected Operacao operacao;
    protected String complemento;
    protected boolean completo;
    protected String acaoRemota;
    protected String parametro;
    protected boolean acaoSincrona;
    protected String statusCliente;
    protected int statusClienteTempo;
    protected String statusClienteRetorno;

    protected Botao(Componente pai, String json) {
        super(pai, json);
    }

    /**
     * Null text prints as empty. An empty remote action or client status is left out of the line.
     */
    public String geraLogClique() {
        StringBuilder sb = new StringBuilder("Botão pressionado: ");
        sb.append(texto == null ? "" : texto);
        // The operation and its complement are printed together, separated by a space.
        if (operacao != null) sb.append(" | operação: ").append(operacao).append(complemento == null ? "" : " " + complemento);
        if (acaoRemota != null && !acaoRemota.isEmpty()) sb.append(" | ação remota: ").append(acaoRemota);
        if (statusCliente != null && !statusCliente.isEmpty()) sb.append(" | status cliente: ").append(statusCliente);
        return sb.toString();
    }

    public Operacao getOperacao() {
        return operacao;
    }

    public String getComplemento() {
        return complemento;
    }
}
