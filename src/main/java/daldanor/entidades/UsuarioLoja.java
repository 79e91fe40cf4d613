/*
 * Link row between a user and a store, with the store cached in a transient field that getLoja
 * fills lazily from lojaId.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.LojaDao;

/**
 * A store a user may work in.
 */
public class UsuarioLoja extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private int usuarioId;
    private int lojaId;
    private transient Loja loja;

    public int getUsuarioId() {
        return usuarioId;
    }

    public void setUsuarioId(int usuarioId) {
        this.usuarioId = usuarioId;
    }

    public int getLojaId() {
        return lojaId;
    }

    public void setLojaId(int lojaId) {
        this.lojaId = lojaId;
    }

    public Loja getLoja() {
        // A positive lojaId with an empty, unsaved or mismatched cache triggers a DAO find;
        // otherwise the cached store is returned.
        if (lojaId > 0 && (loja == null || loja.getId() == null || lojaId != loja.getId())) {
            loja = Dao.getDao(LojaDao.class).find(lojaId);
        }
        return loja;
    }

    public void setLoja(Loja loja) {
        this.loja = loja;
        // An unsaved loja (null id) leaves lojaId at 0, so getLoja skips the DAO and returns that
        // same cached object.
        this.lojaId = loja != null && loja.getId() != null ? loja.getId() : 0;
    }
}
