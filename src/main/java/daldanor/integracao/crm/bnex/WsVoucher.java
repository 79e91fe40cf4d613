package daldanor.integracao.crm.bnex;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Voucher offered to the identified customer. It is read from the SOAP reply by JAXB and kept in
 * the sale context as JSON by Gson, so the field names are also the JSON keys.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class WsVoucher {
  @XmlElement(name = "id")
  protected String id;
  /**
   * The lower-case l prefix stays on the field because Gson uses the field name as the JSON key in
   * the sale context.
   */
  @XmlElement(name = "lProdutos")
  protected WsProdutoVoucher lProdutos;

  public String getId() {
    return this.id;
  }

  public WsProdutoVoucher getlProdutos() {
    return this.lProdutos;
  }
}
