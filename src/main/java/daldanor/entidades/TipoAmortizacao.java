/*
 * Amortization scheme, Price or SAC, persisted as codigo 1 or 2 with a description.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum TipoAmortizacao implements EnumPersistente {

    PRICE(1, "Price"),
    SAC(2, "SAC");

    private int codigo;
    private String descricao;

    TipoAmortizacao(int codigo, String descricao) {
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
     * Scans both constants; any other code returns null, for example fromCodigo(3).
     */
    public static TipoAmortizacao fromCodigo(int codigo) {
        for (TipoAmortizacao e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
