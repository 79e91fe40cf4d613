/*
 * Price row linking a product and a price table, each held as an int id plus a transient cached
 * object. The getter reloads that object through its DAO whenever the cache is missing or holds a
 * different id, and the object setters rewrite the id, giving 0 for null or unsaved objects. Sale
 * and offer prices are plain doubles, and getPrecoAtual chooses between them.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.MercadoriaDao;
import daldanor.daos.TabelaPrecoDao;

/**
 * Price of a product in a price table, for one store (lojaId) or all (0).
 */
public class MercadoriaPreco extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private int mercadoriaId;
    private transient Mercadoria mercadoria;
    private int tabelaPrecoId;
    private transient TabelaPreco tabelaPreco;
    private int lojaId;
    /**
     * Plain double with no rounding or range check here.
     */
    private double precoVenda;
    private double precoOferta;

    public int getMercadoriaId() {
        return mercadoriaId;
    }

    public void setMercadoriaId(int mercadoriaId) {
        this.mercadoriaId = mercadoriaId;
    }

    public Mercadoria getMercadoria() {
        // With mercadoriaId 0 or less, no lookup is made and the cached field is returned as is.
        if (mercadoriaId > 0 && (mercadoria == null || mercadoria.getId() == null || mercadoriaId != mercadoria.getId())) {
            mercadoria = Dao.getDao(MercadoriaDao.class).find(mercadoriaId);
        }
        return mercadoria;
    }

    public void setMercadoria(Mercadoria mercadoria) {
        this.mercadoria = mercadoria;
        this.mercadoriaId = mercadoria != null && mercadoria.getId() != null ? mercadoria.getId() : 0;
    }

    public int getTabelaPrecoId() {
        return tabelaPrecoId;
    }

    public void setTabelaPrecoId(int tabelaPrecoId) {
        this.tabelaPrecoId = tabelaPrecoId;
    }

    public TabelaPreco getTabelaPreco() {
        // Reloads for a positive id whose cache is null, unsaved or has another id; for example,
        // id 2 with cached table 9 calls find(2).
        if (tabelaPrecoId > 0 && (tabelaPreco == null || tabelaPreco.getId() == null || tabelaPrecoId != tabelaPreco.getId())) {
            tabelaPreco = Dao.getDao(TabelaPrecoDao.class).find(tabelaPrecoId);
        }
        return tabelaPreco;
    }

    public void setTabelaPreco(TabelaPreco tabelaPreco) {
        this.tabelaPreco = tabelaPreco;
        this.tabelaPrecoId = tabelaPreco != null && tabelaPreco.getId() != null ? tabelaPreco.getId() : 0;
    }

    public int getLojaId() {
        return lojaId;
    }

    public void setLojaId(int lojaId) {
        this.lojaId = lojaId;
    }

    public double getPrecoVenda() {
        return precoVenda;
    }

    public void setPrecoVenda(double precoVenda) {
        this.precoVenda = precoVenda;
    }

    public double getPrecoOferta() {
        return precoOferta;
    }

    public void setPrecoOferta(double precoOferta) {
        this.precoOferta = precoOferta;
    }

    /**
     * The offer price when there is one, else the sale price.
     */
    public double getPrecoAtual() {
        // Only a strictly positive offer wins: offer 0 with sale 10.00 gives 10.00, offer 8.50
        // gives 8.50, and a negative offer also falls back to the sale price.
        return precoOferta > 0 ? precoOferta : precoVenda;
    }
}
