/*
 * Base for request bodies, adding a Hash element to each subclass's XML.
 */
package daldanor.integracao.crm.bnex;

import javax.xml.bind.annotation.XmlElement;

public abstract class IRequest
{
    @XmlElement(name = "Hash")
    private String            hash;

    public void setHash(String hash)
    {
        this.hash = hash;
    }

}
