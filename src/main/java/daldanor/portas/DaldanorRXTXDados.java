/*
 * Lists the data-bit settings for a serial line. Each code is the bit count handed to the serial
 * port parameters, with a Portuguese display label, and fromCodigo maps a stored code back to its
 * constant.
 */
package daldanor.portas;

import daldanor.common.persistance.EnumPersistente;

public enum DaldanorRXTXDados implements EnumPersistente {

    DATABITS5(5, "Cinco(5)"),
    DATABITS6(6, "Seis(6)"),
    DATABITS7(7, "Sete(7)"),
    DATABITS8(8, "Oito(8)");

    private int codigo;
    private String descricao;

    DaldanorRXTXDados(int codigo, String descricao) {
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
     * Linear scan over the constants; an unknown code such as 9 returns null.
     */
    public static DaldanorRXTXDados fromCodigo(int codigo) {
        for (DaldanorRXTXDados item : DaldanorRXTXDados.values()) {
            if (item.codigo == codigo) {
                return item;
            }
        }
        return null;
    }

}
