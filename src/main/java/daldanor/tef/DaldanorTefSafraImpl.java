/*
 * Safra TEF binding that marks itself started at construction, names its request file "safra", has
 * an empty connection test and closes only QR code dialogs.
 */
package daldanor.tef;

import daldanor.entidades.servicos.ConfigServico;
import daldanor.tef.safra.DaldanorTefSafra;
import daldanor.tela.DlgBase;
import daldanor.tela.swing.componentes.SwingDialogoQrCode;

public class DaldanorTefSafraImpl extends DaldanorTefSafra {

    public DaldanorTefSafraImpl(ConfigServico config) {
        super(config);

        iniciadoSucesso = true;
    }

    @Override
    protected String nomeFileRequest() {
        return "safra";
    }

    @Override
    public void testaConexao() {
    }

    @Override
    protected void fechaDialogo(DlgBase dialogo) {
        // Dialogs of any other type are left open.
        if (dialogo instanceof SwingDialogoQrCode) {
            ((SwingDialogoQrCode) dialogo).fechar();
        }
    }

}
