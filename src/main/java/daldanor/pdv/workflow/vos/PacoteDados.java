/*
 * Carries the data passed along with a requested action: the value typed in as text, the sale
 * being worked on, and one payment entry, each held only through getters and setters.
 */
package daldanor.pdv.workflow.vos;

public class PacoteDados {

	/**
	 * Kept as a plain String, so nothing here parses or validates it.
	 */
	private String valorInformado;
	
	private PacoteVenda venda;
	
	/**
	 * Contém os dados de uma cobrança, isto é, está baseado na finalizadora.
	 */
	private PacoteVendaFinaliz finalizadora;

	public String getValorInformado() {
		return valorInformado;
	}

	public void setValorInformado(String valorInformado) {
		this.valorInformado = valorInformado;
	}

	public PacoteVenda getVenda() {
		return venda;
	}

	public void setVenda(PacoteVenda venda) {
		this.venda = venda;
	}

	public PacoteVendaFinaliz getFinalizadora() {
		return finalizadora;
	}

	public void setFinalizadora(PacoteVendaFinaliz finalizadora) {
		this.finalizadora = finalizadora;
	}
}
