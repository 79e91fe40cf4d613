/*
 * Sale header shared by the offer query and the sale sending. PropzVendaConsulta and
 * PropzVendaEnvio extend it with their items and, for the sending, the net value, promotions and
 * tenders.
 */
package daldanor.integracao.crm.propz;

/**
 * Identification and gross total of a sale, common to the offer query and the sale sending.
 */
public class PropzVenda {
	/**
	 * Numeric identifier of the sale within the store.
	 */
	private int id;
	private String numeroPdv;
	private String codigoLoja;
	private String data;
	private String codigoOperador;
	/**
	 * The sale total before discounts. PropzVendaEnvio adds the net total next to it.
	 */
	private double valorBruto;
	/**
	 * Kept as an int, so it is serialized as a number rather than a boolean. Each item carries its
	 * own field with the same name.
	 */
	private int bloquearDesconto;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNumeroPdv() {
		return numeroPdv;
	}

	public void setNumeroPdv(String numeroPdv) {
		this.numeroPdv = numeroPdv;
	}

	public String getCodigoLoja() {
		return codigoLoja;
	}

	public void setCodigoLoja(String codigoLoja) {
		this.codigoLoja = codigoLoja;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getCodigoOperador() {
		return codigoOperador;
	}

	public void setCodigoOperador(String codigoOperador) {
		this.codigoOperador = codigoOperador;
	}

	public double getValorBruto() {
		return valorBruto;
	}

	public void setValorBruto(double valorBruto) {
		this.valorBruto = valorBruto;
	}

	public int getBloquearDesconto() {
		return bloquearDesconto;
	}

	public void setBloquearDesconto(int bloquearDesconto) {
		this.bloquearDesconto = bloquearDesconto;
	}

}
