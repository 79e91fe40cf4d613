/*
 * Wrapper type named atualizaVenda whose only content is the parameters element carrying the
 * sale-update request.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Element AtualizaVenda of the fidelidade namespace.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "atualizaVenda", propOrder = {"parameters"})
public class AtualizaVenda {

    // If null, the wrapper is written with no parameters element.
    protected AtualizaVendaRequestType parameters;

    public AtualizaVendaRequestType getParameters() {
        return parameters;
    }

    public void setParameters(AtualizaVendaRequestType value) {
        this.parameters = value;
    }
}
