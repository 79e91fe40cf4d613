package daldanor.integracao.crm.bnex;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Request of the customer data service, which lives in its own namespace and URL.
 */
@XmlRootElement(name = "getDadosCliente", namespace = "http://ws.poolprocessamento.gs.com.br/")
@XmlAccessorType(XmlAccessType.FIELD)
public class WsGetDadosCliente extends WsRequest {
  /**
   * The element is named CPF in upper case, so renaming the Java field leaves the XML unchanged.
   */
  @XmlElement(name = "CPF")
  private String cpf;

  public void setCpf(final String cpf) {
    this.cpf = cpf;
  }
}
