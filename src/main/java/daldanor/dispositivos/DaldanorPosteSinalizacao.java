/*
 * Abstract signal pole that tracks which of three lamps is lit. Its default apagaTodos calls the
 * green, amber and red off methods in that order.
 */
package daldanor.dispositivos;

public abstract class DaldanorPosteSinalizacao implements Dispositivo {

  protected boolean verdeAceso;
  protected boolean amareloAceso;
  protected boolean vermelhoAceso;

  public abstract void acendeVerde();

  public abstract void apagaVerde();

  public abstract void acendeAmarelo();

  public abstract void apagaAmarelo();

  public abstract void acendeVermelho();

  public abstract void apagaVermelho();

  public void apagaTodos() {
    apagaVerde();
    apagaAmarelo();
    apagaVermelho();
  }

}
