/*
 * Registration states a CPF/CNPJ can have in the CRM (not registered, registered, incomplete),
 * persisted as codes 1 to 3 with a description.
 */
package daldanor.integracao.crm;

import daldanor.common.persistance.EnumPersistente;

/**
 * Tipos de cadastros possiveis do CPF/CNPJ no CRM.
 */
public enum CrmTipoCadastro implements EnumPersistente {

    NAO_CADASTRADO    (1, "Não cadastrado"),
    CADASTRADO        (2, "Cadastrado"),
    CADASTRO_INCOMPLETO (3, "Cadastro incompleto");

    private int    codigo;
    private String descricao;

    private CrmTipoCadastro(int codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Retorna o tipo associado ao codigo
     */
    public static CrmTipoCadastro fromCodigo(int codigo) {
        // Any code outside 1 to 3, for example 0, yields null instead of an exception.
        for (CrmTipoCadastro e: values()) {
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
