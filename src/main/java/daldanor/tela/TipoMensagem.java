/*
 * Severity that DlgMensagem.mostrar takes for the message it shows.
 */
package daldanor.tela;

public enum TipoMensagem {
    AVISO, ALERTA, ERRO
}
