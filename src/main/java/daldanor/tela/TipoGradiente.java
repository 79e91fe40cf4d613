/*
 * Kinds of gradient read from the layout by their lower-case text.
 */
package daldanor.tela;

/**
 * Como a segunda cor de um gradiente sai da primeira.
 */
public enum TipoGradiente {
    NENHUM("nenhum"), CLAREAR("clarear"), ESCURECER("escurecer");

    private String descricao;

    TipoGradiente(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * Matches the text ignoring case. A null or unknown text matches nothing and returns null, so
     * callers must handle a missing gradient.
     */
    public static TipoGradiente fromDescricao(String descricao) {
        for (TipoGradiente t : values()) {
            if (t.descricao.equalsIgnoreCase(descricao)) {
                return t;
            }
        }
        return null;
    }
}
