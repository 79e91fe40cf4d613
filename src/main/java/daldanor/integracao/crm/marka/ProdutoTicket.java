/*
 * Wraps a repeated list of RetornoTKT entries, each bound to one produtoTicket element.
 */
package daldanor.integracao.crm.marka;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "produtoTicket", propOrder = {
    "produtoTicket"
})
public class ProdutoTicket {

    protected List<RetornoTKT> produtoTicket;

    // Returns the live list, creating it empty on first use. An XML with zero produtoTicket
    // elements therefore yields an empty list here rather than null.
    public List<RetornoTKT> getProdutoTicket() {
        if (produtoTicket == null) {
            produtoTicket = new ArrayList<RetornoTKT>();
        }
        return this.produtoTicket;
    }
}
