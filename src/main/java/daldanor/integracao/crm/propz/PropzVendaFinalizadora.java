/*
 * One tender of the closed sale. It holds its position, the tender name, the bin and the amount
 * paid with it.
 */
package daldanor.integracao.crm.propz;

/**
 * Tender of a sale sent to Propz, numbered from 1.
 */
public class PropzVendaFinalizadora {
	private int id;
	private String finalizadora;
	private String bin;
	/**
	 * Amount paid with this tender.
	 */
	private double valor;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFinalizadora() {
		return finalizadora;
	}

	public void setFinalizadora(String finalizadora) {
		this.finalizadora = finalizadora;
	}

	public String getBin() {
		return bin;
	}

	public void setBin(String bin) {
		this.bin = bin;
	}

	public double getValor() {
		return valor;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

}
