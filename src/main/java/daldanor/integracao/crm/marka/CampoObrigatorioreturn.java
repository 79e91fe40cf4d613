/*
 * Holds a list of Item entries and an error message, written in the fixed order item, then
 * msgerro.
 */
package daldanor.integracao.crm.marka;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CampoObrigatorioreturn", propOrder = {"item", "msgerro"})
public class CampoObrigatorioreturn {

    protected List<Item> item;
    protected String msgerro;

    // Creates the list on first access and returns the live instance, so callers add entries
    // through it. There is no setter, and an empty list produces no item elements.
    public List<Item> getItem() {
        if (item == null) {
            item = new ArrayList<Item>();
        }
        return this.item;
    }

    public String getMsgerro() {
        return msgerro;
    }

    public void setMsgerro(String value) {
        this.msgerro = value;
    }
}
