/*
 * Result payload inside each response's return element, read through getters after unmarshalling.
 * Scalars, three lists and one nested WsCliente bind to explicitly named lower-case or l-prefixed
 * elements.
 */
package daldanor.integracao.crm.bnex;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsRetorno {

  /**
   * codigoPreco and codigoRetorno are primitive int, so a reply missing either reads as 0, the
   * same as a 0 actually sent.
   */
  @XmlElement(name = "codigopreco")
  protected int codigoPreco;
  @XmlElement(name = "codigoretorno")
  protected int codigoRetorno;
  @XmlElement(name = "informacaocliente")
  protected String informacaoCliente;
  @XmlElement(name = "msgretorno")
  protected String msgRetorno;
  /**
   * Double, so a missing element gives 0.0, and decimal balances carry binary rounding.
   */
  @XmlElement(name = "saldocliente")
  protected double saldoCliente;
  /**
   * Integer, so situacaoCadastro is null when absent, unlike the int codes above.
   */
  @XmlElement(name = "situacaocadastro")
  protected Integer situacaoCadastro;
  /**
   * Lists can stay null when the reply has no matching repeated element; check before iterating.
   */
  @XmlElement(name = "lCodigoTagCliente")
  protected List<WsCodigoTagCliente> codigosTagsClientes;
  @XmlElement(name = "lPremio")
  protected List<WsPremio> premios;
  @XmlElement(name = "lVoucher")
  protected List<WsVoucher> vouchers;
  @XmlElement(name = "cliente")
  protected WsCliente cliente;

  public int getCodigoPreco() {
    return this.codigoPreco;
  }

  public int getCodigoRetorno() {
    return this.codigoRetorno;
  }

  public String getInformacaoCliente() {
    return this.informacaoCliente;
  }

  public String getMsgRetorno() {
    return this.msgRetorno;
  }

  public double getSaldoCliente() {
    return this.saldoCliente;
  }

  public Integer getSituacaoCadastro() {
    return this.situacaoCadastro;
  }

  public List<WsCodigoTagCliente> getCodigosTagsClientes() {
    return this.codigosTagsClientes;
  }

  public List<WsPremio> getPremios() {
    return this.premios;
  }

  public List<WsVoucher> getVouchers() {
    return this.vouchers;
  }

  public WsCliente getCliente() {
    return this.cliente;
  }
}
