/*
 * Lists the kinds of terminal, each with a persistence code and description. Declaration order
 * does not follow code order (PDVTOUCH is code 7 but comes second), so code must not rely on
 * ordinal.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum PdvTipo implements EnumPersistente {
    
    PDV(1, "Pdv"),
    PDVTOUCH(7, "PDV Touch"),
    SELFCHECKOUT_COM_BAL_COM_CONTROLE(2, "Self com Balan\u00E7a e com Controle de Peso"),
    SELFCHECKOUT_COM_BAL_SEM_CONTROLE(3, "Self com Balan\u00E7a e sem Controle de Peso (Aut\u00F4nomo)"),
    SELFCHECKOUT_SEM_BAL(4, "Self sem Balan\u00E7a"),
    TERMINAL_PAGAMENTO(5, "Terminal de Pagamento"),
    LANCHONETE(6, "Lanchonete");

    private PdvTipo(int codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    private int codigo;
    private String descricao;
    
    /**
     * Linear scan over all constants; an unknown code such as 8 returns null.
     */
    public static PdvTipo fromCodigo(int codigo) {
        for (PdvTipo e : values()) {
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
