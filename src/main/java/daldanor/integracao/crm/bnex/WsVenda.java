/*
 * Sale header sent as the Venda element of WsNotificaVendaRequest. Most fields carry Java names
 * that differ from the lower-case XML elements they map to, so the annotation, not the field name,
 * decides the wire name. No propOrder is given, so element order is left to the JAXB runtime.
 */
package daldanor.integracao.crm.bnex;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsVenda {
  @XmlElement(name = "codigosat")
  protected String codigoSat;
  protected String cpf;
  /**
   * Written as datahora in xsd:dateTime form from the calendar, including any timezone set on it.
   */
  @XmlElement(name = "datahora")
  @XmlSchemaType(name = "dateTime")
  protected XMLGregorianCalendar dataHora;
  /**
   * Primitive long written as loja; it is always emitted, as 0 when never set.
   */
  @XmlElement(name = "loja")
  protected long codigoLoja;
  /**
   * Long, so leaving numeroCupom null drops the numerocupom element entirely.
   */
  @XmlElement(name = "numerocupom")
  protected Long numeroCupom;
  /**
   * nomeOperador goes out as operador, just as codigoPdv goes out as pdv.
   */
  @XmlElement(name = "operador")
  protected String nomeOperador;
  @XmlElement(name = "origemvenda")
  protected String origemVenda;
  @XmlElement(name = "pdv")
  protected String codigoPdv;
  /**
   * valorTotalLiquido is written as valor and valorDesconto as valordesconto; the two are
   * independent BigDecimals that this class never reconciles.
   */
  @XmlElement(name = "valor")
  protected BigDecimal valorTotalLiquido;
  @XmlElement(name = "valordesconto")
  protected BigDecimal valorDesconto;

  public String getCodigoSat() {
    return this.codigoSat;
  }

  public void setCodigoSat(final String codigoSat) {
    this.codigoSat = codigoSat;
  }

  public String getCpf() {
    return this.cpf;
  }

  public void setCpf(final String cpf) {
    this.cpf = cpf;
  }

  public XMLGregorianCalendar getDataHora() {
    return this.dataHora;
  }

  public void setDataHora(final XMLGregorianCalendar dataHora) {
    this.dataHora = dataHora;
  }

  public long getCodigoLoja() {
    return this.codigoLoja;
  }

  public void setCodigoLoja(final long codigoLoja) {
    this.codigoLoja = codigoLoja;
  }

  public Long getNumeroCupom() {
    return this.numeroCupom;
  }

  public void setNumeroCupom(final Long numeroCupom) {
    this.numeroCupom = numeroCupom;
  }

  public String getNomeOperador() {
    return this.nomeOperador;
  }

  public void setNomeOperador(final String nomeOperador) {
    this.nomeOperador = nomeOperador;
  }

  public String getOrigemVenda() {
    return this.origemVenda;
  }

  public void setOrigemVenda(final String origemVenda) {
    this.origemVenda = origemVenda;
  }

  public String getCodigoPdv() {
    return this.codigoPdv;
  }

  public void setCodigoPdv(final String codigoPdv) {
    this.codigoPdv = codigoPdv;
  }

  public BigDecimal getValorTotalLiquido() {
    return this.valorTotalLiquido;
  }

  public void setValorTotalLiquido(final BigDecimal valorTotalLiquido) {
    this.valorTotalLiquido = valorTotalLiquido;
  }

  public BigDecimal getValorDesconto() {
    return this.valorDesconto;
  }

  public void setValorDesconto(final BigDecimal valorDesconto) {
    this.valorDesconto = valorDesconto;
  }
}
