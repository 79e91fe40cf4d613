package daldanor.tela;

/**
 * Exibe o QR code de um pagamento (imagem já gerada).
 */
public abstract class DlgQrCode extends DlgBase {
    /**
     * Set by mostrar in the Swing dialog; getQrCode returns this same array, not a copy.
     */
    protected byte[] qrCode;

    /**
     * Mostra o QR code também no monitor do cliente, quando ele o lista.
     */
    public abstract void criaDialogoCliente(String titulo, byte[] qrCode);

    public abstract void mostrar(String titulo, byte[] qrCode);

    public byte[] getQrCode() {
        return qrCode;
    }
}
