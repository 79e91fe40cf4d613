package daldanor.tela;

import daldanor.dispositivos.Display;
import daldanor.entidades.TipoDado;

/**
 * Pede um dado. O valor digitado chega pelo display próprio dos diálogos (registrado como
 * dispositivo quando o caixa não tem display no teclado), que o diálogo exibe.
 */
public abstract class DlgEntradaDado extends DlgBase {
    /**
     * Static and shared by every entry dialog; when null, the typed value is not shown.
     */
    public static Display display;

    public abstract void mostrar(String titulo, TipoDado tipoDado);
}
