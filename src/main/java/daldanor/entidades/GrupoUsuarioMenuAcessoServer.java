/*
 * Bean joining a user group, held by int id, with one MenuAcessoServer value, with plain accessors
 * only.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

public class GrupoUsuarioMenuAcessoServer extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private int grupoUsuarioId;
    /**
     * Plain field, not transient and with no lazy lookup, unlike the id-plus-cache links in the
     * other entities.
     */
    private MenuAcessoServer menuAcessoServer;

    public int getGrupoUsuarioId() {
        return grupoUsuarioId;
    }

    public void setGrupoUsuarioId(int grupoUsuarioId) {
        this.grupoUsuarioId = grupoUsuarioId;
    }

    public MenuAcessoServer getMenuAcessoServer() {
        return menuAcessoServer;
    }

    public void setMenuAcessoServer(MenuAcessoServer menuAcessoServer) {
        this.menuAcessoServer = menuAcessoServer;
    }
}
