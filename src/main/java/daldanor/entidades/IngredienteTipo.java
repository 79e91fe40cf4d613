/*
 * Two constants, each pairing a fixed numeric code with a display description through the
 * EnumPersistente getters, and a lookup from code back to constant.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum IngredienteTipo implements EnumPersistente {

    INGREDIENTE(1, "Ingrediente"),
    ALERGICO(2, "Alérgico");

    private int codigo;
    private String descricao;

    IngredienteTipo(int codigo, String descricao) {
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
     * Linear scan over values(): 1 gives INGREDIENTE, 2 gives ALERGICO, and an unmatched code
     * returns null, so callers must check.
     */
    public static IngredienteTipo fromCodigo(int codigo) {
        for (IngredienteTipo e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
