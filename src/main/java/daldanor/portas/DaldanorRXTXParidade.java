/*
 * Lists the serial parity settings. The codes 0 to 4 are passed to the serial port parameters as
 * they are, each with a Portuguese display label, and fromCodigo maps a stored code back to its
 * constant.
 */
package daldanor.portas;

import daldanor.common.persistance.EnumPersistente;

public enum DaldanorRXTXParidade implements EnumPersistente {

    PARITY_NONE(0, "Nenhuma(0)"),
    PARITY_ODD(1, "Impar(1)"),
    PARITY_EVEN(2, "Par(2)"),
    PARITY_MARK(3, "Positiva(3)"),
    PARITY_SPACE(4, "Negativa(4)");

    private int codigo;
    private String descricao;

    DaldanorRXTXParidade(int codigo, String descricao) {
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
     * Linear scan over the constants; a code outside 0 to 4 returns null.
     */
    public static DaldanorRXTXParidade fromCodigo(int codigo) {
        for (DaldanorRXTXParidade item : DaldanorRXTXParidade.values()) {
            if (item.codigo == codigo) {
                return item;
            }
        }
        return null;
    }

}
