package daldanor.tela;

/**
 * Monitor em que um frame é exibido: o do operador ou o voltado ao cliente.
 */
public enum TipoMonitor {
    OPERADOR("operador"), CLIENTE("cliente");

    private String descricao;

    TipoMonitor(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * Case-insensitive; unknown or null text gives null, so callers need their own fallback.
     */
    public static TipoMonitor fromDescricao(String descricao) {
        for (TipoMonitor t : values()) {
            if (t.descricao.equalsIgnoreCase(descricao)) {
                return t;
            }
        }
        return null;
    }
}
