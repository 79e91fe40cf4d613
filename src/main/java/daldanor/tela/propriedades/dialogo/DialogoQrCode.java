/*
 * Holds the QR code dialog settings read from the layout: the image size and the monitor. It keeps
 * one shared instance, which inicializa replaces as a whole.
 */
package daldanor.tela.propriedades.dialogo;

import daldanor.tela.propriedades.TipoPropriedades;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Propriedades do diálogo de QR code (bloco "dialogo_qrcode" do leiaute): tamanho da imagem em
 * pixels e monitor em que aparece (1 = operador).
 */
public class DialogoQrCode {
    private static DialogoQrCode instance = new DialogoQrCode(null);

    private int imagemTamanho = 300;
    private int monitor = 1;

    private DialogoQrCode(JsonObject propriedades) {
        if (propriedades != null) {
            JsonElement tamanho = propriedades.get(TipoPropriedades.IMAGEM_TAMANHO.toString());
            // A missing key or a JSON null keeps the default. For example, {"monitor":2} keeps the
            // 300-pixel image and sets monitor 2.
            if (tamanho != null && !tamanho.isJsonNull()) imagemTamanho = tamanho.getAsInt();
            JsonElement mon = propriedades.get(TipoPropriedades.MONITOR.toString());
            if (mon != null && !mon.isJsonNull()) monitor = mon.getAsInt();
        }
    }

    public static DialogoQrCode getInstance() {
        return instance;
    }

    public static void inicializa(JsonObject propriedades) {
        // Null goes back to the defaults of 300 and 1.
        instance = new DialogoQrCode(propriedades);
    }

    public int getImagemTamanho() {
        return imagemTamanho;
    }

    public int getMonitor() {
        return monitor;
    }
}
