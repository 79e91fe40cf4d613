/*
 * Shipay-backed TEF service that counts as started from construction, so verificaTefIniciado
 * accepts it, and closes a dialog only when it is a QR code dialog.
 */
package daldanor.tef;

import daldanor.entidades.servicos.ConfigServico;
import daldanor.tef.shipay.DaldanorTefShipay;
import daldanor.tela.DlgBase;
import daldanor.tela.swing.componentes.SwingDialogoQrCode;

public class DaldanorTefShipayImpl extends DaldanorTefShipay {

    public DaldanorTefShipayImpl(ConfigServico config) {
        super(config);
        this.iniciadoSucesso = true;
    }

    @Override
    protected void fechaDialogo(DlgBase dialogo) {
        if (dialogo instanceof SwingDialogoQrCode) {
            ((SwingDialogoQrCode) dialogo).fechar();
        }
    }
}
