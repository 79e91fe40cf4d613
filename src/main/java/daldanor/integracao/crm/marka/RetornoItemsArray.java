/*
 * Holds one indicated item: origin code, product name, external and internal codes, ranking,
 * ranking percentage, error code and error message. All of these are text, so nothing is parsed on
 * the way in or out.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RetornoItemsArray", propOrder = {
    "codOrigem",
    "nomeProduto",
    "codExterno",
    "codInterno",
    "ranking",
    "pctRanking",
    "coderro",
    "msgerro"
})
public class RetornoItemsArray {

    // Maps to cod_origem in XML. Without the name attribute, JAXB would look for a codOrigem
    // element and leave this field null when reading.
    @XmlElement(name = "cod_origem")
    protected String codOrigem;
    @XmlElement(name = "nome_produto")
    protected String nomeProduto;
    @XmlElement(name = "cod_externo")
    protected String codExterno;
    @XmlElement(name = "cod_interno")
    protected String codInterno;
    // ranking, coderro and msgerro have no @XmlElement, so their XML element names equal the field
    // names.
    protected String ranking;
    // pctRanking maps to pct_ranking and is stored as the raw text received, with no numeric
    // conversion or range check.
    @XmlElement(name = "pct_ranking")
    protected String pctRanking;
    protected String coderro;
    protected String msgerro;

    public String getCodOrigem() {
        return codOrigem;
    }

    public void setCodOrigem(String value) {
        this.codOrigem = value;
    }

    public String getNomeProduto() {
        return nomeProduto;
    }

    public void setNomeProduto(String value) {
        this.nomeProduto = value;
    }

    public String getCodExterno() {
        return codExterno;
    }

    public void setCodExterno(String value) {
        this.codExterno = value;
    }

    public String getCodInterno() {
        return codInterno;
    }

    public void setCodInterno(String value) {
        this.codInterno = value;
    }

    public String getRanking() {
        return ranking;
    }

    public void setRanking(String value) {
        this.ranking = value;
    }

    public String getPctRanking() {
        return pctRanking;
    }

    public void setPctRanking(String value) {
        this.pctRanking = value;
    }

    public String getCoderro() {
        return coderro;
    }

    public void setCoderro(String value) {
        this.coderro = value;
    }

    public String getMsgerro() {
        return msgerro;
    }

    public void setMsgerro(String value) {
        this.msgerro = value;
    }

}
