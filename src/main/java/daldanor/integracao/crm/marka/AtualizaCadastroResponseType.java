/*
 * Response wrapper of a registration update, holding the one AcaoCadastro result bound from the
 * atualizaCadastroResponse element.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Response of AtualizaCadastro.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AtualizaCadastroResponseType", propOrder = {"atualizaCadastroResponse"})
public class AtualizaCadastroResponseType {

    // Null when the element is absent, so check it before reading msgerro or coderro.
    protected AcaoCadastro atualizaCadastroResponse;

    public AcaoCadastro getAtualizaCadastroResponse() {
        return atualizaCadastroResponse;
    }

    public void setAtualizaCadastroResponse(AcaoCadastro value) {
        this.atualizaCadastroResponse = value;
    }
}
