/*
 * One cash movement of a till, with its type, time, value, coo and the ids of the till, finalizer,
 * history, operator and authorizer. Each of the five references pairs a persisted int id with a
 * transient object. Its getter loads that object through the matching DAO only when the id is
 * positive and the cached object is missing or carries another id. Each setter takes the object
 * and derives the id from it, or 0 when it is absent.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.FinalizadoraDao;
import daldanor.daos.HistoricoDao;
import daldanor.daos.PdvDao;
import daldanor.daos.UsuarioDao;

import java.util.Date;

/**
 * Cash movement of the till: opening, withdrawal, reinforcement, closing, Z reduction (movement).
 */
public class PdvValor extends Entity<Long> {

    private static final long serialVersionUID = 1L;

    private int pdvId;
    /**
     * Transient, so serialization carries only pdvId, and the object is looked up again
     * afterwards.
     */
    private transient Pdv pdv;
    private PdvValorTipo tipo;
    private Date dataHora;
    /**
     * Plain int with no lookup; it stays 0 unless set.
     */
    private int coo;
    private double valor;
    private int finalizadoraId;
    private transient Finalizadora finalizadora;
    /**
     * Zero for movements without a history; getHistorico then returns the cached field without
     * querying.
     */
    private int historicoId;
    private transient Historico historico;
    private int operadorId;
    private transient Usuario operador;
    private int autorizadorId;
    private transient Usuario autorizador;

    public int getPdvId() {
        return pdvId;
    }

    public void setPdvId(int pdvId) {
        this.pdvId = pdvId;
    }

    /**
     * For example, pdvId 4 with a cached Pdv of id 2 makes the getter call PdvDao.find(4) and
     * replace the cache. With pdvId 0 no query runs, and whatever Pdv is cached is returned.
     */
    public Pdv getPdv() {
        if (pdvId > 0 && (pdv == null || pdv.getId() == null || pdvId != pdv.getId())) {
            pdv = Dao.getDao(PdvDao.class).find(pdvId);
        }
        return pdv;
    }

    /**
     * Passing null, or a Pdv not yet saved (null id), zeroes pdvId, so later getPdv calls skip the
     * lookup.
     */
    public void setPdv(Pdv pdv) {
        this.pdv = pdv;
        this.pdvId = pdv != null && pdv.getId() != null ? pdv.getId() : 0;
    }

    public PdvValorTipo getTipo() {
        return tipo;
    }

    public void setTipo(PdvValorTipo tipo) {
        this.tipo = tipo;
    }

    public Date getDataHora() {
        return dataHora;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
    }

    public int getCoo() {
        return coo;
    }

    public void setCoo(int coo) {
        this.coo = coo;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public int getFinalizadoraId() {
        return finalizadoraId;
    }

    public void setFinalizadoraId(int finalizadoraId) {
        this.finalizadoraId = finalizadoraId;
    }

    public Finalizadora getFinalizadora() {
        if (finalizadoraId > 0 && (finalizadora == null || finalizadora.getId() == null || finalizadoraId != finalizadora.getId())) {
            finalizadora = Dao.getDao(FinalizadoraDao.class).find(finalizadoraId);
        }
        return finalizadora;
    }

    public void setFinalizadora(Finalizadora finalizadora) {
        this.finalizadora = finalizadora;
        this.finalizadoraId = finalizadora != null && finalizadora.getId() != null ? finalizadora.getId() : 0;
    }

    public int getHistoricoId() {
        return historicoId;
    }

    public void setHistoricoId(int historicoId) {
        this.historicoId = historicoId;
    }

    public Historico getHistorico() {
        if (historicoId > 0 && (historico == null || historico.getId() == null || historicoId != historico.getId())) {
            historico = Dao.getDao(HistoricoDao.class).find(historicoId);
        }
        return historico;
    }

    public void setHistorico(Historico historico) {
        this.historico = historico;
        this.historicoId = historico != null && historico.getId() != null ? historico.getId() : 0;
    }

    public int getOperadorId() {
        return operadorId;
    }

    public void setOperadorId(int operadorId) {
        this.operadorId = operadorId;
    }

    public Usuario getOperador() {
        if (operadorId > 0 && (operador == null || operador.getId() == null || operadorId != operador.getId())) {
            operador = Dao.getDao(UsuarioDao.class).find(operadorId);
        }
        return operador;
    }

    public void setOperador(Usuario operador) {
        this.operador = operador;
        this.operadorId = operador != null && operador.getId() != null ? operador.getId() : 0;
    }

    public int getAutorizadorId() {
        return autorizadorId;
    }

    public void setAutorizadorId(int autorizadorId) {
        this.autorizadorId = autorizadorId;
    }

    /**
     * Follows the same reload rule as getOperador through UsuarioDao. Operator and authorizer are
     * separate caches, so equal ids still mean one lookup in each getter.
     */
    public Usuario getAutorizador() {
        if (autorizadorId > 0 && (autorizador == null || autorizador.getId() == null || autorizadorId != autorizador.getId())) {
            autorizador = Dao.getDao(UsuarioDao.class).find(autorizadorId);
        }
        return autorizador;
    }

    public void setAutorizador(Usuario autorizador) {
        this.autorizador = autorizador;
        this.autorizadorId = autorizador != null && autorizador.getId() != null ? autorizador.getId() : 0;
    }
}
