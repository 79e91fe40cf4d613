/*
 * ICMS CST values, each with a numeric code and a description, with lookup by code and a two-digit
 * text form.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

/**
 * ICMS tax situation (CST); the code is the CST number.
 */
public enum CstIcms implements EnumPersistente {

    CST_ICMS_00(0, "Tributada integralmente"),
    CST_ICMS_10(10, "Tributada e com cobrança do ICMS por ST"),
    CST_ICMS_20(20, "Com redução de base de cálculo"),
    CST_ICMS_30(30, "Isenta ou não tributada e com cobrança do ICMS por ST"),
    CST_ICMS_40(40, "Isenta"),
    CST_ICMS_41(41, "Não tributada"),
    CST_ICMS_50(50, "Suspensão"),
    CST_ICMS_51(51, "Diferimento"),
    CST_ICMS_60(60, "ICMS cobrado anteriormente por ST"),
    CST_ICMS_70(70, "Com redução de base de cálculo e cobrança do ICMS por ST"),
    CST_ICMS_90(90, "Outras");

    private int codigo;
    private String descricao;

    CstIcms(int codigo, String descricao) {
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
     * Code 0 is a real value here: fromCodigo(0) returns CST_ICMS_00. Only unlisted codes, such as
     * 15, return null.
     */
    public static CstIcms fromCodigo(int codigo) {
        for (CstIcms e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }

    /**
     * The code as written in the fiscal documents, zero-padded to 2 digits.
     */
    public String getCodigoAsString() {
        // CST_ICMS_00 has code 0, which this formats as "00"; the other codes, 10 to 90, already
        // have two digits.
        return String.format("%02d", codigo);
    }
}
