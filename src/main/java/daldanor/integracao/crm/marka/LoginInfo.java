package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java de LoginInfo complex type.
 * <p>
 * <p>
 * O seguinte fragmento do esquema especifica o conte√∫do esperado contido within
 * desta classe.
 * 
 * <pre>
 * &lt;complexType name="LoginInfo">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="login" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="senha" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="idloja" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="idmaquina" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="idcliente" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="codvendedor" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="nomevendedor" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LoginInfo", propOrder = {})
public class LoginInfo {

	// With FIELD access, JAXB binds these fields directly and ignores the getters and setters, so
	// renaming a field changes the XML element name unless the annotation gives an explicit name.
	@XmlElement(required = true)
	protected String login;
	// required = true only marks the element as mandatory in a generated schema; JAXB does not
	// reject a null value when marshalling, it just leaves the element out.
	@XmlElement(required = true)
	protected String senha;
	// The empty propOrder matches the schema's xs:all, so the elements may appear in any order and
	// none repeats.
	@XmlElement(required = true)
	protected String idloja;
	@XmlElement(required = true)
	protected String idmaquina;
	@XmlElement(required = true)
	protected String idcliente;
	@XmlElement(required = true)
	protected String codvendedor;
	@XmlElement(required = true)
	protected String nomevendedor;

	/**
	 * Obtem o valor da propriedade login.
	 */
	public String getLogin() {
		return login;
	}

	/**
	 * Define o valor da propriedade login.
	 */
	public void setLogin(String value) {
		// The setters store the value as given, with no trimming, null check or validation, so a
		// null field is only caught by whatever reads the XML.
		this.login = value;
	}

	/**
	 * Obtem o valor da propriedade senha.
	 */
	public String getSenha() {
		return senha;
	}

	/**
	 * Define o valor da propriedade senha.
	 */
	public void setSenha(String value) {
		// The password is held as a plain String and is written into the XML as is.
		this.senha = value;
	}

	/**
	 * Obtem o valor da propriedade idloja.
	 */
	public String getIdloja() {
		return idloja;
	}

	/**
	 * Define o valor da propriedade idloja.
	 */
	public void setIdloja(String value) {
		this.idloja = value;
	}

	/**
	 * Obtem o valor da propriedade idmaquina.
	 */
	public String getIdmaquina() {
		return idmaquina;
	}

	/**
	 * Define o valor da propriedade idmaquina.
	 */
	public void setIdmaquina(String value) {
		this.idmaquina = value;
	}

	/**
	 * Obtem o valor da propriedade idcliente.
	 */
	public String getIdcliente() {
		return idcliente;
	}

	/**
	 * Define o valor da propriedade idcliente.
	 */
	public void setIdcliente(String value) {
		this.idcliente = value;
	}

	/**
	 * Obtem o valor da propriedade codvendedor.
	 */
	public String getCodvendedor() {
		return codvendedor;
	}

	/**
	 * Define o valor da propriedade codvendedor.
	 */
	public void setCodvendedor(String value) {
		this.codvendedor = value;
	}

	/**
	 * Obtem o valor da propriedade nomevendedor.
	 */
	public String getNomevendedor() {
		return nomevendedor;
	}

	/**
	 * Define o valor da propriedade nomevendedor.
	 */
	public void setNomevendedor(String value) {
		this.nomevendedor = value;
	}

}
