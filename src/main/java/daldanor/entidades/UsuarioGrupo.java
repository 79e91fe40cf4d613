/*
 * Link row between a user and a user group. It holds both ids and a transient cached GrupoUsuario,
 * which the getter loads from grupoUsuarioId on demand and the setter keeps in step with the id.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.GrupoUsuarioDao;

/**
 * A user's membership of a user group.
 */
public class UsuarioGrupo extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private int usuarioId;
    private int grupoUsuarioId;
    private transient GrupoUsuario grupoUsuario;

    public int getUsuarioId() {
        return usuarioId;
    }

    public void setUsuarioId(int usuarioId) {
        this.usuarioId = usuarioId;
    }

    public int getGrupoUsuarioId() {
        return grupoUsuarioId;
    }

    public void setGrupoUsuarioId(int grupoUsuarioId) {
        this.grupoUsuarioId = grupoUsuarioId;
    }

    public GrupoUsuario getGrupoUsuario() {
        // Reloads only for a positive id when the cache is empty, unsaved or holds another id, so
        // calling setGrupoUsuarioId alone is enough to make the next call fetch the new group.
        if (grupoUsuarioId > 0 && (grupoUsuario == null || grupoUsuario.getId() == null || grupoUsuarioId != grupoUsuario.getId())) {
            grupoUsuario = Dao.getDao(GrupoUsuarioDao.class).find(grupoUsuarioId);
        }
        return grupoUsuario;
    }

    public void setGrupoUsuario(GrupoUsuario grupoUsuario) {
        this.grupoUsuario = grupoUsuario;
        this.grupoUsuarioId = grupoUsuario != null && grupoUsuario.getId() != null ? grupoUsuario.getId() : 0;
    }
}
