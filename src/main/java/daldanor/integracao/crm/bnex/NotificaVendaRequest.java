/*
 * JAXB body for setNotificaVenda: the sale header, its item, payment and voucher lists, and the
 * inherited Hash, in one namespaced root element.
 */
package daldanor.integracao.crm.bnex;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "setNotificaVenda", namespace = "http://ws.integrador.gs.com.br/")
@XmlAccessorType(XmlAccessType.FIELD)
public class NotificaVendaRequest extends IRequest {
	@XmlElement(name = "Venda")
	private WsVenda venda;
	/**
	 * Each list entry becomes a repeated lVenda element; an empty or null list writes none.
	 */
	@XmlElement(name = "lVenda")
	private List<WsItemVenda> itens;
	@XmlElement(name = "lPagamento")
	private List<WsPagamento> pagtos;
	/**
	 * Vouchers map to lUtilizacaoVoucher, one element per entry.
	 */
	@XmlElement(name = "lUtilizacaoVoucher")
	private List<WsUtilizacaoVoucher> vouchers;

	public void setVenda(WsVenda venda) {
		this.venda = venda;
	}

	public void setItens(List<WsItemVenda> itens) {
		this.itens = itens;
	}

	public void setPagtos(List<WsPagamento> pagtos) {
		this.pagtos = pagtos;
	}

	public void setVouchers(List<WsUtilizacaoVoucher> vouchers) {
		this.vouchers = vouchers;
	}
}
