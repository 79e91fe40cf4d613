/*
 * One child row of a RegistroDiario, loaded by RegistroDiario.getItens through registroDiarioId.
 * It holds a tipoTributacao and tributacao pair together with a calculation base, aliquota, the
 * resulting tax value, FCP rate and value, and the operation value. The parent link follows the
 * same pattern as RegistroDiarioFinalizadora: a persisted id and a transient cached object,
 * reloaded through RegistroDiarioDao when missing or mismatched.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.RegistroDiarioDao;

public class RegistroDiarioItem extends Entity<Integer>{

    private static final long serialVersionUID = -2386025993245785340L;
    
    private int registroDiarioId;
    private transient RegistroDiario registroDiario;
    private String tipoTributacao;
    private String tributacao;
    private double vrBaseCalculo;
    private double aliquota;
    private double vrTributacao;
    private double aliqFCP;
    private double vrFCP;
    private double vrOperacao;

    /**
     * Sets only the id. The cached parent is left in place and gets replaced on the next
     * getRegistroDiario call, once its id no longer matches.
     */
    public void setRegistroDiarioId(int registroDiarioId) {
        this.registroDiarioId = registroDiarioId;
    }

    public RegistroDiario getRegistroDiario() {
        // Treats a null parent id as 0, so an unsaved parent paired with registroDiarioId 0 is not
        // reloaded. A cached parent with id 3 and a registroDiarioId of 9 triggers find(9) through
        // the movement DAO.
        if (registroDiario == null || (registroDiario.getId() == null ? 0 : registroDiario.getId()) != registroDiarioId) {
            setRegistroDiario(Dao.getDaoMov(RegistroDiarioDao.class).find(registroDiarioId));
        }
        return registroDiario;
    }

    /**
     * Stores 0 when the parent is null or unsaved, which keeps this row unattached until the
     * parent has an id.
     */
    public void setRegistroDiario(RegistroDiario registroDiario) {
        this.registroDiario = registroDiario;
        if(registroDiario!=null && registroDiario.getId()!=null)
            registroDiarioId = registroDiario.getId();
        else
            registroDiarioId = 0;
    }

    public String getTipoTributacao() {
        return tipoTributacao;
    }

    public void setTipoTributacao(String tipoTributacao) {
        this.tipoTributacao = tipoTributacao;
    }

    public String getTributacao() {
        return tributacao;
    }

    public void setTributacao(String tributacao) {
        this.tributacao = tributacao;
    }

    public double getVrBaseCalculo() {
        return vrBaseCalculo;
    }

    public void setVrBaseCalculo(double vrBaseCalculo) {
        this.vrBaseCalculo = vrBaseCalculo;
    }

    public double getAliquota() {
        return aliquota;
    }

    public void setAliquota(double aliquota) {
        this.aliquota = aliquota;
    }

    public double getVrTributacao() {
        return vrTributacao;
    }

    public void setVrTributacao(double vrTributacao) {
        this.vrTributacao = vrTributacao;
    }

    public double getAliqFCP() {
        return aliqFCP;
    }

    public void setAliqFCP(double aliqFCP) {
        this.aliqFCP = aliqFCP;
    }

    public double getVrFCP() {
        return vrFCP;
    }

    public void setVrFCP(double vrFCP) {
        this.vrFCP = vrFCP;
    }

    public double getVrOperacao() {
        return vrOperacao;
    }

    public void setVrOperacao(double vrOperacao) {
        this.vrOperacao = vrOperacao;
    }
    
    
    
    
    
    
    
}
