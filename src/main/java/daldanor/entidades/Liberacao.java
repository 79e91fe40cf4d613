/*
 * Records one authorisation with its terminal, referenced record, operation type, timestamp,
 * authorising user, operating user, reason and free text. Four links (pdv, liberador, operador,
 * historico) are each an int id plus a transient cached object. Each link's getter loads it lazily
 * through its Dao when the id is positive and the cache is missing or stale. Each setter stores
 * the object and copies its id. Serialization therefore keeps only the ids, and the linked objects
 * are fetched again on first access afterwards.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.HistoricoDao;
import daldanor.daos.PdvDao;
import daldanor.daos.UsuarioDao;

import java.util.Date;

/**
 * Authorisation given by a supervisor in a sale or an operation (movement).
 */
public class Liberacao extends Entity<Long> {

    private static final long serialVersionUID = 1L;

    private int pdvId;
    private transient Pdv pdv;
    /**
     * Boxed Long with no getter that resolves it; which record it points to is not fixed here, and
     * it may be null.
     */
    private Long referenciaId;
    /**
     * Operation the authorisation covers, stored directly as an Operacao value rather than through
     * an id.
     */
    private Operacao tipo;
    private Date dataHora;
    private int liberadorId;
    private transient Usuario liberador;
    private int operadorId;
    private transient Usuario operador;
    private int historicoId;
    private transient Historico historico;
    private String complemento;

    public int getPdvId() {
        return pdvId;
    }

    public void setPdvId(int pdvId) {
        this.pdvId = pdvId;
    }

    /**
     * Calls PdvDao.find only when pdvId is positive and the cache is null, unsaved, or for another
     * id. For example, pdvId 3 with cached terminal 1 reloads terminal 3, while pdvId 0 returns
     * the cache unchanged.
     */
    public Pdv getPdv() {
        if (pdvId > 0 && (pdv == null || pdv.getId() == null || pdvId != pdv.getId())) {
            pdv = Dao.getDao(PdvDao.class).find(pdvId);
        }
        return pdv;
    }

    /**
     * A null terminal, or one with a null id, sets pdvId to 0, which stops later lookups.
     */
    public void setPdv(Pdv pdv) {
        this.pdv = pdv;
        this.pdvId = pdv != null && pdv.getId() != null ? pdv.getId() : 0;
    }

    public Long getReferenciaId() {
        return referenciaId;
    }

    public void setReferenciaId(Long referenciaId) {
        this.referenciaId = referenciaId;
    }

    public Operacao getTipo() {
        return tipo;
    }

    public void setTipo(Operacao tipo) {
        this.tipo = tipo;
    }

    public Date getDataHora() {
        return dataHora;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
    }

    public int getLiberadorId() {
        return liberadorId;
    }

    public void setLiberadorId(int liberadorId) {
        this.liberadorId = liberadorId;
    }

    /**
     * Both user links use UsuarioDao. The authorising and operating users are cached separately,
     * so the same user in both roles may be loaded twice.
     */
    public Usuario getLiberador() {
        if (liberadorId > 0 && (liberador == null || liberador.getId() == null || liberadorId != liberador.getId())) {
            liberador = Dao.getDao(UsuarioDao.class).find(liberadorId);
        }
        return liberador;
    }

    /**
     * A null or unsaved user sets liberadorId to 0, so the getter returns this object without
     * querying.
     */
    public void setLiberador(Usuario liberador) {
        this.liberador = liberador;
        this.liberadorId = liberador != null && liberador.getId() != null ? liberador.getId() : 0;
    }

    public int getOperadorId() {
        return operadorId;
    }

    public void setOperadorId(int operadorId) {
        this.operadorId = operadorId;
    }

    /**
     * Same reload rule as getLiberador, but keyed on operadorId and its own cache.
     */
    public Usuario getOperador() {
        if (operadorId > 0 && (operador == null || operador.getId() == null || operadorId != operador.getId())) {
            operador = Dao.getDao(UsuarioDao.class).find(operadorId);
        }
        return operador;
    }

    /**
     * Copies the operating user's id, or 0 when the user is null or has no id yet.
     */
    public void setOperador(Usuario operador) {
        this.operador = operador;
        this.operadorId = operador != null && operador.getId() != null ? operador.getId() : 0;
    }

    public int getHistoricoId() {
        return historicoId;
    }

    public void setHistoricoId(int historicoId) {
        this.historicoId = historicoId;
    }

    /**
     * Loads the reason through HistoricoDao when historicoId is positive and the cached reason is
     * missing, unsaved, or has a different id.
     */
    public Historico getHistorico() {
        if (historicoId > 0 && (historico == null || historico.getId() == null || historicoId != historico.getId())) {
            historico = Dao.getDao(HistoricoDao.class).find(historicoId);
        }
        return historico;
    }

    /**
     * A null or unsaved reason sets historicoId to 0, so getHistorico then returns the stored
     * object without a lookup.
     */
    public void setHistorico(Historico historico) {
        this.historico = historico;
        this.historicoId = historico != null && historico.getId() != null ? historico.getId() : 0;
    }

    public String getComplemento() {
        return complemento;
    }

    /**
     * Free text stored as given, with no length or null check.
     */
    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }
}
