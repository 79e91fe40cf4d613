/*
 * Two constants, each pairing a fixed numeric code with a display description through the
 * EnumPersistente getters, and a lookup from code back to constant.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum FinalizadoraComprovante implements EnumPersistente {

    COMPROVANTE(1, "Comprovante"),
    RECONHECIMENTOCOMPRA(2, "Reconhecimento de compra");

    private int codigo;
    private String descricao;

    FinalizadoraComprovante(int codigo, String descricao) {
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
     * Scans values() in order: 1 gives COMPROVANTE, 2 gives RECONHECIMENTOCOMPRA, and any other
     * code, such as 0, returns null instead of throwing.
     */
    public static FinalizadoraComprovante fromCodigo(int codigo) {
        for (FinalizadoraComprovante e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
