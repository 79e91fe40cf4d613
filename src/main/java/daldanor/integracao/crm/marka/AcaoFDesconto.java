/*
 * JAXB binding of action F: a discount tied to an item by EAN, with quantity, discount value and
 * promotion id in propOrder sequence.
 */
package daldanor.integracao.crm.marka;

import java.math.BigDecimal;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Action F of a reply: a discount on an item of the sale.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "acaoFDesconto", propOrder = {"ean", "quantidade", "valordesconto", "idpromocao"})
public class AcaoFDesconto {

    protected String ean;
    // A BigDecimal, so fractional quantities such as 0.750 keep their exact digits.
    protected BigDecimal quantidade;
    // Held as received; nothing here multiplies it by quantidade or checks it against the item's
    // price.
    protected BigDecimal valordesconto;
    // The promotion id is text and is null when its element is missing.
    protected String idpromocao;

    public String getEan() {
        return ean;
    }

    public void setEan(String value) {
        this.ean = value;
    }

    public BigDecimal getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(BigDecimal value) {
        this.quantidade = value;
    }

    public BigDecimal getValordesconto() {
        return valordesconto;
    }

    public void setValordesconto(BigDecimal value) {
        this.valordesconto = value;
    }

    public String getIdpromocao() {
        return idpromocao;
    }

    public void setIdpromocao(String value) {
        this.idpromocao = value;
    }
}
