/*
 * Request root setIdentificaCliente, sent with the inherited Hash plus CPF and idLoja elements. It
 * exposes setters but no getters, and any field left null is omitted from the output.
 */
package daldanor.integracao.crm.bnex;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "setIdentificaCliente", namespace = "http://ws.integrador.gs.com.br/")
@XmlAccessorType(XmlAccessType.FIELD)
public class WsIdentificaClienteRequest extends WsRequest {
  /**
   * The element name is upper-case CPF, unlike the lower-case field.
   */
  @XmlElement(name = "CPF")
  private String cpf;
  @XmlElement(name = "idLoja")
  private String idLoja;

  public void setCpf(final String cpf) {
    this.cpf = cpf;
  }

  public void setIdLoja(final String idLoja) {
    this.idLoja = idLoja;
  }
}
