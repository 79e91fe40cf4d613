/*
 * Request body of a sale update: a phase string, the sale in VendaMarka form and login data,
 * written in that element order.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Request of AtualizaVenda: the sale already sent, with its new data.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AtualizaVendaRequestType", propOrder = {"fase", "venda", "dadosLogin"})
public class AtualizaVendaRequestType {

    // The phase is free text; this class defines and checks no allowed values.
    protected String fase;
    // The sale being updated, with its new data, nested as the venda element.
    protected VendaMarka venda;
    protected LoginInfo dadosLogin;

    public String getFase() {
        return fase;
    }

    public void setFase(String value) {
        this.fase = value;
    }

    public VendaMarka getVenda() {
        return venda;
    }

    public void setVenda(VendaMarka value) {
        this.venda = value;
    }

    public LoginInfo getDadosLogin() {
        return dadosLogin;
    }

    public void setDadosLogin(LoginInfo value) {
        this.dadosLogin = value;
    }
}
