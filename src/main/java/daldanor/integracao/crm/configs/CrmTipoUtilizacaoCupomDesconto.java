package daldanor.integracao.crm.configs;

import daldanor.common.persistance.EnumPersistente;

/**
 * Quando o PDV pede o cupom de desconto: só para o cliente que tem vouchers no CRM, ou em toda venda.
 */
public enum CrmTipoUtilizacaoCupomDesconto implements EnumPersistente {

    /**
     * Codes are looked up by fromCodigo, so renumbering a constant makes existing codes map to
     * another type or to null.
     */
    CUPOM_POR_CLIENTE(1, "Cupom por cliente"),
    CUPOM_POR_VENDA(2, "Cupom por venda");

    private int    codigo;
    private String descricao;

    private CrmTipoUtilizacaoCupomDesconto(int codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Retorna o tipo associado ao codigo
     */
    public static CrmTipoUtilizacaoCupomDesconto fromCodigo(int codigo) {
        for (CrmTipoUtilizacaoCupomDesconto e: values()) {
            if (e.getCodigo() == codigo)
                return e;
        }
        return null;
    }

    public int getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }
}
