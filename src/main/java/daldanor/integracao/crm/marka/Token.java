/*
 * Holds a token string together with an error message and an error code, all as text.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Output order is token, then msgerro, then coderro; msgerro comes before coderro here, the
 * reverse of the Retorno classes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "token", propOrder = {
    "token",
    "msgerro",
    "coderro"
})
public class Token {

    protected String token;
    protected String msgerro;
    protected String coderro;

    public String getToken() {
        return token;
    }

    public void setToken(String value) {
        this.token = value;
    }

    public String getMsgerro() {
        return msgerro;
    }

    public void setMsgerro(String value) {
        this.msgerro = value;
    }

    public String getCoderro() {
        return coderro;
    }

    public void setCoderro(String value) {
        this.coderro = value;
    }
}
