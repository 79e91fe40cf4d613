/*
 * Wraps a repeated list of RetornoProdutosOfertas entries, each bound to one produtoPromocao
 * element.
 */
package daldanor.integracao.crm.marka;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "produtoPromocao", propOrder = {
    "produtoPromocao"
})
public class ProdutoPromocao {

    protected List<RetornoProdutosOfertas> produtoPromocao;

    // Lazily creates an empty ArrayList so callers never get null. The returned list is the stored
    // one, so adding to it changes what gets marshalled.
    public List<RetornoProdutosOfertas> getProdutoPromocao() {
        if (produtoPromocao == null) {
            produtoPromocao = new ArrayList<RetornoProdutosOfertas>();
        }
        return this.produtoPromocao;
    }

}
