/*
 * User record with codigo, name, password, UsuarioTipo, active and PDV flags, access expiry date,
 * commission and biometric bytes. getDescricaoCodigo builds a display label. getLojas and
 * getUsuarioGrupos query their DAOs by the entity id on each call, and nothing is cached here.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.UsuarioGrupoDao;
import daldanor.daos.UsuarioLojaDao;

import java.util.Date;
import java.util.List;

/**
 * Operator, supervisor or sales clerk (cadastro), looked up by codigo.
 */
public class Usuario extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    /**
     * The business code shown to users, distinct from the entity id that the DAO lookups below
     * use.
     */
    private int codigo;
    private String nome;
    private String senha;
    private UsuarioTipo tipo;
    private boolean ativo;
    private boolean utilizaPdv;
    private Date dataExpiracaoAcesso;
    private double comissao;
    private byte[] biometria;

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public UsuarioTipo getTipo() {
        return tipo;
    }

    public void setTipo(UsuarioTipo tipo) {
        this.tipo = tipo;
    }

    public boolean isAtivo() {
        return ativo;
    }

    public void setAtivo(boolean ativo) {
        this.ativo = ativo;
    }

    public boolean isUtilizaPdv() {
        return utilizaPdv;
    }

    public void setUtilizaPdv(boolean utilizaPdv) {
        this.utilizaPdv = utilizaPdv;
    }

    public Date getDataExpiracaoAcesso() {
        return dataExpiracaoAcesso;
    }

    public void setDataExpiracaoAcesso(Date dataExpiracaoAcesso) {
        this.dataExpiracaoAcesso = dataExpiracaoAcesso;
    }

    public double getComissao() {
        return comissao;
    }

    public void setComissao(double comissao) {
        this.comissao = comissao;
    }

    /**
     * Returns the stored array itself, and the setter keeps the caller's array, so changes made on
     * either side show through.
     */
    public byte[] getBiometria() {
        return biometria;
    }

    public void setBiometria(byte[] biometria) {
        this.biometria = biometria;
    }

    /**
     * Joins codigo and nome with " - ": codigo 7 and nome "CAIXA" give "7 - CAIXA", and a null
     * nome prints as "7 - null".
     */
    public String getDescricaoCodigo() {
        return codigo + " - " + nome;
    }

    /**
     * Runs a fresh DAO query on every call, keyed by getId() and not by codigo; keep the returned
     * list when it is needed more than once.
     */
    public List<UsuarioLoja> getLojas() {
        return Dao.getDao(UsuarioLojaDao.class).listaPorUsuario(getId());
    }

    public List<UsuarioGrupo> getUsuarioGrupos() {
        return Dao.getDao(UsuarioGrupoDao.class).listaPorUsuario(getId());
    }
}
