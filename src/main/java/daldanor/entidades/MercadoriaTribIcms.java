/*
 * Per-product ICMS row within a tax group. The group is referenced by a bare int grupoFiscalId
 * with no cached object, while the product uses the id-plus-transient-cache pattern whose getter
 * reloads from MercadoriaDao on a mismatch. The remaining fields are plain tax data: CST and CSOSN
 * codes, rates, base reduction, FCP rate, CEST and a benefit code.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.MercadoriaDao;

/**
 * ICMS taxation of a product in a tax group.
 */
public class MercadoriaTribIcms extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private int mercadoriaId;
    private transient Mercadoria mercadoria;
    /**
     * Plain id with no getter-side lookup, unlike mercadoriaId.
     */
    private int grupoFiscalId;
    /**
     * Both cstIcms and csosn can be set; this class neither picks one nor requires either.
     */
    private CstIcms cstIcms;
    private CsosnIcms csosn;
    /**
     * Boxed Double, so unlike the other rates it can be null and must be checked before unboxing.
     */
    private Double aliqIcms;
    /**
     * Primitive rate kept apart from aliqIcms; it defaults to 0.
     */
    private double aliqIcmsOriginal;
    private double redBaseIcms;
    private double aliqFCP;
    private String cest;
    private String codigoBeneficio;

    public int getMercadoriaId() {
        return mercadoriaId;
    }

    public void setMercadoriaId(int mercadoriaId) {
        this.mercadoriaId = mercadoriaId;
    }

    public Mercadoria getMercadoria() {
        // Looks up only for a positive id whose cache is null, unsaved, or of another product.
        if (mercadoriaId > 0 && (mercadoria == null || mercadoria.getId() == null || mercadoriaId != mercadoria.getId())) {
            mercadoria = Dao.getDao(MercadoriaDao.class).find(mercadoriaId);
        }
        return mercadoria;
    }

    public void setMercadoria(Mercadoria mercadoria) {
        this.mercadoria = mercadoria;
        // A null or unsaved product sets mercadoriaId to 0, which disables the lookup in
        // getMercadoria.
        this.mercadoriaId = mercadoria != null && mercadoria.getId() != null ? mercadoria.getId() : 0;
    }

    public int getGrupoFiscalId() {
        return grupoFiscalId;
    }

    public void setGrupoFiscalId(int grupoFiscalId) {
        this.grupoFiscalId = grupoFiscalId;
    }

    public CstIcms getCstIcms() {
        return cstIcms;
    }

    public void setCstIcms(CstIcms cstIcms) {
        this.cstIcms = cstIcms;
    }

    public CsosnIcms getCsosn() {
        return csosn;
    }

    public void setCsosn(CsosnIcms csosn) {
        this.csosn = csosn;
    }

    public Double getAliqIcms() {
        return aliqIcms;
    }

    public void setAliqIcms(Double aliqIcms) {
        this.aliqIcms = aliqIcms;
    }

    public double getAliqIcmsOriginal() {
        return aliqIcmsOriginal;
    }

    public void setAliqIcmsOriginal(double aliqIcmsOriginal) {
        this.aliqIcmsOriginal = aliqIcmsOriginal;
    }

    public double getRedBaseIcms() {
        return redBaseIcms;
    }

    public void setRedBaseIcms(double redBaseIcms) {
        this.redBaseIcms = redBaseIcms;
    }

    public double getAliqFCP() {
        return aliqFCP;
    }

    public void setAliqFCP(double aliqFCP) {
        this.aliqFCP = aliqFCP;
    }

    public String getCest() {
        return cest;
    }

    public void setCest(String cest) {
        this.cest = cest;
    }

    public String getCodigoBeneficio() {
        return codigoBeneficio;
    }

    public void setCodigoBeneficio(String codigoBeneficio) {
        this.codigoBeneficio = codigoBeneficio;
    }
}
