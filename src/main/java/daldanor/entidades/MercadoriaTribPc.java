/*
 * PIS/COFINS row of a product in a tax group, built like the ICMS row: a lazily loaded product
 * cached against mercadoriaId and a bare grupoFiscalId. Each of the two taxes has its own CST plus
 * a percentage rate and a per-value rate. All rates are primitive doubles that default to 0, with
 * no checks here.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.MercadoriaDao;

/**
 * PIS/COFINS taxation of a product in a tax group.
 */
public class MercadoriaTribPc extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private int mercadoriaId;
    private transient Mercadoria mercadoria;
    private int grupoFiscalId;
    private CstPisCofins cstPis;
    /**
     * Percentage and value rates are both stored; nothing here stops both being nonzero or says
     * which one applies.
     */
    private double aliqPisPerc;
    private double aliqPisValor;
    private CstPisCofins cstCofins;
    private double aliqCofinsPerc;
    private double aliqCofinsValor;

    public int getMercadoriaId() {
        return mercadoriaId;
    }

    public void setMercadoriaId(int mercadoriaId) {
        this.mercadoriaId = mercadoriaId;
    }

    public Mercadoria getMercadoria() {
        // Reloads when the id is positive and the cache is null, unsaved or of a different
        // product; for example, id 12 with cached product 12 keeps the cache.
        if (mercadoriaId > 0 && (mercadoria == null || mercadoria.getId() == null || mercadoriaId != mercadoria.getId())) {
            mercadoria = Dao.getDao(MercadoriaDao.class).find(mercadoriaId);
        }
        return mercadoria;
    }

    public void setMercadoria(Mercadoria mercadoria) {
        this.mercadoria = mercadoria;
        // A null or unsaved product resets the id to 0.
        this.mercadoriaId = mercadoria != null && mercadoria.getId() != null ? mercadoria.getId() : 0;
    }

    public int getGrupoFiscalId() {
        return grupoFiscalId;
    }

    public void setGrupoFiscalId(int grupoFiscalId) {
        this.grupoFiscalId = grupoFiscalId;
    }

    public CstPisCofins getCstPis() {
        return cstPis;
    }

    public void setCstPis(CstPisCofins cstPis) {
        this.cstPis = cstPis;
    }

    public double getAliqPisPerc() {
        return aliqPisPerc;
    }

    public void setAliqPisPerc(double aliqPisPerc) {
        this.aliqPisPerc = aliqPisPerc;
    }

    public double getAliqPisValor() {
        return aliqPisValor;
    }

    public void setAliqPisValor(double aliqPisValor) {
        this.aliqPisValor = aliqPisValor;
    }

    public CstPisCofins getCstCofins() {
        return cstCofins;
    }

    public void setCstCofins(CstPisCofins cstCofins) {
        this.cstCofins = cstCofins;
    }

    public double getAliqCofinsPerc() {
        return aliqCofinsPerc;
    }

    public void setAliqCofinsPerc(double aliqCofinsPerc) {
        this.aliqCofinsPerc = aliqCofinsPerc;
    }

    public double getAliqCofinsValor() {
        return aliqCofinsValor;
    }

    public void setAliqCofinsValor(double aliqCofinsValor) {
        this.aliqCofinsValor = aliqCofinsValor;
    }
}
