package daldanor.nf;

/**
 * QR code addresses of the NFC-e of one state, for production and homologação.
 */
public class NFCeUrlQrCode {

	/**
	 * Set once in the constructor; either address may be null when the state has none for that
	 * environment.
	 */
	private final String urlQRCodeProducao;
	private final String urlQRCodeHomolagacao;

	public NFCeUrlQrCode(String urlQRCodeProducao, String urlQRCodeHomolagacao) {
		this.urlQRCodeProducao = urlQRCodeProducao;
		this.urlQRCodeHomolagacao = urlQRCodeHomolagacao;
	}

	public String getUrlQRCodeProducao() {
		return urlQRCodeProducao;
	}

	public String getUrlQRCodeHomolagacao() {
		return urlQRCodeHomolagacao;
	}
}
