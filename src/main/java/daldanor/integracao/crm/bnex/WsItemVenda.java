/*
 * One sale line item, bound by field access with lower-case element names equal to the field names
 * and emitted in propOrder. WsNotificaVendaRequest sends a list of these as repeated lVenda
 * elements. Every field is a nullable wrapper or String, so any left unset is dropped from the
 * XML.
 */
package daldanor.integracao.crm.bnex;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "wsItemVenda",
    propOrder = {
      "codigobarraproduto", "descricaoproduto", "diasrecompra", "quantidade", "valordesconto", "valorunitario"
    })
public class WsItemVenda {
  protected String codigobarraproduto;
  protected String descricaoproduto;
  // Integer, so diasrecompra may be left null to omit the element.
  protected Integer diasrecompra;
  // BigDecimal, so a fractional quantity such as 1.250 keeps its written scale of 3.
  protected BigDecimal quantidade;
  protected BigDecimal valordesconto;
  // valorunitario and valordesconto are stored independently; this class does no arithmetic
  // combining them.
  protected BigDecimal valorunitario;

  public String getCodigobarraproduto() {
    return this.codigobarraproduto;
  }

  public void setCodigobarraproduto(String value) {
    this.codigobarraproduto = value;
  }

  public String getDescricaoproduto() {
    return this.descricaoproduto;
  }

  public void setDescricaoproduto(String value) {
    this.descricaoproduto = value;
  }

  public Integer getDiasrecompra() {
    return this.diasrecompra;
  }

  public void setDiasrecompra(Integer value) {
    this.diasrecompra = value;
  }

  public BigDecimal getQuantidade() {
    return this.quantidade;
  }

  public void setQuantidade(BigDecimal value) {
    this.quantidade = value;
  }

  public BigDecimal getValordesconto() {
    return this.valordesconto;
  }

  public void setValordesconto(BigDecimal value) {
    this.valordesconto = value;
  }

  public BigDecimal getValorunitario() {
    return this.valorunitario;
  }

  public void setValorunitario(BigDecimal value) {
    this.valorunitario = value;
  }
}
