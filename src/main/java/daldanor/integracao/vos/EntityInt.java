/*
 * Holds one integration-order number, nsu, as a primitive long that reads 0 until set.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;

public class EntityInt {

    @Schema(description = "Identificador de ordem de integração", title = "N(19)", example = "2", minimum = "1")
    private long nsu;

    public long getNsu() {
        return nsu;
    }

    public void setNsu(long nsu) {
        this.nsu = nsu;
    }
}
