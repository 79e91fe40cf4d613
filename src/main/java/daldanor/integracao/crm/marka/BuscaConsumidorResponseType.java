/*
 * Wraps the consumer-lookup reply in a single Acao bound to the element BuscaConsumidorResponse.
 * JAXB reads and writes the field directly, so the getter and setter serve only Java callers.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BuscaConsumidorResponseType", propOrder = {

})
public class BuscaConsumidorResponseType {

    @XmlElement(name = "BuscaConsumidorResponse", required = true)
    protected Acao buscaConsumidorResponse;

    public Acao getBuscaConsumidorResponse() {
        return buscaConsumidorResponse;
    }

    public void setBuscaConsumidorResponse(Acao value) {
        this.buscaConsumidorResponse = value;
    }
}
