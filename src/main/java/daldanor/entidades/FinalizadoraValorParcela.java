/*
 * Plain bean for one installment of a tender value, holding parent id, installment number, due
 * date, amount and interest, with accessors only and no validation or derived values.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

import java.util.Date;

/**
 * Installment of a tender value (movement).
 */
public class FinalizadoraValorParcela extends Entity<Long> {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, so it may be null until the parent is set; unlike the int links in other
     * entities, there is no lazy getter that resolves the parent object.
     */
    private Long finalizadoraValorId;
    private int parcela;
    private Date dataVencimento;
    private double valor;
    private double juros;

    public Long getFinalizadoraValorId() {
        return finalizadoraValorId;
    }

    public void setFinalizadoraValorId(Long finalizadoraValorId) {
        this.finalizadoraValorId = finalizadoraValorId;
    }

    public int getParcela() {
        return parcela;
    }

    public void setParcela(int parcela) {
        this.parcela = parcela;
    }

    public Date getDataVencimento() {
        return dataVencimento;
    }

    /**
     * The Date reference is stored and returned as given, not copied, so later changes to that
     * object show up here.
     */
    public void setDataVencimento(Date dataVencimento) {
        this.dataVencimento = dataVencimento;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public double getJuros() {
        return juros;
    }

    public void setJuros(double juros) {
        this.juros = juros;
    }
}
