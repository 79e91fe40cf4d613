/*
 * Enum of the card-brand service kinds, debit, credit and voucher, each with its numeric code and
 * description returned through EnumPersistente.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum TipoServicoBandeira implements EnumPersistente {

    DEBITO(1, "Débito"),
    CREDITO(2, "Crédito"),
    VOUCHER(3, "Voucher");

    private int codigo;
    private String descricao;

    TipoServicoBandeira(int codigo, String descricao) {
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
     * Linear scan of values() for the first matching code; anything outside 1 to 3 yields null.
     */
    public static TipoServicoBandeira fromCodigo(int codigo) {
        for (TipoServicoBandeira e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
