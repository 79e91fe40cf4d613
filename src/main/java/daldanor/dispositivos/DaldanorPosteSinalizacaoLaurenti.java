/*
 * Variant of the generic pole with its own lamp codes ("1", "2", "3") and a single "0" command
 * that turns everything off. Turning off any one lamp switches off all three and clears every
 * flag.
 */
package daldanor.dispositivos;

import daldanor.entidades.PdvDispositivo;

public class DaldanorPosteSinalizacaoLaurenti extends
    DaldanorPosteSinalizacaoGenerico {

  public DaldanorPosteSinalizacaoLaurenti(PdvDispositivo comunicacao) {
    super(comunicacao);
  }

  /**
   * Writes without checking the port, so callers must first confirm it is open.
   */
  private void doApagaTodos() {
    daldanorSerial.writeBytes("0".getBytes());
    verdeAceso = false;
    amareloAceso = false;
    vermelhoAceso = false;
  }

  @Override
  public void apagaTodos() {
    if (!daldanorSerial.isPortOpen()) {
      return;
    }
    doApagaTodos();

  }

  @Override
  public void acendeVerde() {
    if (daldanorSerial.isPortOpen() && !verdeAceso) {
      // Calls doApagaTodos directly because the port check has already been made. Example with
      // amber lit: "0" then "1" are sent, leaving only verdeAceso true.
      doApagaTodos();
      daldanorSerial.writeBytes("1".getBytes());
      verdeAceso = true;
    }
  }

  @Override
  public void apagaVerde() {
    // There is no per-lamp off code here, so this clears all three lamps, not only green.
    apagaTodos();
  }

  @Override
  public void acendeAmarelo() {
    if (daldanorSerial.isPortOpen() && !amareloAceso) {
      doApagaTodos();
      daldanorSerial.writeBytes("2".getBytes());
      amareloAceso = true;
    }
  }

  @Override
  public void apagaAmarelo() {
    apagaTodos();
  }

  @Override
  public void acendeVermelho() {
    if (daldanorSerial.isPortOpen() && !vermelhoAceso) {
      doApagaTodos();
      daldanorSerial.writeBytes("3".getBytes());
      vermelhoAceso = true;
    }
  }

  @Override
  public void apagaVermelho() {
    apagaTodos();
  }

}
