/*
 * PIS/COFINS CST values, each with a numeric code and a description, with lookup by code and a
 * two-digit text form.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

/**
 * PIS/COFINS tax situation (CST); the code is the CST number.
 */
public enum CstPisCofins implements EnumPersistente {

    /**
     * Codes 1 to 9 are stored without the leading zero that the constant names show;
     * getCodigoAsString adds it back.
     */
    CST_PIS_COFINS_01(1, "Operação tributável com alíquota básica"),
    CST_PIS_COFINS_02(2, "Operação tributável com alíquota diferenciada"),
    CST_PIS_COFINS_03(3, "Operação tributável com alíquota por unidade de medida de produto"),
    CST_PIS_COFINS_04(4, "Operação tributável monofásica - revenda a alíquota zero"),
    CST_PIS_COFINS_05(5, "Operação tributável por substituição tributária"),
    CST_PIS_COFINS_06(6, "Operação tributável a alíquota zero"),
    CST_PIS_COFINS_07(7, "Operação isenta da contribuição"),
    CST_PIS_COFINS_08(8, "Operação sem incidência da contribuição"),
    CST_PIS_COFINS_09(9, "Operação com suspensão da contribuição"),
    CST_PIS_COFINS_49(49, "Outras operações de saída"),
    CST_PIS_COFINS_99(99, "Outras operações");

    private int codigo;
    private String descricao;

    CstPisCofins(int codigo, String descricao) {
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
     * No constant has code 0, so fromCodigo(0) returns null, as does any unlisted code such as 10
     * or 50.
     */
    public static CstPisCofins fromCodigo(int codigo) {
        for (CstPisCofins e : values()) {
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
        // Pads with zeros to two digits: code 1 gives "01" and code 49 gives "49".
        return String.format("%02d", codigo);
    }
}
