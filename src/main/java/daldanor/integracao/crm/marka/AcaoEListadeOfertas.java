/*
 * JAXB binding of action E: one offered product identified by EAN, with its description, regular
 * price and offer price bound in propOrder sequence.
 */
package daldanor.integracao.crm.marka;

import java.math.BigDecimal;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Action E of a reply: one offered product.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "acaoEListadeOfertas", propOrder = {"ean", "descricao", "preco", "precooferta"})
public class AcaoEListadeOfertas {

    // The EAN is text, so leading zeros survive.
    protected String ean;
    protected String descricao;
    // BigDecimal keeps the decimal digits from the XML exactly, and each price is null when its
    // element is missing. No saving is computed here; a caller would take preco minus precooferta,
    // for example 10.00 − 7.50 = 2.50.
    protected BigDecimal preco;
    protected BigDecimal precooferta;

    public String getEan() {
        return ean;
    }

    public void setEan(String value) {
        this.ean = value;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String value) {
        this.descricao = value;
    }

    public BigDecimal getPreco() {
        return preco;
    }

    public void setPreco(BigDecimal value) {
        this.preco = value;
    }

    public BigDecimal getPrecooferta() {
        return precooferta;
    }

    public void setPrecooferta(BigDecimal value) {
        this.precooferta = value;
    }
}
