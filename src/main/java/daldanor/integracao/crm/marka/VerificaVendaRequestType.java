package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Empty propOrder maps to xs:all, so the two children may come in either order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VerificaVendaRequestType", propOrder = {

})
public class VerificaVendaRequestType {

    // The wire name is id_venda. The value is text, so leading zeros and non-numeric ids are kept.
    @XmlElement(name = "id_venda", required = true)
    protected String idVenda;
    // Login data repeats in every request type, sent in the body.
    @XmlElement(required = true)
    protected LoginInfo dadosLogin;

    /**
     * Gets the value of the idVenda property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getIdVenda() {
        return idVenda;
    }

    /**
     * Sets the value of the idVenda property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setIdVenda(String value) {
        this.idVenda = value;
    }

    /**
     * Gets the value of the dadosLogin property.
     *
     * @return possible object is {@link LoginInfo }
     *
     */
    public LoginInfo getDadosLogin() {
        return dadosLogin;
    }

    /**
     * Sets the value of the dadosLogin property.
     *
     * @param value allowed object is {@link LoginInfo }
     *
     */
    public void setDadosLogin(LoginInfo value) {
        this.dadosLogin = value;
    }

}
