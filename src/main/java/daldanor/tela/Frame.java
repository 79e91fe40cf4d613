package daldanor.tela;

/**
 * Janela de um monitor. O frame do operador é obrigatório; o do cliente é opcional e pode listar
 * os diálogos que também aparecem para o cliente ("dialogo_informacoes", separados por vírgula).
 */
public abstract class Frame extends Componente {
    protected TipoMonitor tipoMonitor;
    /**
     * Starts empty rather than null, so callers can split it on commas without a null check.
     */
    protected String dialogoInformacoes = "";

    protected Frame(Componente pai, String json) {
        super(pai, json);
        // Registers itself while it is still being built; with no Tela yet, the frame is not
        // listed.
        Tela tela = Tela.get();
        if (tela != null) {
            tela.getTelasCriadas().add(this);
        }
    }

    public TipoMonitor getTipoMonitor() {
        return tipoMonitor;
    }

    public String getDialogoInformacoes() {
        return dialogoInformacoes;
    }
}
