/*
 * Customer record with identification, card number, up to three dependents, address parts, a phone
 * and a price table id. Each accessor only stores or returns its field, with no checks, trimming
 * or formatting.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

/**
 * Customer (cadastro).
 */
public class Cliente extends Entity<Integer> {

    /**
     * Fixed at 1 so Java serialization does not compute a version from the class layout; changing
     * it makes instances serialized earlier fail to read back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A String, unlike the int codigo of other records here, so leading zeros or letters are kept
     * as given.
     */
    private String codigo;
    private String nome;
    private String nomeFantasia;
    /**
     * Stored exactly as set; nothing here checks its length, digits or punctuation.
     */
    private String cpfCnpj;
    private String nroCartao;
    /**
     * Three fixed slots rather than a list, so a fourth dependent has no field.
     */
    private String dependente1;
    private String dependente2;
    private String dependente3;
    /**
     * The address parts, from logradouro to municipio, are kept as separate strings; no combined
     * address is built here.
     */
    private String logradouro;
    private String numero;
    private String complemento;
    private String bairro;
    private String municipio;
    private String telefone;
    /**
     * Primitive int, so a customer never given a price table reads 0 rather than null.
     */
    private int tabelaPrecoId;

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getNomeFantasia() {
        return nomeFantasia;
    }

    public void setNomeFantasia(String nomeFantasia) {
        this.nomeFantasia = nomeFantasia;
    }

    public String getCpfCnpj() {
        return cpfCnpj;
    }

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    public String getNroCartao() {
        return nroCartao;
    }

    public void setNroCartao(String nroCartao) {
        this.nroCartao = nroCartao;
    }

    public String getDependente1() {
        return dependente1;
    }

    public void setDependente1(String dependente1) {
        this.dependente1 = dependente1;
    }

    public String getDependente2() {
        return dependente2;
    }

    public void setDependente2(String dependente2) {
        this.dependente2 = dependente2;
    }

    public String getDependente3() {
        return dependente3;
    }

    public void setDependente3(String dependente3) {
        this.dependente3 = dependente3;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getMunicipio() {
        return municipio;
    }

    public void setMunicipio(String municipio) {
        this.municipio = municipio;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public int getTabelaPrecoId() {
        return tabelaPrecoId;
    }

    public void setTabelaPrecoId(int tabelaPrecoId) {
        this.tabelaPrecoId = tabelaPrecoId;
    }
}
