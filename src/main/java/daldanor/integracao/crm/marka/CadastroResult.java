/*
 * Reports an outcome as a message and a numeric code. Unlike the request types, propOrder fixes
 * the element order as msgerro, then coderro.
 */
package daldanor.integracao.crm.marka;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CadastroResult", propOrder = {"msgerro", "coderro"})
public class CadastroResult {

    protected String msgerro;
    // BigInteger maps to an unbounded XML integer, so a code of any size fits without overflow.
    // The field stays null when the element is absent.
    protected BigInteger coderro;

    public String getMsgerro() {
        return msgerro;
    }

    public void setMsgerro(String value) {
        this.msgerro = value;
    }

    public BigInteger getCoderro() {
        return coderro;
    }

    public void setCoderro(BigInteger value) {
        this.coderro = value;
    }
}
