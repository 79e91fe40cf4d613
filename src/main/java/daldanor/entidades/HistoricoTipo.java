/*
 * Nine reason categories, each pairing a fixed numeric code with a display description through the
 * EnumPersistente getters, and a lookup from code back to constant.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum HistoricoTipo implements EnumPersistente {

    RETIRADA(1, "Retirada"),
    CANCELAMENTO_ITEM(2, "Cancelamento de item"),
    CANCELAMENTO_VENDA(3, "Cancelamento de venda"),
    CANCELAMENTO_FINALIZ(4, "Cancelamento de finalizadora"),
    DESCONTO_ITEM(5, "Desconto no item"),
    DESCONTO_TOTAL(6, "Desconto no total"),
    DESCONTO_FINALIZ(7, "Desconto na finalizadora"),
    TROCA_TABELA_PRECO(8, "Troca de tabela de preço"),
    LIBERA_PDV(9, "Liberação do pdv");

    private int codigo;
    private String descricao;

    HistoricoTipo(int codigo, String descricao) {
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
     * Linear scan over values(): codes 1 to 9 map to the constants in declaration order, for
     * example 4 to CANCELAMENTO_FINALIZ, and any other code returns null rather than throwing.
     */
    public static HistoricoTipo fromCodigo(int codigo) {
        for (HistoricoTipo e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
