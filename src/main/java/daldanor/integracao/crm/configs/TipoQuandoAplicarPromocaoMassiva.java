package daldanor.integracao.crm.configs;

import daldanor.common.persistance.EnumPersistente;

/**
 * Quando a promoção massiva vale: sempre, ou só com o cliente identificado no CRM.
 */
public enum TipoQuandoAplicarPromocaoMassiva implements EnumPersistente {

    /**
     * Codes are looked up by fromCodigo, so renumbering a constant changes how existing values are
     * read, or yields null.
     */
    SEMPRE(1, "Sempre"),
    IDENTIFICADO_CRM(2, "Cliente identificado no CRM");

    private int    codigo;
    private String descricao;

    private TipoQuandoAplicarPromocaoMassiva(int codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Retorna o tipo associado ao codigo
     */
    public static TipoQuandoAplicarPromocaoMassiva fromCodigo(int codigo) {
        for (TipoQuandoAplicarPromocaoMassiva e: values()) {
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
