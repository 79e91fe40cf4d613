package daldanor.pdv.workflow.vos;

/**
 * Baseado no JSON a aplicação de controle deve montar a imagem de memória do PDV para rodar o Work Flow.
 */
public class PacoteControle {

	/**
	 * Indica a loja a qual o PDV pertence.
	 */
	private int codigoLoja;
	
	/**
	 * Código do PDV. Deve ser exclusivo dentro da loja. 
	 */
	private int codigoPdv;

	/**
	 * Both codes are primitive ints; an unset code reads as zero, not null.
	 */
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
}
