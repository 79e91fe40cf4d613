/*
 * Holds one sale fiscal document still awaiting SEFAZ: the sale id, the document key, its
 * situation and a timestamp, with plain getters and setters and no lookups.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

import java.util.Date;

/**
 * Fiscal document of a sale still pending at SEFAZ (movement).
 */
public class VendaPendenciaSefaz extends Entity<Long> {

    private static final long serialVersionUID = 1L;

    private long vendaId;
    private String chave;
    /**
     * Uses the sale situation enum, so its contingency and pending codes apply here as well.
     */
    private VendaSituacao situacao;
    private Date dataHora;

    public long getVendaId() {
        return vendaId;
    }

    public void setVendaId(long vendaId) {
        this.vendaId = vendaId;
    }

    public String getChave() {
        return chave;
    }

    public void setChave(String chave) {
        this.chave = chave;
    }

    public VendaSituacao getSituacao() {
        return situacao;
    }

    public void setSituacao(VendaSituacao situacao) {
        this.situacao = situacao;
    }

    public Date getDataHora() {
        return dataHora;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
    }
}
