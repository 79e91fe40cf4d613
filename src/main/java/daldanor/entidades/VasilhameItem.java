/*
 * One line of a container deposit: the merchandise, the quantity deposited and how much has been
 * used, with the time of use and a cancelling operator id. getSaldo derives the remaining
 * quantity. The merchandise is loaded lazily from mercadoriaId, but the parent Vasilhame is kept
 * only as the object last passed to setVasilhame.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.common.utils.Utils;
import daldanor.daos.MercadoriaDao;

import java.util.Date;

/**
 * Container item of a Vasilhame; saldo is what is left to use in sales.
 */
public class VasilhameItem extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private int vasilhameId;
    private transient Vasilhame vasilhame;
    private int mercadoriaId;
    private transient Mercadoria mercadoria;
    /**
     * Boxed, so it may be null, unlike qtdeUtilizada, which starts at 0.
     */
    private Integer qtde;
    private int qtdeUtilizada;
    private Date dataHoraUtilizada;
    private int operadorIdCancelado;

    public int getVasilhameId() {
        return vasilhameId;
    }

    public void setVasilhameId(int vasilhameId) {
        this.vasilhameId = vasilhameId;
    }

    /**
     * Reads only the cached object with no DAO lookup, so an item built from vasilhameId alone
     * returns null here.
     */
    public Vasilhame getVasilhame() {
        return vasilhame;
    }

    public void setVasilhame(Vasilhame vasilhame) {
        this.vasilhame = vasilhame;
        this.vasilhameId = vasilhame != null && vasilhame.getId() != null ? vasilhame.getId() : 0;
    }

    public int getMercadoriaId() {
        return mercadoriaId;
    }

    public void setMercadoriaId(int mercadoriaId) {
        this.mercadoriaId = mercadoriaId;
    }

    public Mercadoria getMercadoria() {
        if (mercadoriaId > 0 && (mercadoria == null || mercadoria.getId() == null || mercadoriaId != mercadoria.getId())) {
            mercadoria = Dao.getDao(MercadoriaDao.class).find(mercadoriaId);
        }
        return mercadoria;
    }

    public void setMercadoria(Mercadoria mercadoria) {
        this.mercadoria = mercadoria;
        this.mercadoriaId = mercadoria != null && mercadoria.getId() != null ? mercadoria.getId() : 0;
    }

    public Integer getQtde() {
        return qtde;
    }

    public void setQtde(Integer qtde) {
        this.qtde = qtde;
    }

    public int getQtdeUtilizada() {
        return qtdeUtilizada;
    }

    public void setQtdeUtilizada(int qtdeUtilizada) {
        this.qtdeUtilizada = qtdeUtilizada;
    }

    public Date getDataHoraUtilizada() {
        return dataHoraUtilizada;
    }

    public void setDataHoraUtilizada(Date dataHoraUtilizada) {
        this.dataHoraUtilizada = dataHoraUtilizada;
    }

    public int getOperadorIdCancelado() {
        return operadorIdCancelado;
    }

    public void setOperadorIdCancelado(int operadorIdCancelado) {
        this.operadorIdCancelado = operadorIdCancelado;
    }

    /**
     * Deposited minus used, with the boxed qtde passed through Utils.ubx: if that gives 10 and
     * qtdeUtilizada is 4, the saldo is 6, and the result is not held above 0.
     */
    public int getSaldo() {
        return Utils.ubx(qtde) - qtdeUtilizada;
    }
}
