/*
 * Lists the two ERP integration kinds, each pairing a numeric codigo with a descricao label.
 */
package daldanor.integracao;

public enum TipoIntegracaoErp {

    ARIUSFRENTE(1, "Daldanor Frente Loja"),
    ARIUSERP   (2, "Daldanor ERP");

    private int codigo;
    private String descricao;

    TipoIntegracaoErp(int codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Linear scan of values(): 1 gives ARIUSFRENTE, 2 gives ARIUSERP, any other code returns null,
     * so callers must check.
     */
    public static TipoIntegracaoErp fromCodigo(int codigo) {
        for (TipoIntegracaoErp e : TipoIntegracaoErp.values()) {
            if (e.getCodigo() == codigo) {
                return e;
            }
        }
        return null;
    }

    public int getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }
}
