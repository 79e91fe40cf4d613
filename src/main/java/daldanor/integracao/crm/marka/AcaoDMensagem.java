/*
 * JAXB binding of action D: a message text plus a destination string in propOrder sequence. Acao
 * keeps a list of them.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Action D of a reply: a message for the operator or the receipt.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "acaoDMensagem", propOrder = {"mensagem", "destino"})
public class AcaoDMensagem {

    protected String mensagem;
    // The destination is free text as received; this class defines and checks no values for it.
    protected String destino;

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String value) {
        this.mensagem = value;
    }

    public String getDestino() {
        return destino;
    }

    public void setDestino(String value) {
        this.destino = value;
    }
}
