/*
 * Plain record of an IBPT row: the state, the NCM and extipi strings, and four rates, two federal,
 * one state and one municipal. Accessors store and return the values unchanged, with no range
 * check.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

/**
 * Approximate tax percentages (IBPT) of an NCM in a state.
 */
public class TributoIBPT extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private Uf uf;
    /**
     * Strings, so codes keep any leading zeros that a numeric type would drop.
     */
    private String ncm;
    private String extipi;
    /**
     * Primitive doubles default to 0, so a rate that was never set cannot be told apart from a
     * rate of zero.
     */
    private double nacionalFederal;
    private double importadosFederal;
    private double estadual;
    private double municipal;

    public Uf getUf() {
        return uf;
    }

    public void setUf(Uf uf) {
        this.uf = uf;
    }

    public String getNcm() {
        return ncm;
    }

    public void setNcm(String ncm) {
        this.ncm = ncm;
    }

    public String getExtipi() {
        return extipi;
    }

    public void setExtipi(String extipi) {
        this.extipi = extipi;
    }

    public double getNacionalFederal() {
        return nacionalFederal;
    }

    public void setNacionalFederal(double nacionalFederal) {
        this.nacionalFederal = nacionalFederal;
    }

    public double getImportadosFederal() {
        return importadosFederal;
    }

    public void setImportadosFederal(double importadosFederal) {
        this.importadosFederal = importadosFederal;
    }

    public double getEstadual() {
        return estadual;
    }

    public void setEstadual(double estadual) {
        this.estadual = estadual;
    }

    public double getMunicipal() {
        return municipal;
    }

    public void setMunicipal(double municipal) {
        this.municipal = municipal;
    }
}
