/*
 * Bean pairing a product code string with a counted quantity, with plain accessors only.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

/**
 * Counted quantity of a product code in a stock count.
 */
public class InventarioItem extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private String plu;
    /**
     * A double, so fractional counts are accepted; no sign or range check is made.
     */
    private double quantidade;

    public String getPlu() {
        return plu;
    }

    public void setPlu(String plu) {
        this.plu = plu;
    }

    public double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(double quantidade) {
        this.quantidade = quantidade;
    }
}
