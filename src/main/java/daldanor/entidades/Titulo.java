/*
 * Plain data holder for a bill: document number, issue and due dates, value, interest, received
 * value, last received value and its TituloSituacao. Getters and setters store and return the
 * values as given, with no checks or derived fields.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

import java.util.Date;

/**
 * Bill received in the other operations; stored as JSON in the operation item.
 */
public class Titulo extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private String numeroDocumento;
    /**
     * The Date objects are stored and returned as the same instances, so a caller that mutates one
     * also changes this bill.
     */
    private Date dataEmissao;
    private Date dataVencimento;
    /**
     * Boxed, so it can be null when unset, unlike juro below, a primitive that reads 0; unboxing a
     * null value in arithmetic throws NullPointerException.
     */
    private Double valor;
    private double juro;
    private Double valorRecebido;
    private Double ultimoValorRecebido;
    private TituloSituacao situacao;

    public String getNumeroDocumento() {
        return numeroDocumento;
    }

    public void setNumeroDocumento(String numeroDocumento) {
        this.numeroDocumento = numeroDocumento;
    }

    public Date getDataEmissao() {
        return dataEmissao;
    }

    public void setDataEmissao(Date dataEmissao) {
        this.dataEmissao = dataEmissao;
    }

    public Date getDataVencimento() {
        return dataVencimento;
    }

    public void setDataVencimento(Date dataVencimento) {
        this.dataVencimento = dataVencimento;
    }

    public Double getValor() {
        return valor;
    }

    public void setValor(Double valor) {
        this.valor = valor;
    }

    public double getJuro() {
        return juro;
    }

    public void setJuro(double juro) {
        this.juro = juro;
    }

    public Double getValorRecebido() {
        return valorRecebido;
    }

    public void setValorRecebido(Double valorRecebido) {
        this.valorRecebido = valorRecebido;
    }

    public Double getUltimoValorRecebido() {
        return ultimoValorRecebido;
    }

    public void setUltimoValorRecebido(Double ultimoValorRecebido) {
        this.ultimoValorRecebido = ultimoValorRecebido;
    }

    public TituloSituacao getSituacao() {
        return situacao;
    }

    public void setSituacao(TituloSituacao situacao) {
        this.situacao = situacao;
    }
}
