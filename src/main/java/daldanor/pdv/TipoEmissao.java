package daldanor.pdv;

/**
 * tpEmis of the NF(C)-e: 1 normal, 9 offline contingency of the NFC-e.
 */
public enum TipoEmissao {
	/**
	 * Only these two tpEmis values can be represented, kept as text.
	 */
	EMISSAO_NORMAL("1"),
	CONTINGENCIA_OFFLINE("9");

	private final String codigo;

	TipoEmissao(String codigo) {
		this.codigo = codigo;
	}

	public String getCodigo() {
		return codigo;
	}
}
