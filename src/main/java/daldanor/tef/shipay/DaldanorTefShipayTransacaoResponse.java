/*
 * Order answer read by Gson: the order id, status, wallet and the copy-and-paste text. Error code
 * and message come from DaldanorTefShipayResponse.
 */
package daldanor.tef.shipay;

import com.google.gson.annotations.SerializedName;

/**
 * An order: its id, status and the PIX copy-and-paste code to show as a QR code.
 */
public class DaldanorTefShipayTransacaoResponse extends DaldanorTefShipayResponse {

	@SerializedName("order_id")
	private String identificadorShipay;

	/**
	 * Gson reads a status string not listed in DaldanorTefShipayStatus as null, so callers must
	 * check for null before using it.
	 */
	@SerializedName("status")
	private DaldanorTefShipayStatus status;

	@SerializedName("qr_code_text")
	private String qrCodeCopyPaste;

	@SerializedName("wallet")
	private DaldanorTefShipayTipoCarteira tipoCarteira;

	@SerializedName("pix_psp")
	private String pixPsp;

	@SerializedName("wallet_payment_id")
	private String idCarteiraDigital;

	public String getIdentificadorShipay() {
		return identificadorShipay;
	}

	public DaldanorTefShipayStatus getStatus() {
		return status;
	}

	public String getQrCodeCopyPaste() {
		return qrCodeCopyPaste;
	}

	public DaldanorTefShipayTipoCarteira getTipoCarteira() {
		return tipoCarteira;
	}

	public String getPixPsp() {
		return pixPsp;
	}

	public String getIdCarteiraDigital() {
		return idCarteiraDigital;
	}
}
