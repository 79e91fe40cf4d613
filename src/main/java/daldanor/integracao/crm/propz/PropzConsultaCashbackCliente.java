/*
 * Filled from the reply of GET /cashback/{cpf}. On an error reply, valorDisponivel stays 0.
 */
package daldanor.integracao.crm.propz;

/**
 * Cashback balance available to the customer.
 */
public class PropzConsultaCashbackCliente extends PropzResponse {
	private double valorDisponivel;

	public double getValorDisponivel() {
		return valorDisponivel;
	}

	public void setValorDisponivel(double valorDisponivel) {
		this.valorDisponivel = valorDisponivel;
	}

}
