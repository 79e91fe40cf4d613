/*
 * Links one finalizadora to a RegistroDiario and records its value, change and count. Each link is
 * kept as a persisted int id plus a transient cached object. Getters reload the cached object from
 * the matching DAO when it is missing or when its id differs from the stored id. Object setters
 * rewrite the id, using 0 for null.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.FinalizadoraDao;
import daldanor.daos.RegistroDiarioDao;

public class RegistroDiarioFinalizadora extends Entity<Integer>{

    private static final long serialVersionUID = -5368465675946796184L;
    
    private int registroDiarioId;
    private transient RegistroDiario registroDiario;
    private int finalizadoraId;
    private transient Finalizadora finalizadora;
    private double valor;    
    private double valorTroco;
    private int qtdeFinalizadora;

    public void setRegistroDiarioId(int registroDiarioId) {
        this.registroDiarioId = registroDiarioId;
    }

    /**
     * An unsaved parent with a null id stores 0 here; getRegistroDiario also maps a null id to 0,
     * so that unsaved object stays cached instead of being reloaded.
     */
    public void setRegistroDiario(RegistroDiario registroDiario) {
        this.registroDiario = registroDiario;
        if(registroDiario!=null && registroDiario.getId()!=null)
            registroDiarioId = registroDiario.getId();
        else
            registroDiarioId = 0;
    }

    public RegistroDiario getRegistroDiario() {
        // The parent is looked up through getDaoMov, while the finalizadora is looked up through
        // getDao. A cached parent with id 5 and a registroDiarioId of 8 triggers find(8).
        if (registroDiario == null || (registroDiario.getId() == null ? 0 : registroDiario.getId()) != registroDiarioId) {
            setRegistroDiario(Dao.getDaoMov(RegistroDiarioDao.class).find(registroDiarioId));
        }
        return registroDiario;
    }

    public int getFinalizadoraId() {
        return finalizadoraId;
    }

    public void setFinalizadoraId(int finalizadoraId) {
        this.finalizadoraId = finalizadoraId;
    }

    public Finalizadora getFinalizadora() {
        if (finalizadora == null || finalizadora.getId() != finalizadoraId) {
            setFinalizadora(Dao.getDao(FinalizadoraDao.class).find(finalizadoraId));
        }
        return finalizadora;
    }

    /**
     * Unlike setRegistroDiario, this has no null-id guard; finalizadoraId takes the object's
     * getId() directly.
     */
    public void setFinalizadora(Finalizadora finalizadora) {
        this.finalizadora = finalizadora;
        if(finalizadora!=null)
            finalizadoraId = finalizadora.getId();
        else
            finalizadoraId = 0;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public double getValorTroco() {
        return valorTroco;
    }

    public void setValorTroco(double valorTroco) {
        this.valorTroco = valorTroco;
    }

    public int getQtdeFinalizadora() {
        return qtdeFinalizadora;
    }

    public void setQtdeFinalizadora(int qtdeFinalizadora) {
        this.qtdeFinalizadora = qtdeFinalizadora;
    }


    
    

}
