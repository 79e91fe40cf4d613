package daldanor.integracao.crm.configs;

import daldanor.common.persistance.EnumPersistente;

/**
 * Versão da API MercaFácil; a V_2_2 tem o fluxo de mensagens interativas.
 */
public enum CrmTipoVersaoMercafacil implements EnumPersistente {

    /**
     * Codes are looked up by fromCodigo, so renumbering a constant makes existing codes map to
     * another version or to null.
     */
    V_2(1, "Versão 2"),
    V_2_2(2, "Versão 2.2");

    private int    codigo;
    private String descricao;

    private CrmTipoVersaoMercafacil(int codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Retorna o tipo associado ao codigo
     */
    public static CrmTipoVersaoMercafacil fromCodigo(int codigo) {
        for (CrmTipoVersaoMercafacil e: values()) {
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
