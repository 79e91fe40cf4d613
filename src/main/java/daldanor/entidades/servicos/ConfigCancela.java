/*
 * Holds two flags for a parking barrier service, one for receipt operations and one for gas
 * voucher operations releasing the barrier. Both default to false, so a new instance releases for
 * neither.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.Entity;

/**
 * Settings of a parking barrier service (which operations release the barrier).
 */
public class ConfigCancela extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private boolean liberaRecebimento;
    private boolean liberaValeGas;

    public boolean isLiberaRecebimento() {
        return liberaRecebimento;
    }

    public void setLiberaRecebimento(boolean liberaRecebimento) {
        this.liberaRecebimento = liberaRecebimento;
    }

    public boolean isLiberaValeGas() {
        return liberaValeGas;
    }

    public void setLiberaValeGas(boolean liberaValeGas) {
        this.liberaValeGas = liberaValeGas;
    }
}
