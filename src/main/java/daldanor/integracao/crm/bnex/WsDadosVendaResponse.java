/*
 * Sale data in an XML type named dadosVendaResponseWS. Fields bind directly as same-named elements
 * in the fixed propOrder sequence. dataHora is a plain string, so no date parsing happens here.
 */
package daldanor.integracao.crm.bnex;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "dadosVendaResponseWS",
    propOrder = {"dataHora", "loja", "numeroCupom", "pdv", "valor"})
public class WsDadosVendaResponse {
  protected String dataHora;
  protected String loja;
  // Wrapper Long, so an absent numeroCupom reads as null and a null value is left out on output.
  protected Long numeroCupom;
  protected String pdv;
  // BigDecimal keeps the decimal text exactly, so 12.50 keeps scale 2 rather than becoming 12.5.
  protected BigDecimal valor;

  public String getDataHora() {
    return this.dataHora;
  }

  public void setDataHora(String dataHora) {
    this.dataHora = dataHora;
  }

  public String getLoja() {
    return this.loja;
  }

  public void setLoja(String loja) {
    this.loja = loja;
  }

  public Long getNumeroCupom() {
    return this.numeroCupom;
  }

  public void setNumeroCupom(Long numeroCupom) {
    this.numeroCupom = numeroCupom;
  }

  public String getPdv() {
    return this.pdv;
  }

  public void setPdv(String pdv) {
    this.pdv = pdv;
  }

  public BigDecimal getValor() {
    return this.valor;
  }

  public void setValor(BigDecimal valor) {
    this.valor = valor;
  }
}
