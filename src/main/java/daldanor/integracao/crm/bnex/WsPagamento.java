/*
 * Payment entry sent in the lPagamento list. Most field names differ from the element names they
 * bind to, so the annotation decides the wire name.
 */
package daldanor.integracao.crm.bnex;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsPagamento {
  @XmlElement(name = "codigoformapagamento")
  protected Integer codigoFormaPagamento;
  /**
   * tefNsu is written as nsu.
   */
  @XmlElement(name = "nsu")
  protected String tefNsu;
  /**
   * Primitive double written as valor, so it is always emitted, as 0.0 when never set, and binary
   * rounding applies: 0.1 + 0.2 gives 0.30000000000000004.
   */
  @XmlElement(name = "valor")
  protected double valorLiquido;
  /**
   * String bound to valorbin, so its text is sent as given, with no numeric formatting.
   */
  @XmlElement(name = "valorbin")
  protected String valorBin;

  public Integer getCodigoFormaPagamento() {
    return this.codigoFormaPagamento;
  }

  public void setCodigoFormaPagamento(final Integer codigoFormaPagamento) {
    this.codigoFormaPagamento = codigoFormaPagamento;
  }

  public String getTefNsu() {
    return this.tefNsu;
  }

  public void setTefNsu(final String tefNsu) {
    this.tefNsu = tefNsu;
  }

  public double getValorLiquido() {
    return this.valorLiquido;
  }

  public void setValorLiquido(final double valorLiquido) {
    this.valorLiquido = valorLiquido;
  }

  public String getValorBin() {
    return this.valorBin;
  }

  public void setValorBin(final String valorBin) {
    this.valorBin = valorBin;
  }
}
