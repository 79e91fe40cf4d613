/*
 * Lists the selectable serial baud rates. Each code is the rate in bits per second, passed as is
 * to the serial port parameters, and the description is the same number as text for display.
 * fromCodigo turns a stored rate back into its constant.
 */
package daldanor.portas;

import daldanor.common.persistance.EnumPersistente;

public enum DaldanorRXTXVelocidade implements EnumPersistente {

    V50(50, "50"),
    V75(75, "75"),
    V110(110, "110"),
    V134(134, "134"),
    V150(150, "150"),
    V200(200, "200"),
    V300(300, "300"),
    V600(600, "600"),
    V1200(1200, "1200"),
    V1800(1800, "1800"),
    V2400(2400, "2400"),
    V4800(4800, "4800"),
    V9600(9600, "9600"),
    V19200(19200, "19200"),
    V28800(28800, "28800"),
    V38400(38400, "38400"),
    V57600(57600, "57600"),
    V76800(76800, "76800"),
    V115200(115200, "115200"),
    V230400(230400, "230400"),
    V460800(460800, "460800"),
    V576000(576000, "576000"),
    V921600(921600, "921600");

    private int codigo;
    private String descricao;

    DaldanorRXTXVelocidade(int codigo, String descricao) {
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
     * Exact match on the rate: 9600 yields V9600, while a rate not listed, such as 14400, yields
     * null, which the caller must handle before opening a port.
     */
    public static DaldanorRXTXVelocidade fromCodigo(int codigo) {
        for (DaldanorRXTXVelocidade item : DaldanorRXTXVelocidade.values()) {
            if (item.codigo == codigo) {
                return item;
            }
        }
        return null;
    }

}
