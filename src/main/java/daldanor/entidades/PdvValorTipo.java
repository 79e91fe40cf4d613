/*
 * Kind of till cash movement (opening, withdrawals, reinforcement, operator closing, Z reduction),
 * persisted as its codigo.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum PdvValorTipo implements EnumPersistente {

    ABERTURA(1, "Abertura"),
    SANGRIA(2, "Sangria"),
    /**
     * Declared before RETIRADA but coded 4, so ordinal() and codigo disagree here: REFORCO has
     * ordinal 2 and code 4. Only codigo and fromCodigo map stored values.
     */
    REFORCO(4, "Reforço"),
    RETIRADA(3, "Retirada"),
    FECHAMENTOOPERADOR(5, "Fechamento do operador"),
    REDUCAOZ(6, "Redução Z");

    private int codigo;
    private String descricao;

    PdvValorTipo(int codigo, String descricao) {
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

    public static PdvValorTipo fromCodigo(int codigo) {
        for (PdvValorTipo e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
