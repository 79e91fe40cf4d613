package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request for InsereVenda. The element layout matches InserePreVendaRequestType, and the child
 * order is free.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InsereVendaRequestType", propOrder = {})
public class InsereVendaRequestType {

    // Free text with no check made here; the service decides which values are accepted.
    @XmlElement(required = true)
    protected String fase;
    @XmlElement(required = true)
    protected VendaMarka venda;
    @XmlElement(required = true)
    protected LoginInfo dadosLogin;

    /**
     * Obtém o valor da propriedade fase.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFase() {
        return fase;
    }

    /**
     * Define o valor da propriedade fase.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFase(String value) {
        this.fase = value;
    }

    /**
     * Obtém o valor da propriedade venda.
     * 
     * @return
     *     possible object is
     *     {@link VendaMarka }
     *     
     */
    public VendaMarka getVenda() {
        return venda;
    }

    /**
     * Define o valor da propriedade venda.
     * 
     * @param value
     *     allowed object is
     *     {@link VendaMarka }
     *     
     */
    public void setVenda(VendaMarka value) {
        this.venda = value;
    }

    /**
     * Obtém o valor da propriedade dadosLogin.
     * 
     * @return
     *     possible object is
     *     {@link LoginInfo }
     *     
     */
    public LoginInfo getDadosLogin() {
        return dadosLogin;
    }

    /**
     * Define o valor da propriedade dadosLogin.
     * 
     * @param value
     *     allowed object is
     *     {@link LoginInfo }
     *     
     */
    public void setDadosLogin(LoginInfo value) {
        this.dadosLogin = value;
    }

}
