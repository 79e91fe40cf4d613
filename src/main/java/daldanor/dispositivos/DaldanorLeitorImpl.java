/*
 * Drives a reader on a port built by PdvFabrica, whose lines ending in ENTER are trimmed and
 * passed to processaEntrada. Blocking closes the port, and unblocking reopens it. When the device
 * has on/off control, "E" and "D" are sent to switch it.
 */
package daldanor.dispositivos;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.log.DaldanorLogger;
import daldanor.entidades.PdvDispositivo;
import daldanor.pdv.PdvFabrica;
import daldanor.portas.DaldanorPort;

public class DaldanorLeitorImpl extends DaldanorLeitor {

  private DaldanorPort daldanorSerial;
  private boolean temControleLigaDesliga;

  public DaldanorLeitorImpl(PdvDispositivo comunicacao) {
    temControleLigaDesliga = comunicacao.isCtrlOnOff();
    daldanorSerial = PdvFabrica.getInstance().criaPorta(comunicacao);
    // Input that arrives while bloqueado is true is dropped rather than queued. The bytes are
    // decoded with the platform default charset before trimming.
    daldanorSerial.setReadBytes((value) -> {
      if (!bloqueado) {
        String codigoBarras = new String(value);
        processaEntrada(codigoBarras.trim());
      }
    });
    daldanorSerial.setReadProtocol(DaldanorPort.ReadProtocol.ENTER);
    // The callback and the ENTER framing are set before the port is opened. If opening fails, the
    // constructor throws and no reader is built.
    iniciaComunicacao();
    if (temControleLigaDesliga) {
      daldanorSerial.writeBytes("E".getBytes());
    }
  }

  /**
   * Any failure is logged, then rethrown as EnvironmentException with a fixed message, which hides
   * the original type.
   */
  private void iniciaComunicacao() {
    try {
      daldanorSerial.openPort();
      daldanorSerial.setWaitingRead(true);
    } catch (Exception e) {
      DaldanorLogger.error(e);
      throw new EnvironmentException("Configurações de dispositivo incorretas");
    }
  }

  @Override
  public void bloqueiaLeitor() {
    // Repeated calls while already blocked do nothing. The "D" command is written before close(),
    // while the port is still open.
    if (!bloqueado) {
      bloqueado = true;
      if (temControleLigaDesliga) {
        daldanorSerial.writeBytes("D".getBytes());
      }
      close();
    }
  }

  @Override
  public void desbloqueiaLeitor() {
    if (bloqueado) {
      bloqueado = false;
      if (!daldanorSerial.isPortOpen()) {
        // This openPort call is outside any try/catch, so its exceptions reach the caller.
        daldanorSerial.openPort();
      }
      if (temControleLigaDesliga) {
        daldanorSerial.writeBytes("E".getBytes());
      }
    }
  }

  @Override
  public void close() {
    daldanorSerial.closePort();
  }

}
