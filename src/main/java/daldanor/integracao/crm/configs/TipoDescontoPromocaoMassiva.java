package daldanor.integracao.crm.configs;

import daldanor.common.persistance.EnumPersistente;

/**
 * Como o valor do item da promoção massiva é lido: preço final do item ou valor de desconto por unidade.
 */
public enum TipoDescontoPromocaoMassiva implements EnumPersistente {

    /**
     * Codes are looked up by fromCodigo, so renumbering a constant changes how existing values are
     * read, or yields null.
     */
    PRECO_FINAL(1, "Preço final"),
    VALOR_DESCONTO(2, "Valor de desconto");

    private int    codigo;
    private String descricao;

    private TipoDescontoPromocaoMassiva(int codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Retorna o tipo associado ao codigo
     */
    public static TipoDescontoPromocaoMassiva fromCodigo(int codigo) {
        for (TipoDescontoPromocaoMassiva e: values()) {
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
