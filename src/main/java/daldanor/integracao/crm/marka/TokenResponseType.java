/*
 * Wraps a single Token under the retornatoken element as the reply to a token request.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tokenResponseType", propOrder = {

})
public class TokenResponseType {

    // Stays null until it is set or unmarshalled; unlike the list wrappers, the getter does not
    // create an instance.
    @XmlElement(required = true)
    protected Token retornatoken;

    public Token getRetornatoken() {
        return retornatoken;
    }

    public void setRetornatoken(Token value) {
        this.retornatoken = value;
    }
}
