/*
 * Runs a scale over a serial port. The constructor opens a port made by PdvFabrica and registers a
 * callback that parses each reply into pesoAtual. It also sets the read command and framing, which
 * subclasses may override. Reading is switched on and off through aguardandoPeso, which is
 * mirrored to the port's waiting flag.
 */
package daldanor.dispositivos;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.utils.MathUtil;
import daldanor.entidades.PdvDispositivo;
import daldanor.pdv.PdvFabrica;
import daldanor.portas.DaldanorPort;

public class DaldanorBalancaImpl extends DaldanorBalanca {

    public DaldanorBalancaImpl(PdvDispositivo comunicacao, boolean controlePeso) {
        // Any setup failure is only logged, so the object still exists even if the port did not
        // open.
        try {
            controlePesoVenda = controlePeso;
            daldanorSerial = PdvFabrica.getInstance().criaPorta(comunicacao);
            // Bytes that arrive while no weight is awaited are dropped.
            daldanorSerial.setReadBytes((value) -> {
                if (!aguardandoPeso) {
                    return;
                }
                validaPeso(value);
            });
            daldanorSerial.setReadCommand(getReadCommand());
            daldanorSerial.setReadProtocol(getReadProtocol());
            daldanorSerial.setRecoverDispError(true);
            daldanorSerial.openPort();
        } catch (Exception e) {
            DaldanorLogger.log("ENVIRONMENT_EXCEPTION", "Erro na inicialização do dispositivo " + comunicacao.getTipo().getDescricao(), e);
        }
    }

    protected byte[] getReadCommand() {
        return new byte[] { 0x05 };
    }

    protected DaldanorPort.ReadProtocol getReadProtocol() {
        return DaldanorPort.ReadProtocol.STX_ETX;
    }

    @Override
    protected void doDesativaLeitura() {
        aguardandoPeso = false;
        daldanorSerial.setWaitingRead(aguardandoPeso);
        pesoAtual = 0;
    }

    @Override
    protected void doAtivaLeitura() {
        pesoAtual = 0;
        aguardandoPeso = true;
        daldanorSerial.setWaitingRead(aguardandoPeso);
    }

    /**
     * A leading 'S' gives +infinity. Text with '.' or ',' is parsed as a decimal, with the comma
     * swapped for a dot. Otherwise the value is taken as grams, so "01250" becomes 1250 / 1000 =
     * 1.25. Empty or unparseable text throws and yields 0, or MIN_VALUE when
     * ignoraZeroInstabilidade is set. A null reply gives NaN.
     */
    protected void validaPeso(byte[] peso) {
        double pesoAnterior = pesoAtual;
        if (peso != null) {
            String pesoS = new String(peso);
            DaldanorLogger.logDebugger(TagPdv.BALANCA, "Valor retornado da balança: " + pesoS);
            try {
                retornouBalanca = true;
                if (pesoS.charAt(0) == 'S') {
                    pesoAtual = Double.POSITIVE_INFINITY;
                } else if (pesoS.indexOf('.') != -1) {
                    pesoAtual = Double.parseDouble(pesoS);
                } else if (pesoS.indexOf(',') != -1) {
                    pesoS = pesoS.replace(',', '.');
                    pesoAtual = Double.parseDouble(pesoS);
                } else {
                    pesoAtual = MathUtil.round3(Double.parseDouble(pesoS) / 1000.0);
                }
            } catch (Exception e) {
                if (!ignoraZeroInstabilidade) {
                    pesoAtual = 0;
                } else {
                    pesoAtual = Double.MIN_VALUE;
                }
            }
        } else {
            pesoAtual = Double.NaN;
        }

        // The display is refreshed only when the weight changed and the sale is not controlling
        // the weight. NaN never equals NaN, so each null reply refreshes it.
        if (!controlePesoVenda && pesoAnterior != pesoAtual) {
            super.atualizaDados();
        }
    }

    @Override
    public void close() {
        daldanorSerial.closePort();
    }
}
