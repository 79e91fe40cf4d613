/*
 * JAXB binding of action B: a totem URL and the ticket text, as two strings in propOrder sequence.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Action B of a reply: text of the offers ticket to print.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "acaoBTicketDeOfertas", propOrder = {"urltotem", "ticket"})
public class AcaoBTicketDeOfertas {

    protected String urltotem;
    // The ticket text is stored as received, with no line splitting or formatting.
    protected String ticket;

    public String getUrltotem() {
        return urltotem;
    }

    public void setUrltotem(String value) {
        this.urltotem = value;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String value) {
        this.ticket = value;
    }
}
