/*
 * Serializable bean carrying ticket, valorVenda, codigoLoja and codigoPdv, each read and written
 * through a plain getter and setter with no validation; unset fields keep their defaults of null,
 * 0.0 and 0.
 */
package daldanor.integracao;

import java.io.Serializable;

public class EstacionamentoRequest implements Serializable {

    /**
     * Serialized instances stay readable across builds only while this id and the field set remain
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String ticket;

    private double valorVenda;

    private int codigoLoja;

    private int codigoPdv;

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public double getValorVenda() {
        return valorVenda;
    }

    public void setValorVenda(double valorVenda) {
        this.valorVenda = valorVenda;
    }

    public int getCodigoLoja() {
        return codigoLoja;
    }

    public void setCodigoLoja(int codigoLoja) {
        this.codigoLoja = codigoLoja;
    }

    public int getCodigoPdv() {
        return codigoPdv;
    }

    public void setCodigoPdv(int codigoPdv) {
        this.codigoPdv = codigoPdv;
    }

}
