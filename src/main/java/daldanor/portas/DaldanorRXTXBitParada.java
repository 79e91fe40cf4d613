package daldanor.portas;

import daldanor.common.persistance.EnumPersistente;

/**
 * Serial stop bits per frame. The codigo is the value passed to the serial port (1, 2, and 3 for
 * one and a half).
 */
public enum DaldanorRXTXBitParada implements EnumPersistente {

    STOPBITS1(1, "Um(1)"),
    STOPBITS2(2, "Dois(2)"),
    /**
     * Here 3 is a code, not a count. Convert using codigo, never the ordinal; STOPBITS1 has
     * ordinal 0 but codigo 1.
     */
    STOPBITS1_5(3, "Um e meio(1,5)");

    private int codigo;
    private String descricao;

    DaldanorRXTXBitParada(int codigo, String descricao) {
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
     * Returns null when no constant has the given codigo.
     */
    public static DaldanorRXTXBitParada fromCodigo(int codigo) {
        // An unknown code, for example 0, gives null, so callers handle that case.
        for (DaldanorRXTXBitParada item : DaldanorRXTXBitParada.values()) {
            if (item.codigo == codigo) {
                return item;
            }
        }
        return null;
    }

}
