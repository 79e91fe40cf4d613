/*
 * Sale identification type wsIdentificacaoVenda, written by field access in the propOrder data,
 * loja, numeroCupom, pdv.
 */
package daldanor.integracao.crm.bnex;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "wsIdentificacaoVenda",
    propOrder = {"data", "loja", "numeroCupom", "pdv"})
public class WsIdentificacaoVenda {
  // The dateTime schema type makes data serialise as an xsd:dateTime lexical value, keeping any
  // timezone set on the calendar.
  @XmlSchemaType(name = "dateTime")
  protected XMLGregorianCalendar data;
  // Primitive long, so a missing loja element reads as 0, and the element is always written.
  protected long loja;
  // Long wrapper: null when absent, and omitted on output when left null.
  protected Long numeroCupom;
  protected String pdv;

  public XMLGregorianCalendar getData() {
    return this.data;
  }

  public void setData(XMLGregorianCalendar value) {
    this.data = value;
  }

  public long getLoja() {
    return this.loja;
  }

  public void setLoja(long value) {
    this.loja = value;
  }

  public Long getNumeroCupom() {
    return this.numeroCupom;
  }

  public void setNumeroCupom(Long value) {
    this.numeroCupom = value;
  }

  public String getPdv() {
    return this.pdv;
  }

  public void setPdv(String value) {
    this.pdv = value;
  }
}
