/*
 * Holds a descricao string, a BigInteger codigo and a msgerro string, all optional and bound by
 * field name in any order.
 */
package daldanor.integracao.crm.marka;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EstadoCivil", propOrder = {

})
public class EstadoCivil {

    protected String descricao;
    // BigInteger keeps a code of any length without overflow. Because msgerro sits beside the
    // data, an error text travels in the same object as the description and code.
    protected BigInteger codigo;
    protected String msgerro;

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String value) {
        this.descricao = value;
    }

    public BigInteger getCodigo() {
        return codigo;
    }

    public void setCodigo(BigInteger value) {
        this.codigo = value;
    }

    public String getMsgerro() {
        return msgerro;
    }

    public void setMsgerro(String value) {
        this.msgerro = value;
    }
}
