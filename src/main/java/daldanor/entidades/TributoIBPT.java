package daldanor.entidades;

import daldanor.common.persistance.Entity;

/**
 * Approximate tax percentages (IBPT) of an NCM.
 */
public class TributoIBPT extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private String ncm;
    private String exTipi;
    private double nacionalFederal;
    private double importadosFederal;
    private double estadual;
    private double municipal;

    public String getNcm() {
        return ncm;
    }

    public void setNcm(String ncm) {
        this.ncm = ncm;
    }

    public String getExTipi() {
        return exTipi;
    }

    public void setExTipi(String exTipi) {
        this.exTipi = exTipi;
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
