/*
 * JAXB body for setIdentificaCliente, sending CPF and idLoja with the inherited Hash; it has
 * setters only, since fields are bound directly.
 */
package daldanor.integracao.crm.bnex;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "setIdentificaCliente", namespace = "http://ws.integrador.gs.com.br/")
@XmlAccessorType(XmlAccessType.FIELD)
public class IdentificaClienteRequest extends IRequest {
	/**
	 * The element name is upper-case CPF, unlike the field.
	 */
	@XmlElement(name = "CPF")
	private String cpf;
	@XmlElement(name = "idLoja")
	private String idLoja;

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public void setIdLoja(String idLoja) {
		this.idLoja = idLoja;
	}

}
