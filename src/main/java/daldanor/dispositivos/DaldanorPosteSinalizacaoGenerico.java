/*
 * Controls a signal pole over a port opened in the constructor, sending one single-character
 * command for each lamp on or off. Every method does nothing when the port is closed. Lighting a
 * lamp first switches all three off, so the flags allow at most one lit lamp.
 */
package daldanor.dispositivos;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.log.DaldanorLogger;
import daldanor.entidades.PdvDispositivo;
import daldanor.pdv.PdvFabrica;
import daldanor.portas.DaldanorPort;

public class DaldanorPosteSinalizacaoGenerico extends DaldanorPosteSinalizacao {

  protected DaldanorPort daldanorSerial;

  public DaldanorPosteSinalizacaoGenerico(PdvDispositivo comunicacao) {
    daldanorSerial = PdvFabrica.getInstance().criaPorta(comunicacao);
    try {
      daldanorSerial.openPort();
      daldanorSerial.setWaitingRead(true);
    } catch (Exception e) {
      DaldanorLogger.error(e);
      // A failure to open the port aborts construction with an EnvironmentException that wraps the
      // cause.
      throw new EnvironmentException(e);
    }
  }

  @Override
  public void close() {
    if (!daldanorSerial.isPortOpen()) {
      return;
    }
    daldanorSerial.closePort();
  }

  @Override
  public void acendeVerde() {
    // Skips the write when green is already lit. Example with red lit: apagaTodos sends "2", "4"
    // and "6", then "1" follows, leaving only verdeAceso true.
    if (daldanorSerial.isPortOpen() && !verdeAceso) {
      apagaTodos();
      daldanorSerial.writeBytes("1".getBytes());
      verdeAceso = true;
    }
  }

  @Override
  public void apagaVerde() {
    // Sends the off command even if the flag already shows the lamp as off.
    if (!daldanorSerial.isPortOpen()) {
      return;
    }
    daldanorSerial.writeBytes("2".getBytes());
    verdeAceso = false;
  }

  @Override
  public void acendeAmarelo() {
    if (daldanorSerial.isPortOpen() && !amareloAceso) {
      apagaTodos();
      daldanorSerial.writeBytes("3".getBytes());
      amareloAceso = true;
    }
  }

  @Override
  public void apagaAmarelo() {
    if (!daldanorSerial.isPortOpen()) {
      return;
    }
    daldanorSerial.writeBytes("4".getBytes());
    amareloAceso = false;
  }

  @Override
  public void acendeVermelho() {
    if (daldanorSerial.isPortOpen() && !vermelhoAceso) {
      apagaTodos();
      daldanorSerial.writeBytes("5".getBytes());
      vermelhoAceso = true;
    }
  }

  @Override
  public void apagaVermelho() {
    if (!daldanorSerial.isPortOpen()) {
      return;
    }
    daldanorSerial.writeBytes("6".getBytes());
    vermelhoAceso = false;
  }

}
