/*
 * JAXB-bound wrapper for the AtualizaVenda reply holding a single Acao element. With FIELD access,
 * JAXB reads and writes the field directly, so the accessors play no part in binding.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Response of AtualizaVenda.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AtualizaVendaResponseType", propOrder = {"atualizaVendaResponse"})
public class AtualizaVendaResponseType {

    protected Acao atualizaVendaResponse;

    public Acao getAtualizaVendaResponse() {
        return atualizaVendaResponse;
    }

    public void setAtualizaVendaResponse(Acao value) {
        this.atualizaVendaResponse = value;
    }
}
