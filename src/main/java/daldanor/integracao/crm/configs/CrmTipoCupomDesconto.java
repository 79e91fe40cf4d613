package daldanor.integracao.crm.configs;

import daldanor.common.persistance.EnumPersistente;

/**
 * Como o PDV pede o cupom de desconto do CRM na totalização: um cupom obrigatório ou vários opcionais.
 */
public enum CrmTipoCupomDesconto implements EnumPersistente {

    /**
     * Codes are looked up by fromCodigo, so renumbering a constant makes existing codes map to
     * another type or to null.
     */
    CUPOM_UNICO(1, "Cupom único"),
    MULTIPLOS_CUPOMS(2, "Múltiplos cupons");

    private int    codigo;
    private String descricao;

    private CrmTipoCupomDesconto(int codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Retorna o tipo associado ao codigo
     */
    public static CrmTipoCupomDesconto fromCodigo(int codigo) {
        for (CrmTipoCupomDesconto e: values()) {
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
