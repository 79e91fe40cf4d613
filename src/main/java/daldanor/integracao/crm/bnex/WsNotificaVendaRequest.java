/*
 * Request root setNotificaVenda bundling one WsVenda header with lists of items, payments and
 * voucher uses, plus the inherited Hash. Each list entry is written as its own repeated element
 * with no wrapper element, and a null list writes nothing. The setters keep the given list
 * references, so changes made to a list after setting still reach the output.
 */
package daldanor.integracao.crm.bnex;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "setNotificaVenda", namespace = "http://ws.integrador.gs.com.br/")
@XmlAccessorType(XmlAccessType.FIELD)
public class WsNotificaVendaRequest extends WsRequest {
  @XmlElement(name = "Venda")
  private WsVenda venda;
  /**
   * The itens field goes out as repeated lVenda elements.
   */
  @XmlElement(name = "lVenda")
  private List<WsItemVenda> itens;
  @XmlElement(name = "lPagamento")
  private List<WsPagamento> pagtos;
  @XmlElement(name = "lUtilizacaoVoucher")
  private List<WsUtilizacaoVoucher> vouchers;

  public void setVenda(final WsVenda venda) {
    this.venda = venda;
  }

  public void setItens(final List<WsItemVenda> itens) {
    this.itens = itens;
  }

  public void setPagtos(final List<WsPagamento> pagtos) {
    this.pagtos = pagtos;
  }

  public void setVouchers(final List<WsUtilizacaoVoucher> vouchers) {
    this.vouchers = vouchers;
  }
}
