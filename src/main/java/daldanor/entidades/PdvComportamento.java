/*
 * How a till operates (normal, 24 hours with an operator, or 24 hours unattended), persisted as
 * codigo 1 to 3.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum PdvComportamento implements EnumPersistente {

    NORMAL(1, "Normal"),
    VINTEQUATROHORASOPERADOR(2, "24 horas com operador"),
    VINTEQUATROHORASAUTONOMO(3, "24 horas autônomo");

    private int codigo;
    private String descricao;

    PdvComportamento(int codigo, String descricao) {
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
     * Any code outside 1 to 3 returns null, which callers must handle.
     */
    public static PdvComportamento fromCodigo(int codigo) {
        for (PdvComportamento e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
