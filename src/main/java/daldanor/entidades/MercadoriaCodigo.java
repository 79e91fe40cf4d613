/*
 * Links a code string to a product by id and carries its own packaging quantity and validity flag;
 * the product itself is fetched lazily from MercadoriaDao and cached in a transient field.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.MercadoriaDao;

public class MercadoriaCodigo extends Entity<Integer> {

    private static final long serialVersionUID = 1L;
    private int mercadoriaId;
    private transient Mercadoria mercadoria;
    private String codigo;
    /**
     * Defaults to 0, and the setter accepts 0, unlike Mercadoria.setQtdeEmbalagem.
     */
    private double qtdeEmbalagem;
    private boolean eanGtinValido;

    public int getMercadoriaId() {
        return mercadoriaId;
    }

    /**
     * Leaves the cached product in place; getMercadoria sees the id mismatch and reloads.
     */
    public void setMercadoriaId(int mercadoriaId) {
        this.mercadoriaId = mercadoriaId;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public Mercadoria getMercadoria() {
        // Reloads when the cache is empty or holds another id, even when mercadoriaId is 0. A null
        // result resets the id to 0 through setMercadoria.
        if (mercadoria == null || (mercadoriaId != mercadoria.getId().intValue())) {
            setMercadoria(Dao.getDao(MercadoriaDao.class).find(mercadoriaId));
        }
        return mercadoria;
    }

    public void setMercadoria(Mercadoria mercadoria) {
        if (mercadoria != null) {
            this.mercadoriaId = mercadoria.getId().intValue();
        } else {
            this.mercadoriaId = 0;
        }
        this.mercadoria = mercadoria;
    }

    public double getQtdeEmbalagem() {
        return qtdeEmbalagem;
    }

    public void setQtdeEmbalagem(double qtdeEmbalagem) {
        this.qtdeEmbalagem = qtdeEmbalagem;
    }

    public boolean isEanGtinValido() {
        return eanGtinValido;
    }

    public void setEanGtinValido(boolean eanGtinValido) {
        this.eanGtinValido = eanGtinValido;
    }
}
