/*
 * Printing sector, with a description and the host name and port where its printer is reached.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

/**
 * Printing sector (kitchen, bar, ...) reached over the network.
 */
public class SetorImpressao extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private String descricao;
    private String hostname;
    /**
     * Primitive int that is 0 when unset. There is no range check, so values outside 1 to 65535
     * are kept as given.
     */
    private int porta;

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getPorta() {
        return porta;
    }

    public void setPorta(int porta) {
        this.porta = porta;
    }
}
