/*
 * Links a tender kind, network and brand to an acquirer. It holds the acquirer's id and loads the
 * CredenciadoraTEF object from its DAO only when asked.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.CredenciadoraTEFDao;

/**
 * Acquirer of the card transactions of a tender kind, network and brand (0 network / brand: any).
 */
public class CredenciadoraTEFItem extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private int credenciadoraTEFId;
    /**
     * Transient, so it is not serialized; after deserialization the next get reloads it from
     * credenciadoraTEFId.
     */
    private transient CredenciadoraTEF credenciadoraTEF;
    private FinalizadoraTipo tipoTef;
    private int rede;
    private int bandeira;

    public int getCredenciadoraTEFId() {
        return credenciadoraTEFId;
    }

    public void setCredenciadoraTEFId(int credenciadoraTEFId) {
        this.credenciadoraTEFId = credenciadoraTEFId;
    }

    /**
     * Queries only when the id is positive and the cached object is missing, unsaved or has
     * another id. With a cached id of 3 and a field of 5, it runs find(5). With the field at 0, no
     * lookup runs and any cached object is returned as is.
     */
    public CredenciadoraTEF getCredenciadoraTEF() {
        if (credenciadoraTEFId > 0 && (credenciadoraTEF == null || credenciadoraTEF.getId() == null || credenciadoraTEFId != credenciadoraTEF.getId())) {
            credenciadoraTEF = Dao.getDao(CredenciadoraTEFDao.class).find(credenciadoraTEFId);
        }
        return credenciadoraTEF;
    }

    /**
     * Keeps the id in step with the object: a null or unsaved object sets the id to 0.
     */
    public void setCredenciadoraTEF(CredenciadoraTEF credenciadoraTEF) {
        this.credenciadoraTEF = credenciadoraTEF;
        this.credenciadoraTEFId = credenciadoraTEF != null && credenciadoraTEF.getId() != null ? credenciadoraTEF.getId() : 0;
    }

    public FinalizadoraTipo getTipoTef() {
        return tipoTef;
    }

    public void setTipoTef(FinalizadoraTipo tipoTef) {
        this.tipoTef = tipoTef;
    }

    public int getRede() {
        return rede;
    }

    public void setRede(int rede) {
        this.rede = rede;
    }

    public int getBandeira() {
        return bandeira;
    }

    public void setBandeira(int bandeira) {
        this.bandeira = bandeira;
    }
}
