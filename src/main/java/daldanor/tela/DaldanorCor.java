/*
 * Lets the layout name a colour by a word. fromDescricao matches the word and getHexadecimal gives
 * the #RRGGBB text to use in its place.
 */
package daldanor.tela;

/**
 * Cores que o leiaute pode citar pelo nome em vez do hexadecimal.
 */
public enum DaldanorCor {
    BRANCO("branco", "#FFFFFF"),
    PRETO("preto", "#000000"),
    CINZA("cinza", "#808080"),
    CINZA_CLARO("cinza_claro", "#D3D3D3"),
    CINZA_ESCURO("cinza_escuro", "#404040"),
    VERMELHO("vermelho", "#FF0000"),
    VERDE("verde", "#008000"),
    AZUL("azul", "#0000FF"),
    AZUL_ESCURO("azul_escuro", "#00205B"),
    AMARELO("amarelo", "#FFD700"),
    LARANJA("laranja", "#FF8C00");

    private String descricao;
    private String hexadecimal;

    DaldanorCor(String descricao, String hexadecimal) {
        this.descricao = descricao;
        this.hexadecimal = hexadecimal;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getHexadecimal() {
        return hexadecimal;
    }

    /**
     * Scans the constants in declaration order, ignoring case. For example, "Azul_Escuro" finds
     * AZUL_ESCURO, whose hexadecimal is "#00205B". An unknown name gives null, and so does null,
     * because equalsIgnoreCase(null) is false.
     */
    public static DaldanorCor fromDescricao(String descricao) {
        for (DaldanorCor c : values()) {
            if (c.descricao.equalsIgnoreCase(descricao)) {
                return c;
            }
        }
        return null;
    }
}
