/*
 * JAXB binding of a loyalty-service reply, with fields bound directly and written in the propOrder
 * sequence, each action group in its own typed field. Single actions use plain getters and
 * setters. The repeatable campaign and message actions are lists created lazily by their getters,
 * which have no setters, so they are filled through the returned list. Errors arrive as msgerro
 * text plus a numeric coderro.
 */
package daldanor.integracao.crm.marka;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Reply of the loyalty service: the actions (A to H) the PDV must carry out.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "acao", propOrder = {"cadastro", "ticketdeofertas", "campanha", "mensagem", "listaoferta", "desconto", "cupomdesconto", "saldo", "msgerro", "coderro"})
public class Acao {

    protected AcaoACadastro cadastro;
    protected AcaoBTicketDeOfertas ticketdeofertas;
    // Several campaigns and messages may come in one reply, hence lists; an absent element and an
    // empty list look the same to callers.
    protected List<AcaoCCampanha> campanha;
    protected List<AcaoDMensagem> mensagem;
    protected Listaoferta listaoferta;
    protected Desconto desconto;
    protected Cupomdesconto cupomdesconto;
    protected AcaoHSaldo saldo;
    // Both stay null when the reply carries no error elements.
    protected String msgerro;
    // A BigInteger, so an error code of any integer size from the XML fits.
    protected BigInteger coderro;

    public AcaoACadastro getCadastro() {
        return cadastro;
    }

    public void setCadastro(AcaoACadastro value) {
        this.cadastro = value;
    }

    public AcaoBTicketDeOfertas getTicketdeofertas() {
        return ticketdeofertas;
    }

    public void setTicketdeofertas(AcaoBTicketDeOfertas value) {
        this.ticketdeofertas = value;
    }

    // Creates the list on the first call and keeps it, so later calls return the same instance and
    // never null.
    public List<AcaoCCampanha> getCampanha() {
        if (campanha == null) {
            campanha = new ArrayList<>();
        }
        return this.campanha;
    }

    public List<AcaoDMensagem> getMensagem() {
        if (mensagem == null) {
            mensagem = new ArrayList<>();
        }
        return this.mensagem;
    }

    public Listaoferta getListaoferta() {
        return listaoferta;
    }

    public void setListaoferta(Listaoferta value) {
        this.listaoferta = value;
    }

    public Desconto getDesconto() {
        return desconto;
    }

    public void setDesconto(Desconto value) {
        this.desconto = value;
    }

    public Cupomdesconto getCupomdesconto() {
        return cupomdesconto;
    }

    public void setCupomdesconto(Cupomdesconto value) {
        this.cupomdesconto = value;
    }

    public AcaoHSaldo getSaldo() {
        return saldo;
    }

    public void setSaldo(AcaoHSaldo value) {
        this.saldo = value;
    }

    public String getMsgerro() {
        return msgerro;
    }

    public void setMsgerro(String value) {
        this.msgerro = value;
    }

    public BigInteger getCoderro() {
        return coderro;
    }

    public void setCoderro(BigInteger value) {
        this.coderro = value;
    }
}
