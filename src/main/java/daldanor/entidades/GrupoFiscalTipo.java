/*
 * Two fiscal group types, each with a numeric code and a description; fromCodigo maps a stored
 * code back to its constant.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum GrupoFiscalTipo implements EnumPersistente {

    ICMS(1, "ICMS"),    
    PIS_COFINS(2, "PIS/COFINS"); 


    private GrupoFiscalTipo(int codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    private int codigo;
    private String descricao;

    /**
     * Linear scan over values(): 1 gives ICMS, 2 gives PIS_COFINS, and any other code gives null.
     */
    public static GrupoFiscalTipo fromCodigo(int codigo) {

        for(GrupoFiscalTipo e : values()) {

            if (e.getCodigo() == codigo) {
                return e;
            }

        }

        return null;
    }

    @Override
    public int getCodigo() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

}
