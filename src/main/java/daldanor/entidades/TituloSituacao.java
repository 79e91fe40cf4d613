/*
 * Enum of a bill's state, open, partly received or received, each with a numeric code and
 * description returned through EnumPersistente.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum TituloSituacao implements EnumPersistente {

    ABERTO(1, "Aberto"),
    RECEBIDOPARCIAL(2, "Recebido parcial"),
    RECEBIDO(3, "Recebido");

    private int codigo;
    private String descricao;

    TituloSituacao(int codigo, String descricao) {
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
     * Linear scan of values(); returns null for any code outside 1 to 3, so a stored code that no
     * longer exists comes back as null.
     */
    public static TituloSituacao fromCodigo(int codigo) {
        for (TituloSituacao e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
