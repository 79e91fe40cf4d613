/*
 * Persistable status of a CRM record, either pending or sent, stored by its numeric code and shown
 * by its description.
 */
package daldanor.integracao.crm;

import daldanor.common.persistance.EnumPersistente;

public enum CrmSituacao implements EnumPersistente {

    PENDENTE   (1, "Pendente"),
    ENVIADA    (2, "Enviada");


    private int    codigo;
    private String descricao;

    private CrmSituacao(int codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Retorna o tipo associado ao codigo
     */
    public static CrmSituacao fromCodigo(int codigo) {
        // Linear scan over the constants; an unknown code such as 3 returns null, so callers must
        // check the result.
        for (CrmSituacao e: values()) {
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
