/*
 * Abstract dialog that shows a titled message of one TipoMensagem kind.
 */
package daldanor.tela;

public abstract class DlgMensagem extends DlgBase {
    public abstract void mostrar(TipoMensagem tipoMensagem, String titulo, String mensagem);
}
