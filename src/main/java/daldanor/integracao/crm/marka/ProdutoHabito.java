/*
 * Wraps a repeated list of RetornoHabitos entries, each written as one produtoHabito element.
 */
package daldanor.integracao.crm.marka;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "produtoHabito", propOrder = {
    "produtoHabito"
})
public class ProdutoHabito {

    protected List<RetornoHabitos> produtoHabito;

    // Creates the list on the first call and returns that same live list afterwards. With no
    // setter, callers fill it by adding to the returned list.
    public List<RetornoHabitos> getProdutoHabito() {
        if (produtoHabito == null) {
            produtoHabito = new ArrayList<RetornoHabitos>();
        }
        return this.produtoHabito;
    }

}
