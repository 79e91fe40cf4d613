/*
 * One quantity band of a promotion, linked by promocaoId, with nullable price and discount fields.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

/**
 * Quantity band of a promotion with its price or discount.
 */
public class PromocaoFaixaValor extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private int promocaoId;
    /**
     * Band bounds are doubles, so fractional quantities can fall inside; whether each bound is
     * inclusive is decided by the code that compares them.
     */
    private double qtde;
    private double qtdeMax;
    /**
     * Boxed, so each of percentual, valorDesconto and valorUnitario can be null when the band does
     * not use it; readers must check for null before unboxing.
     */
    private Double percentual;
    private Double valorDesconto;
    private Double valorUnitario;

    public int getPromocaoId() {
        return promocaoId;
    }

    public void setPromocaoId(int promocaoId) {
        this.promocaoId = promocaoId;
    }

    public double getQtde() {
        return qtde;
    }

    public void setQtde(double qtde) {
        this.qtde = qtde;
    }

    public double getQtdeMax() {
        return qtdeMax;
    }

    public void setQtdeMax(double qtdeMax) {
        this.qtdeMax = qtdeMax;
    }

    public Double getPercentual() {
        return percentual;
    }

    public void setPercentual(Double percentual) {
        this.percentual = percentual;
    }

    public Double getValorDesconto() {
        return valorDesconto;
    }

    public void setValorDesconto(Double valorDesconto) {
        this.valorDesconto = valorDesconto;
    }

    public Double getValorUnitario() {
        return valorUnitario;
    }

    public void setValorUnitario(Double valorUnitario) {
        this.valorUnitario = valorUnitario;
    }
}
