/*
 * Abstract pinpad keeping its PdvDispositivo configuration and an optional Utils.Supplier set
 * through setExecute. Subclasses implement opening, closing, text output and QR code display.
 */
package daldanor.dispositivos;

import daldanor.common.utils.Utils;
import daldanor.entidades.PdvDispositivo;

public abstract class DaldanorPinpad implements Dispositivo {

  protected PdvDispositivo pdvDispositivo;
  protected Utils.Supplier<?> execute;

  public abstract boolean iniciaPinpad();

  public abstract void fechaPinpad();

  public abstract void exibirQrcode(double valor, String qrcode);

  public abstract void escreverPinpad(String texto);

  public DaldanorPinpad(PdvDispositivo pdvDispositivo) {
    this.pdvDispositivo = pdvDispositivo;
  }

  public void setExecute(Utils.Supplier<?> execute) {
    this.execute = execute;
  }
}
