/*
 * Records a donation tied to a sale by its long id and to a coupon by an int id. The Venda object
 * is loaded lazily, while the coupon has no object field.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.VendaDao;

/**
 * Donation of a promotional coupon made in a sale (movement).
 */
public class CupomPromocionalDoacao extends Entity<Long> {

    private static final long serialVersionUID = 1L;

    private long vendaId;
    private transient Venda venda;
    private int cupomPromocionalId;
    private String instituicao;

    public long getVendaId() {
        return vendaId;
    }

    public void setVendaId(long vendaId) {
        this.vendaId = vendaId;
    }

    /**
     * Reads through Dao.getDaoMov, not getDao. It queries only when vendaId is positive and the
     * cached sale is missing, unsaved or has another id. A vendaId of 0 returns the cache
     * unchanged.
     */
    public Venda getVenda() {
        if (vendaId > 0 && (venda == null || venda.getId() == null || vendaId != venda.getId())) {
            venda = Dao.getDaoMov(VendaDao.class).find(vendaId);
        }
        return venda;
    }

    /**
     * A null or unsaved sale sets vendaId to 0.
     */
    public void setVenda(Venda venda) {
        this.venda = venda;
        this.vendaId = venda != null && venda.getId() != null ? venda.getId() : 0;
    }

    public int getCupomPromocionalId() {
        return cupomPromocionalId;
    }

    public void setCupomPromocionalId(int cupomPromocionalId) {
        this.cupomPromocionalId = cupomPromocionalId;
    }

    public String getInstituicao() {
        return instituicao;
    }

    public void setInstituicao(String instituicao) {
        this.instituicao = instituicao;
    }
}
