/*
 * JAXB binding of action H: the consumer's points and balance as two BigDecimal values, so both
 * keep exact decimals.
 */
package daldanor.integracao.crm.marka;

import java.math.BigDecimal;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Action H of a reply: the consumer's points and cashback balance.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "acaoHSaldo", propOrder = {"pontos", "saldo"})
public class AcaoHSaldo {

    // Either value is null when its element is missing from the reply.
    protected BigDecimal pontos;
    protected BigDecimal saldo;

    public BigDecimal getPontos() {
        return pontos;
    }

    public void setPontos(BigDecimal value) {
        this.pontos = value;
    }

    public BigDecimal getSaldo() {
        return saldo;
    }

    public void setSaldo(BigDecimal value) {
        this.saldo = value;
    }
}
