/*
 * Scale variant that keeps the inherited 0x05 read command and STX_ETX framing unchanged.
 */
package daldanor.dispositivos;

import daldanor.entidades.PdvDispositivo;

public class DaldanorBalancaToledoImp extends DaldanorBalancaImpl {

    public DaldanorBalancaToledoImp(PdvDispositivo comunicacao, boolean controlePeso) {
        super(comunicacao, controlePeso);
    }

}
