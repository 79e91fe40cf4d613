/*
 * Kind of other operation done at the till, from receiving a title to a pix withdrawal, persisted
 * as its integer codigo; fromCodigo turns a stored code back into its constant.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum OutrasOperacoesTipo implements EnumPersistente {

    RECEBIMENTO_TITULO(1, "Recebimento de título"),
    RECEBIMENTO_DIVERSO(2, "Recebimento diverso"),
    TROCA_FINALIZADORA_CUPOM(3, "Troca de finalizadora do cupom"),
    CORRESPONDENTE_BANCARIO(4, "Correspondente bancário"),
    VENDA_GAS(5, "Venda de gás"),
    CARTAO_GIFT(6, "Cartão gift"),
    SAQUE_PIX(7, "Saque pix");

    private int codigo;
    private String descricao;

    OutrasOperacoesTipo(int codigo, String descricao) {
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
     * Linear search over the seven constants; any code outside 1 to 7 returns null.
     */
    public static OutrasOperacoesTipo fromCodigo(int codigo) {
        for (OutrasOperacoesTipo e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
