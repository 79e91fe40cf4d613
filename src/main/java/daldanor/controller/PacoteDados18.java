package daldanor.controller;

import java.util.Date;

/**
 * Dados do cliente pedidos na venda de mercadoria destinada a maiores de 18 anos.
 */
public class PacoteDados18 {

    private String rg;
    /**
     * Nothing here checks the age; both fields may stay null.
     */
    private Date dataNascimento;

    public String getRg() {
        return rg;
    }

    public void setRg(String rg) {
        this.rg = rg;
    }

    public Date getDataNascimento() {
        return dataNascimento;
    }

    public void setDataNascimento(Date dataNascimento) {
        this.dataNascimento = dataNascimento;
    }
}
