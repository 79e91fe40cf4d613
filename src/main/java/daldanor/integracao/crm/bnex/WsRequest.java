/*
 * Base for request roots: every subclass carries the Hash element, set through setHash before
 * marshalling.
 */
package daldanor.integracao.crm.bnex;

import javax.xml.bind.annotation.XmlElement;

public abstract class WsRequest {

  @XmlElement(name = "Hash")
  private String hash;

  public void setHash(final String hash) {
    this.hash = hash;
  }
}
