/*
 * Base for response roots: the return element unmarshals into retornoBnex, which is null when the
 * element is absent.
 */
package daldanor.integracao.crm.bnex;

import javax.xml.bind.annotation.XmlElement;

public abstract class WsResponse {

  @XmlElement(name = "return")
  protected WsRetorno retornoBnex;

  public WsRetorno getRetornoBnex() {
    return this.retornoBnex;
  }
}
