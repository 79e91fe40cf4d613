/*
 * Ways a CRM discount is calculated (by value, quantity or item), persisted as codes 1, 2 and 3
 * with a description.
 */
package daldanor.integracao.crm;

import daldanor.common.persistance.EnumPersistente;

/**
 * Tipos de calculo possiveis do desconto CRM
 *
 */
public enum CrmTipoCalculo implements EnumPersistente {

    VALOR     (1, "Valor"),
    QTDE      (2, "Quantidade"),
    ITEM      (3, "Item");
    
    private int    codigo;
    private String descricao;

    private CrmTipoCalculo(int codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Retorna o tipo associado ao codigo
     */
    public static CrmTipoCalculo fromCodigo(int codigo) {
        // Linear lookup over the three constants; an unknown code yields null rather than an
        // exception.
        for (CrmTipoCalculo e: values()) {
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
