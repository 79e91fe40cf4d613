/*
 * Carries the request for a consumer lookup: a fase string, a DadosBusca with the search criteria
 * and a LoginInfo. JAXB binds it through its fields. The empty propOrder leaves the three child
 * elements unordered, so they may appear in any order.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BuscaConsumidorRequestType", propOrder = {

})
public class BuscaConsumidorRequestType {

    // Without a name attribute each element takes its field name, so these map to fase,
    // opcoesbuscaconsumidor and dadosLogin.
    @XmlElement(required = true)
    protected String fase;
    @XmlElement(required = true)
    protected DadosBusca opcoesbuscaconsumidor;
    @XmlElement(required = true)
    protected LoginInfo dadosLogin;

    public String getFase() {
        return fase;
    }

    public void setFase(String value) {
        this.fase = value;
    }

    public DadosBusca getOpcoesbuscaconsumidor() {
        return opcoesbuscaconsumidor;
    }

    public void setOpcoesbuscaconsumidor(DadosBusca value) {
        this.opcoesbuscaconsumidor = value;
    }

    public LoginInfo getDadosLogin() {
        return dadosLogin;
    }

    public void setDadosLogin(LoginInfo value) {
        this.dadosLogin = value;
    }
}
