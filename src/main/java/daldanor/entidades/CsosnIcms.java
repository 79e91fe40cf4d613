/*
 * CSOSN values of the ICMS, each with a numeric code and a description, with lookup by code and a
 * fixed-width text form.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

/**
 * ICMS CSOSN of the Simples Nacional; the code is the CSOSN number.
 */
public enum CsosnIcms implements EnumPersistente {

    CSOSN_ICMS_101(101, "Tributada com permissão de crédito"),
    CSOSN_ICMS_102(102, "Tributada sem permissão de crédito"),
    CSOSN_ICMS_103(103, "Isenção do ICMS para faixa de receita bruta"),
    CSOSN_ICMS_201(201, "Tributada com permissão de crédito e com cobrança do ICMS por ST"),
    CSOSN_ICMS_202(202, "Tributada sem permissão de crédito e com cobrança do ICMS por ST"),
    CSOSN_ICMS_300(300, "Imune"),
    CSOSN_ICMS_400(400, "Não tributada"),
    CSOSN_ICMS_500(500, "ICMS cobrado anteriormente por ST ou por antecipação"),
    CSOSN_ICMS_900(900, "Outros");

    private int codigo;
    private String descricao;

    CsosnIcms(int codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @Override
    public int getCodigo() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    /**
     * Linear scan of the nine constants; any code not listed, such as 0 or 104, returns null.
     */
    public static CsosnIcms fromCodigo(int codigo) {
        for (CsosnIcms e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }

    /**
     * The code as written in the fiscal documents, zero-padded to 3 digits.
     */
    public String getCodigoAsString() {
        // Pads to three digits, so 101 gives "101". Every defined code already has three digits,
        // so the padding would only matter for codes under 100, and none are defined here.
        return String.format("%03d", codigo);
    }
}
