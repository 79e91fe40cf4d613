/*
 * Groups a urltotem string with a list of AcaoGCupomdesconto entries, marshalled in that order
 * under the type name cupomdesconto.
 */
package daldanor.integracao.crm.marka;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cupomdesconto", propOrder = {"urltotem", "cupomdesconto"})
public class Cupomdesconto {

    protected String urltotem;
    protected List<AcaoGCupomdesconto> cupomdesconto;

    public String getUrltotem() {
        return urltotem;
    }

    public void setUrltotem(String value) {
        this.urltotem = value;
    }

    // Lazily creates and returns the stored list, which is never null. Adding to the result
    // changes this object, and no setter exists to replace the list.
    public List<AcaoGCupomdesconto> getCupomdesconto() {
        if (cupomdesconto == null) {
            cupomdesconto = new ArrayList<AcaoGCupomdesconto>();
        }
        return this.cupomdesconto;
    }
}
