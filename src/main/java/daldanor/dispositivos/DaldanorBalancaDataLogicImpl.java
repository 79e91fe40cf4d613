/*
 * Scale variant that asks for the weight by sending "W" and reads replies with the ENTER read
 * protocol, instead of the inherited 0x05 command and STX_ETX framing.
 */
package daldanor.dispositivos;

import daldanor.entidades.PdvDispositivo;
import daldanor.portas.DaldanorPort;

public class DaldanorBalancaDataLogicImpl extends DaldanorBalancaImpl {

    public DaldanorBalancaDataLogicImpl(PdvDispositivo comunicacao, boolean controlePeso) {
        super(comunicacao, controlePeso);
    }

    @Override
    protected byte[] getReadCommand() {
        return "W".getBytes();
    }

    @Override
    protected DaldanorPort.ReadProtocol getReadProtocol() {
        return DaldanorPort.ReadProtocol.ENTER;
    }

}
