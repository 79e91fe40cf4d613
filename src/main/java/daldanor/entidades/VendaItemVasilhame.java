/*
 * Record of how many units of a deposited container a sale item used. The sale item is cached
 * transiently and fetched lazily by vendaItemId, but the VasilhameItem is held only as the object
 * last given to its setter.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.VendaItemDao;

/**
 * Use of a deposited container by a sale item (movement).
 */
public class VendaItemVasilhame extends Entity<Long> {

    private static final long serialVersionUID = 1L;

    private long vendaItemId;
    private transient VendaItem vendaItem;
    private int vasilhameItemId;
    private transient VasilhameItem vasilhameItem;
    /**
     * Set separately from VasilhameItem.qtdeUtilizada; nothing in this class ties the two counts
     * together.
     */
    private int qtdeUtilizada;

    public long getVendaItemId() {
        return vendaItemId;
    }

    public void setVendaItemId(long vendaItemId) {
        this.vendaItemId = vendaItemId;
    }

    public VendaItem getVendaItem() {
        // Reloads when the id is positive and the cache is empty, unsaved or holds another sale
        // item.
        if (vendaItemId > 0 && (vendaItem == null || vendaItem.getId() == null || vendaItemId != vendaItem.getId())) {
            vendaItem = Dao.getDaoMov(VendaItemDao.class).find(vendaItemId);
        }
        return vendaItem;
    }

    public void setVendaItem(VendaItem vendaItem) {
        this.vendaItem = vendaItem;
        this.vendaItemId = vendaItem != null && vendaItem.getId() != null ? vendaItem.getId() : 0;
    }

    public int getVasilhameItemId() {
        return vasilhameItemId;
    }

    public void setVasilhameItemId(int vasilhameItemId) {
        this.vasilhameItemId = vasilhameItemId;
    }

    /**
     * No lookup here: setting vasilhameItemId alone leaves the cached item as it was, which is
     * null on a fresh object.
     */
    public VasilhameItem getVasilhameItem() {
        return vasilhameItem;
    }

    public void setVasilhameItem(VasilhameItem vasilhameItem) {
        this.vasilhameItem = vasilhameItem;
        this.vasilhameItemId = vasilhameItem != null && vasilhameItem.getId() != null ? vasilhameItem.getId() : 0;
    }

    public int getQtdeUtilizada() {
        return qtdeUtilizada;
    }

    public void setQtdeUtilizada(int qtdeUtilizada) {
        this.qtdeUtilizada = qtdeUtilizada;
    }
}
