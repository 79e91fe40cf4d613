package daldanor.dispositivos;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.entidades.DispositivoEntrada;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;

/**
 * Base for barcode readers; every input read goes to the shared EntradaDado tagged as LEITOR.
 */
public abstract class DaldanorLeitor implements Dispositivo {

  /**
   * Resolved once per instance when it is built, so PdvDaldanor must already be set up at that point.
   */
  private EntradaDado entradaDado = PdvDaldanor.get().getEntradaDado();
  protected boolean bloqueado;

  public abstract void bloqueiaLeitor();

  public abstract void desbloqueiaLeitor();

  /**
   * The entrada must not be null, because its length is taken for the log.
   */
  protected void processaEntrada(String entrada) {
    DaldanorLogger.logDebugger(TagPdv.DALDANOR_LEITOR, "Entrada " + entrada + " /" + entrada.length());
    EntradaDado.Dado dado = new EntradaDado.Dado();
    dado.dispositivo = DispositivoEntrada.LEITOR;
    dado.valor = entrada;
    entradaDado.insereDado(dado);
  }

  public boolean isBloqueado() {
    return bloqueado;
  }

}
