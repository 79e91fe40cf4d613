/*
 * JAXB binding of a registration-update result that holds only an error message and a numeric
 * code, in that element order. It is returned inside AtualizaCadastroResponseType.
 */
package daldanor.integracao.crm.marka;

import java.math.BigInteger;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Result of a registration update.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "acaoCadastro", propOrder = {"msgerro", "coderro"})
public class AcaoCadastro {

    protected String msgerro;
    // Null when the element is absent; BigInteger accepts codes of any size.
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
