/*
 * Status of an order (open, imported, or imported with error), persisted as codigo 1 to 3.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum PedidoSituacao implements EnumPersistente {

    ABERTO(1, "Aberto"),
    IMPORTADO(2, "Importado"),
    IMPORTADOERRO(3, "Importado com erro");

    private int codigo;
    private String descricao;

    PedidoSituacao(int codigo, String descricao) {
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
     * Unknown codes return null. For example, fromCodigo(3) gives IMPORTADOERRO and fromCodigo(0)
     * gives null.
     */
    public static PedidoSituacao fromCodigo(int codigo) {
        for (PedidoSituacao e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
