/*
 * JAXB binding of a partial reversal: the sale id plus the items given back. The item list is
 * created lazily by its getter and filled through it, since it has no setter.
 */
package daldanor.integracao.crm.marka;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Partial reversal of a sale: the sale id and the items given back.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "acaoEstorno", propOrder = {"idVendapdv", "itens"})
public class AcaoEstorno {

    // The XML element is named id_vendapdv, not after the field.
    @XmlElement(name = "id_vendapdv")
    protected String idVendapdv;
    protected List<VendaitemMarka> itens;

    public String getIdVendapdv() {
        return idVendapdv;
    }

    public void setIdVendapdv(String value) {
        this.idVendapdv = value;
    }

    public List<VendaitemMarka> getItens() {
        if (itens == null) {
            itens = new ArrayList<>();
        }
        return this.itens;
    }
}
