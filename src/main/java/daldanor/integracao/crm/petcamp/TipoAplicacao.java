package daldanor.integracao.crm.petcamp;

/**
 * How a voucher's value is applied: as a percentage of the value or as an amount. The codigo is
 * the value of the tipo_aplicacao column.
 */
public enum TipoAplicacao {
	/**
	 * codigo is the stored tipo_aplicacao value: 0 for percentage, 1 for amount. Reordering the
	 * constants does not change it.
	 */
	PERCENTUAL(0, "PERCENTUAL"), VALOR(1, "VALOR");

	private int codigo;
	private String descricao;

	TipoAplicacao(int codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public int getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}
}
