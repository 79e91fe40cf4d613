/*
 * Complementary value attached to a sale item, with its type, value, percentage, quantity and
 * free-text extra data. The sale item is cached in a transient field, fetched through
 * Dao.getDaoMov by vendaItemId when needed, and kept in step with the id by setVendaItem.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.VendaItemDao;

/**
 * Complementary value of a sale item (discounts, surcharges, pack prices, ...), by TipoCompVendaItem (movement).
 */
public class VendaItemCompValor extends Entity<Long> {

    private static final long serialVersionUID = 1L;

    private long vendaItemId;
    private transient VendaItem vendaItem;
    private TipoCompVendaItem tipoComplemento;
    /**
     * valor, percentual and qtde are primitives that read 0 when unset; nothing here derives one
     * from another.
     */
    private double valor;
    private double percentual;
    private double qtde;
    private String dadosComplementar;

    public long getVendaItemId() {
        return vendaItemId;
    }

    public void setVendaItemId(long vendaItemId) {
        this.vendaItemId = vendaItemId;
    }

    public VendaItem getVendaItem() {
        // Compares the primitive id with the cached item's id by value after unboxing; a mismatch,
        // an empty cache or an unsaved cached item triggers a fresh find.
        if (vendaItemId > 0 && (vendaItem == null || vendaItem.getId() == null || vendaItemId != vendaItem.getId())) {
            vendaItem = Dao.getDaoMov(VendaItemDao.class).find(vendaItemId);
        }
        return vendaItem;
    }

    public void setVendaItem(VendaItem vendaItem) {
        this.vendaItem = vendaItem;
        // An unsaved sale item sets the id to 0, and the getter then returns the cached object
        // without a lookup.
        this.vendaItemId = vendaItem != null && vendaItem.getId() != null ? vendaItem.getId() : 0;
    }

    public TipoCompVendaItem getTipoComplemento() {
        return tipoComplemento;
    }

    public void setTipoComplemento(TipoCompVendaItem tipoComplemento) {
        this.tipoComplemento = tipoComplemento;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public double getPercentual() {
        return percentual;
    }

    public void setPercentual(double percentual) {
        this.percentual = percentual;
    }

    public double getQtde() {
        return qtde;
    }

    public void setQtde(double qtde) {
        this.qtde = qtde;
    }

    public String getDadosComplementar() {
        return dadosComplementar;
    }

    public void setDadosComplementar(String dadosComplementar) {
        this.dadosComplementar = dadosComplementar;
    }
}
