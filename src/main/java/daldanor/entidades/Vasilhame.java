/*
 * Header of a container deposit: timestamp, operator and its list of VasilhameItem. The operator
 * is cached in a transient field and loaded lazily by operadorId. addItem links each item back to
 * this header before adding it to the list.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.UsuarioDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Deposit of empty containers (vasilhames) handed in by a customer, with its items.
 */
public class Vasilhame extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private Date dataHora;
    private int operadorId;
    private transient Usuario operador;
    private List<VasilhameItem> itens;

    public Date getDataHora() {
        return dataHora;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
    }

    public int getOperadorId() {
        return operadorId;
    }

    public void setOperadorId(int operadorId) {
        this.operadorId = operadorId;
    }

    /**
     * Hits the DAO only when operadorId is positive and the cached user is missing, unsaved or a
     * different user.
     */
    public Usuario getOperador() {
        if (operadorId > 0 && (operador == null || operador.getId() == null || operadorId != operador.getId())) {
            operador = Dao.getDao(UsuarioDao.class).find(operadorId);
        }
        return operador;
    }

    public void setOperador(Usuario operador) {
        this.operador = operador;
        this.operadorId = operador != null && operador.getId() != null ? operador.getId() : 0;
    }

    /**
     * Never returns null: a missing list, including one cleared by setItens(null), is replaced by
     * an empty ArrayList that later calls share.
     */
    public List<VasilhameItem> getItens() {
        if (itens == null) {
            itens = new ArrayList<>();
        }
        return itens;
    }

    public void setItens(List<VasilhameItem> itens) {
        this.itens = itens;
    }

    /**
     * The item must not be null. Its vasilhameId becomes this header's id, or 0 while this header
     * has no id yet.
     */
    public void addItem(VasilhameItem item) {
        item.setVasilhame(this);
        getItens().add(item);
    }
}
