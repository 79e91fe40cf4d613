/*
 * Joins a user group to one Operacao value. The group is kept as an int id plus a transient cache
 * that is loaded lazily from GrupoUsuarioDao. The operation is stored directly. Serialization
 * keeps the group id and drops the cached group.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.GrupoUsuarioDao;

/**
 * Operation allowed to a user group.
 */
public class GrupoUsuarioOperacao extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private int grupoUsuarioId;
    private transient GrupoUsuario grupoUsuario;
    private Operacao operacao;

    public int getGrupoUsuarioId() {
        return grupoUsuarioId;
    }

    public void setGrupoUsuarioId(int grupoUsuarioId) {
        this.grupoUsuarioId = grupoUsuarioId;
    }

    /**
     * Queries GrupoUsuarioDao only when the id is positive and the cache is null, unsaved, or for
     * a different id. For example, id 2 with cached group 9 reloads group 2, while id 0 returns
     * the cache unchanged.
     */
    public GrupoUsuario getGrupoUsuario() {
        if (grupoUsuarioId > 0 && (grupoUsuario == null || grupoUsuario.getId() == null || grupoUsuarioId != grupoUsuario.getId())) {
            grupoUsuario = Dao.getDao(GrupoUsuarioDao.class).find(grupoUsuarioId);
        }
        return grupoUsuario;
    }

    /**
     * A null group, or one with a null id, sets the id to 0, so the getter then returns this
     * object without any lookup.
     */
    public void setGrupoUsuario(GrupoUsuario grupoUsuario) {
        this.grupoUsuario = grupoUsuario;
        this.grupoUsuarioId = grupoUsuario != null && grupoUsuario.getId() != null ? grupoUsuario.getId() : 0;
    }

    public Operacao getOperacao() {
        return operacao;
    }

    public void setOperacao(Operacao operacao) {
        this.operacao = operacao;
    }
}
