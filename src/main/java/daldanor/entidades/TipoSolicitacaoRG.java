/*
 * Enum of the three levels at which an RG is asked for, not at all, optional or mandatory, each
 * with a numeric code and description for EnumPersistente.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum TipoSolicitacaoRG implements EnumPersistente {

    NAO_SOLICITAR(1, "Não solicitar"),
    OPCIONAL(2, "Opcional"),
    OBRIGATORIO(3, "Obrigatório");

    private int codigo;
    private String descricao;

    TipoSolicitacaoRG(int codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @Override
    public int getCodigo() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    /**
     * Returns null for codes other than 1, 2 or 3.
     */
    public static TipoSolicitacaoRG fromCodigo(int codigo) {
        for (TipoSolicitacaoRG e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
