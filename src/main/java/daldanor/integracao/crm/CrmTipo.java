/*
 * Lists the CRM systems the integration supports, each with the numeric code that is persisted and
 * a display description. Codes are not contiguous (1, 4, 5, 6, then 12 to 19), so ordinal() never
 * equals the code and cannot replace it.
 */
package daldanor.integracao.crm;

import daldanor.common.persistance.EnumPersistente;

/**
 * Tipos de CRM cadastrados.
 * <p>
 * Cada tipo mapeia um sistema de CRM diferente.
 */
public enum CrmTipo implements EnumPersistente {

    /**
     * name() of each constant plus ";" is the prefix that CrmUtils.vendaToCrm matches in stored
     * complementary data, so renaming a constant stops it matching entries written under the old
     * name.
     */
    CRM_CRESCE_VENDAS (  1, "CRM Cresce venda"),
    CRM_MARKA         (  4, "CRM MarKa"),
    CRM_PROPZ         (  5, "CRM Propz"),
    CRM_SITEF         (  6, "CRM Software Express(Sitef)"),
    CRM_MERCA_FACIL   ( 12, "CRM MercaFacil"),
    CRM_INTELLISYS    ( 13, "CRM Intellisys"),
    CRM_ABERTO        ( 14, "CRM Aberto"),
    CRM_VORTICE       ( 15, "CRM Vortice(idEver)"),
    CRM_PET_CAMP      ( 16, "CRM PetCamp"),
    CRM_RETAIL_THINK  ( 17, "CRM RetailThink"),
    CRM_BEM_ESTAR     ( 18, "CRM Bem Star (Loja Exemplo)"),
    CRM_BNEX          ( 19, "CRM Bnex");

    private int    codigo;
    private String descricao;

    private CrmTipo(int codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Retorna o tipo associado ao codigo
     */
    public static CrmTipo fromCodigo(int codigo) {
        // Scans values() in declaration order; a gap code such as 2 or 7 returns null.
        for (CrmTipo e: values()) {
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
