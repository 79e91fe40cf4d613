/*
 * JAXB binding of action G: a coupon's code, its monetary value and its validity, read in
 * propOrder sequence.
 */
package daldanor.integracao.crm.marka;

import java.math.BigDecimal;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Action G of a reply: a discount coupon granted to the consumer.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "acaoGCupomdesconto", propOrder = {"codigo", "valor", "validade"})
public class AcaoGCupomdesconto {

    protected String codigo;
    // BigDecimal keeps the amount's decimal digits exactly.
    protected BigDecimal valor;
    // The validity is the raw element text; this class does no date parsing or expiry check.
    protected String validade;

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String value) {
        this.codigo = value;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal value) {
        this.valor = value;
    }

    public String getValidade() {
        return validade;
    }

    public void setValidade(String value) {
        this.validade = value;
    }
}
