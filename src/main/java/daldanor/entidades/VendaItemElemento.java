/*
 * Element chosen for a sale item, with quantity, unit value and total value. Both references are
 * transient caches loaded lazily, the sale item through Dao.getDaoMov and the element through
 * Dao.getDao. Each is keyed by its id field, which the matching setter keeps in step.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.ElementoDao;
import daldanor.daos.VendaItemDao;

/**
 * Element (option, complement) chosen for a sale item (movement).
 */
public class VendaItemElemento extends Entity<Long> {

    private static final long serialVersionUID = 1L;

    private long vendaItemId;
    private transient VendaItem vendaItem;
    private int elementoId;
    private transient Elemento elemento;
    private int qtde;
    private double valorUnitario;
    private double valorTotal;

    public long getVendaItemId() {
        return vendaItemId;
    }

    public void setVendaItemId(long vendaItemId) {
        // Changing only the id is enough: the next getVendaItem sees the mismatch and reloads.
        this.vendaItemId = vendaItemId;
    }

    public VendaItem getVendaItem() {
        if (vendaItemId > 0 && (vendaItem == null || vendaItem.getId() == null || vendaItemId != vendaItem.getId())) {
            vendaItem = Dao.getDaoMov(VendaItemDao.class).find(vendaItemId);
        }
        return vendaItem;
    }

    public void setVendaItem(VendaItem vendaItem) {
        this.vendaItem = vendaItem;
        this.vendaItemId = vendaItem != null && vendaItem.getId() != null ? vendaItem.getId() : 0;
    }

    public int getElementoId() {
        return elementoId;
    }

    public void setElementoId(int elementoId) {
        this.elementoId = elementoId;
    }

    public Elemento getElemento() {
        // A positive elementoId with an empty, unsaved or different cached element triggers a new
        // lookup; an id of 0 returns the cached object as it is.
        if (elementoId > 0 && (elemento == null || elemento.getId() == null || elementoId != elemento.getId())) {
            elemento = Dao.getDao(ElementoDao.class).find(elementoId);
        }
        return elemento;
    }

    public void setElemento(Elemento elemento) {
        this.elemento = elemento;
        this.elementoId = elemento != null && elemento.getId() != null ? elemento.getId() : 0;
    }

    public int getQtde() {
        return qtde;
    }

    public void setQtde(int qtde) {
        this.qtde = qtde;
    }

    public double getValorUnitario() {
        return valorUnitario;
    }

    public void setValorUnitario(double valorUnitario) {
        this.valorUnitario = valorUnitario;
    }

    public double getValorTotal() {
        return valorTotal;
    }

    /**
     * Stored as given: nothing here computes it from qtde and valorUnitario, so the caller keeps
     * them consistent, for example qtde 3 at 2.50 stored as 7.50.
     */
    public void setValorTotal(double valorTotal) {
        this.valorTotal = valorTotal;
    }
}
