/*
 * JAXB type for one sale's data inside a response; having no root element, it is only read or
 * written nested in another element.
 */
package daldanor.integracao.crm.bnex;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dadosVendaResponseWS", propOrder = { "dataHora", "loja", "numeroCupom", "pdv", "valor" })
public class DadosVendaResponseWS
{
    // Kept as the raw text; no date parsing happens here.
    protected String        dataHora;
    protected String        loja;
    // Boxed, so an absent element leaves null rather than zero.
    protected Long          numeroCupom;
    protected String        pdv;
    // BigDecimal keeps the decimal amount exactly as sent.
    protected BigDecimal    valor;

    public String getDataHora()
    {
        return dataHora;
    }

    public void setDataHora(String dataHora)
    {
        this.dataHora = dataHora;
    }

    public String getLoja()
    {
        return loja;
    }

    public void setLoja(String loja)
    {
        this.loja = loja;
    }

    public Long getNumeroCupom()
    {
        return numeroCupom;
    }

    public void setNumeroCupom(Long numeroCupom)
    {
        this.numeroCupom = numeroCupom;
    }

    public String getPdv()
    {
        return pdv;
    }

    public void setPdv(String pdv)
    {
        this.pdv = pdv;
    }

    public BigDecimal getValor()
    {
        return valor;
    }

    public void setValor(BigDecimal valor)
    {
        this.valor = valor;
    }
}
