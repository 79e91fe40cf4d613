package daldanor.pdv.workflow.vos;

import java.util.List;

/**
 * Snapshot of a sale with its identifiers, customer, operator, items and payment methods; lists
 * may be null when not sent.
 */
public class PacoteVenda {

	private int codigoLoja;
	
	private int codigoPdv;
	
	/**
	 * Número da venda. Distinto do número da NFC-e.
	 */
	private int numDoc;
	
	/**
	 * Número da venda de NFC-e
	 */
	private int numNF;
	
	/**
	 * Data/hora que foi iniciada. 
	 */
	private String dataHora;
	
	/**
	 * Informado no formato JSON
	 * <ul>
	 * <li>cpf. Informar Strings com zeros à esquerda</li>
	 * <li>cnpj. Igual cpf</li>
	 * <li>codigoEntidade. Código no banco de dados principal</li>
	 * </ul>
	 */
	private String codigoCliente;
	
	/**
	 * Código do operador caixa
	 */
	private int codigoOperador;
	
	private List<PacoteVendaItem> itens;
	
	private List<PacoteVendaFinaliz> finalizadoras;

	public int getCodigoLoja() {
		return codigoLoja;
	}

	public void setCodigoLoja(int codigoLoja) {
		this.codigoLoja = codigoLoja;
	}

	public int getCodigoPdv() {
		return codigoPdv;
	}

	public void setCodigoPdv(int codigoPdv) {
		this.codigoPdv = codigoPdv;
	}

	/**
	 * The sale number is kept apart from numNF, the NFC-e number; the two are not interchangeable.
	 */
	public int getNumDoc() {
		return numDoc;
	}

	public void setNumDoc(int numDoc) {
		this.numDoc = numDoc;
	}

	public int getNumNF() {
		return numNF;
	}

	public void setNumNF(int numNF) {
		this.numNF = numNF;
	}

	/**
	 * Kept as text; this class applies no date format.
	 */
	public String getDataHora() {
		return dataHora;
	}

	public void setDataHora(String dataHora) {
		this.dataHora = dataHora;
	}

	/**
	 * Holds JSON rather than a plain code: cpf or cnpj as strings keeping leading zeros, or
	 * codigoEntidade from the main database.
	 */
	public String getCodigoCliente() {
		return codigoCliente;
	}

	public void setCodigoCliente(String codigoCliente) {
		this.codigoCliente = codigoCliente;
	}

	public List<PacoteVendaItem> getItens() {
		return itens;
	}

	public void setItens(List<PacoteVendaItem> itens) {
		this.itens = itens;
	}

	public List<PacoteVendaFinaliz> getFinalizadoras() {
		return finalizadoras;
	}

	public void setFinalizadoras(List<PacoteVendaFinaliz> finalizadoras) {
		this.finalizadoras = finalizadoras;
	}

	public int getCodigoOperador() {
		return codigoOperador;
	}

	public void setCodigoOperador(int codigoOperador) {
		this.codigoOperador = codigoOperador;
	}
}
