package daldanor.pdv;

/**
 * Model code of the fiscal document: 59 for the CF-e of the SAT, 65 for the NFC-e.
 */
public enum ModeloDocSatNfce {
	/**
	 * Codes are kept as text, in the form the document carries them.
	 */
	MODELO_SAT("59"),
	MODELO_NFCE("65");

	private final String codigo;

	ModeloDocSatNfce(String codigo) {
		this.codigo = codigo;
	}

	public String getCodigo() {
		return codigo;
	}
}
