/*
 * Holds the result of one gas voucher sale, which is serialized as JSON. It keeps the network
 * code, the host NSU and NSU fields, the authorizer id, the situation, the amount, two via
 * strings, the establishment code and the product description. Three further NSU fields relate to
 * cancellation. Every member is a plain getter or setter, so no value is derived or checked here.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

/**
 * Gas voucher sale answered by the gas company; stored as JSON in the operation item.
 */
public class VendaValeGas extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    /**
     * codigoRede is a primitive int and reads 0 when unset, while autorizadorId is an Integer and
     * can be null.
     */
    private int codigoRede;
    private String nsuHost;
    private Integer autorizadorId;
    /**
     * Reuses the situation type nested in CorrespondenteBancario instead of declaring an enum of
     * its own.
     */
    private CorrespondenteBancario.CorrespondenteBancarioTipo situacaoTipo;
    private String nsu;
    private String nsuOrigem;
    /**
     * The amount is kept as a double.
     */
    private double valor;
    /**
     * via1 and via2 are stored as plain strings with no length or format check.
     */
    private String via1;
    private String via2;
    private String codigoEstabelecimento;
    private String descricaoProduto;
    /**
     * The three cancellation NSUs are separate from nsuHost, nsu and nsuOrigem; nothing in this
     * class copies one into another.
     */
    private String nsuHostCancelamento;
    private String nsuPdvCancelamento;
    private String nsuPdvOrigCancelamento;

    public int getCodigoRede() {
        return codigoRede;
    }

    public void setCodigoRede(int codigoRede) {
        this.codigoRede = codigoRede;
    }

    public String getNsuHost() {
        return nsuHost;
    }

    public void setNsuHost(String nsuHost) {
        this.nsuHost = nsuHost;
    }

    public Integer getAutorizadorId() {
        return autorizadorId;
    }

    public void setAutorizadorId(Integer autorizadorId) {
        this.autorizadorId = autorizadorId;
    }

    public CorrespondenteBancario.CorrespondenteBancarioTipo getSituacaoTipo() {
        return situacaoTipo;
    }

    public void setSituacaoTipo(CorrespondenteBancario.CorrespondenteBancarioTipo situacaoTipo) {
        this.situacaoTipo = situacaoTipo;
    }

    public String getNsu() {
        return nsu;
    }

    public void setNsu(String nsu) {
        this.nsu = nsu;
    }

    public String getNsuOrigem() {
        return nsuOrigem;
    }

    public void setNsuOrigem(String nsuOrigem) {
        this.nsuOrigem = nsuOrigem;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public String getVia1() {
        return via1;
    }

    public void setVia1(String via1) {
        this.via1 = via1;
    }

    public String getVia2() {
        return via2;
    }

    public void setVia2(String via2) {
        this.via2 = via2;
    }

    public String getCodigoEstabelecimento() {
        return codigoEstabelecimento;
    }

    public void setCodigoEstabelecimento(String codigoEstabelecimento) {
        this.codigoEstabelecimento = codigoEstabelecimento;
    }

    public String getDescricaoProduto() {
        return descricaoProduto;
    }

    public void setDescricaoProduto(String descricaoProduto) {
        this.descricaoProduto = descricaoProduto;
    }

    public String getNsuHostCancelamento() {
        return nsuHostCancelamento;
    }

    public void setNsuHostCancelamento(String nsuHostCancelamento) {
        this.nsuHostCancelamento = nsuHostCancelamento;
    }

    public String getNsuPdvCancelamento() {
        return nsuPdvCancelamento;
    }

    public void setNsuPdvCancelamento(String nsuPdvCancelamento) {
        this.nsuPdvCancelamento = nsuPdvCancelamento;
    }

    public String getNsuPdvOrigCancelamento() {
        return nsuPdvOrigCancelamento;
    }

    public void setNsuPdvOrigCancelamento(String nsuPdvOrigCancelamento) {
        this.nsuPdvOrigCancelamento = nsuPdvOrigCancelamento;
    }
}
