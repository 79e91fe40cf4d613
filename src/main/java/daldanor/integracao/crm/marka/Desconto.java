/*
 * Pairs a urltotem string with a list of AcaoFDesconto entries under the type name desconto,
 * written in that order.
 */
package daldanor.integracao.crm.marka;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "desconto", propOrder = {"urltotem", "desconto"})
public class Desconto {

    protected String urltotem;
    protected List<AcaoFDesconto> desconto;

    public String getUrltotem() {
        return urltotem;
    }

    public void setUrltotem(String value) {
        this.urltotem = value;
    }

    // Builds the list on the first call and returns the same instance afterwards, so entries are
    // added through it. The result is never null.
    public List<AcaoFDesconto> getDesconto() {
        if (desconto == null) {
            desconto = new ArrayList<AcaoFDesconto>();
        }
        return this.desconto;
    }
}
