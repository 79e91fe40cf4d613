package daldanor.integracao.voltesempre.entitdade;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the credit block: message for the operator, the block code (empty when nothing was blocked) and the discounts per product.
 */
public class VolteSempreCreditoResponse {
	private String mensagem;
	/**
	 * Empty or null means nothing was blocked, so there is nothing to consume or release.
	 */
	private String codigoBloqueio;
	/**
	 * Starts empty, so the failure reply built in VolteSempreService has no discounts rather than
	 * a null list.
	 */
	private List<MercadoriaDescontoResponse> mercadorias = new ArrayList<>();

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public String getCodigoBloqueio() {
		return codigoBloqueio;
	}

	public void setCodigoBloqueio(String codigoBloqueio) {
		this.codigoBloqueio = codigoBloqueio;
	}

	public List<MercadoriaDescontoResponse> getMercadorias() {
		return mercadorias;
	}

	public void setMercadorias(List<MercadoriaDescontoResponse> mercadorias) {
		this.mercadorias = mercadorias;
	}

}
