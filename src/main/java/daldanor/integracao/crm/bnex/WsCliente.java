/*
 * Holds one client field read from a reply: by field access, the telefonecelular element lands in
 * telefoneCelular, which stays null when the element is absent.
 */
package daldanor.integracao.crm.bnex;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsCliente {
  @XmlElement(name = "telefonecelular")
  protected String telefoneCelular;

  public String getTelefoneCelular() {
    return this.telefoneCelular;
  }
}
