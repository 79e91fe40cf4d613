/*
 * Each of the 27 constants has a sequential codigo from 1 to 27 that differs from its
 * codigoUfSefaz; fromSigla finds a state by abbreviation and fromCodigo by the sequential code,
 * and there is no lookup by codigoUfSefaz.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

/**
 * Brazilian states; the description is the state abbreviation and codigoUfSefaz the IBGE code that
 * starts the fiscal access keys.
 */
public enum Uf implements EnumPersistente {

    RO(1, "RO", 11),
    AC(2, "AC", 12),
    AM(3, "AM", 13),
    RR(4, "RR", 14),
    PA(5, "PA", 15),
    AP(6, "AP", 16),
    TO(7, "TO", 17),
    MA(8, "MA", 21),
    PI(9, "PI", 22),
    CE(10, "CE", 23),
    RN(11, "RN", 24),
    PB(12, "PB", 25),
    PE(13, "PE", 26),
    AL(14, "AL", 27),
    SE(15, "SE", 28),
    BA(16, "BA", 29),
    MG(17, "MG", 31),
    ES(18, "ES", 32),
    RJ(19, "RJ", 33),
    SP(20, "SP", 35),
    PR(21, "PR", 41),
    SC(22, "SC", 42),
    RS(23, "RS", 43),
    MS(24, "MS", 50),
    MT(25, "MT", 51),
    GO(26, "GO", 52),
    DF(27, "DF", 53);

    private int codigo;
    private String descricao;
    private int codigoUfSefaz;

    Uf(int codigo, String descricao, int codigoUfSefaz) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.codigoUfSefaz = codigoUfSefaz;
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
     * Not the same number as getCodigo: SP has codigo 20 but codigoUfSefaz 35, so the two must not
     * be swapped.
     */
    public int getCodigoUfSefaz() {
        return codigoUfSefaz;
    }

    /**
     * The state of the abbreviation, case ignored; null when unknown.
     */
    public static Uf fromSigla(String sigla) {
        for (Uf e : values()) {
            // No trimming is done: "sp" gives SP but " SP" gives null, and a null sigla gives null
            // because String.equalsIgnoreCase returns false for a null argument.
            if (e.descricao.equalsIgnoreCase(sigla)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Expects the sequential code, so fromCodigo(35) returns null rather than SP.
     */
    public static Uf fromCodigo(int codigo) {
        for (Uf e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
