/*
 * Links a parent product (mercadoriaPai) to one child product (mercadoria) and reaches the
 * per-store prices of that link through MercadoriaComposicaoPrecoDao. Both products are kept as an
 * id plus a transient cache. Id setters clear the cache, and getters reload it whenever it is
 * empty or holds a different id.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.MercadoriaComposicaoPrecoDao;
import daldanor.daos.MercadoriaDao;

import java.util.List;

public class MercadoriaComposicao extends Entity<Integer> {

    private static final long serialVersionUID = -6190036845398354897L;
    private int mercadoriaPaiId;
    private transient Mercadoria mercadoriaPai;
    private int mercadoriaId;
    private transient Mercadoria mercadoria;
    private transient List<MercadoriaComposicaoPreco> precos;
    private String mercadoriaCodigo;
    private String mercadoriaDescricaoReduzida;

    public void setMercadoriaPaiId(int mercadoriaPaiId) {
        this.mercadoriaPaiId = mercadoriaPaiId;
        this.mercadoriaPai = null;
    }

    public int getMercadoriaPaiId() {
        return mercadoriaPaiId;
    }

    public Mercadoria getMercadoriaPai() {
        // A null result from find passes through setMercadoriaPai and resets the id to 0; with id
        // 0 and an empty cache, the query still runs.
        if (mercadoriaPai == null
                || mercadoriaPaiId != mercadoriaPai.getId().intValue()) {
            setMercadoriaPai(Dao.getDao(MercadoriaDao.class).find(mercadoriaPaiId));
        }
        return mercadoriaPai;
    }

    public void setMercadoriaPai(Mercadoria mercadoriaPai) {
        if (mercadoriaPai != null) {
            this.mercadoriaPaiId = mercadoriaPai.getId().intValue();
        } else {
            this.mercadoriaPaiId = 0;
        }
        this.mercadoriaPai = mercadoriaPai;
    }

    public void setMercadoriaId(int mercadoriaId) {
        this.mercadoriaId = mercadoriaId;
        this.mercadoria = null;
    }

    public int getMercadoriaId() {
        return mercadoriaId;
    }

    public Mercadoria getMercadoria() {
        if (mercadoria == null
                || mercadoriaId != mercadoria.getId().intValue()) {
            // Same reload rule as getMercadoriaPai; a null result sets mercadoriaId to 0.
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

    public void setPrecos(List<MercadoriaComposicaoPreco> precos) {
        this.precos = precos;
    }

    /**
     * Lists every price row of this link, loaded once by this entity's id and kept until setPrecos
     * replaces it.
     */
    public List<MercadoriaComposicaoPreco> getPrecos() {
        if (precos == null) {
            precos = Dao.getDao(MercadoriaComposicaoPrecoDao.class).list("mercadoriaComposicaoId = " + id);
        }
        return precos;
    }

    /**
     * Queries on every call, bypassing the cached list, and returns the first row for the store;
     * loja must not be null because its id is read.
     */
    public MercadoriaComposicaoPreco getPreco(Loja loja) {
        return Dao.getDao(MercadoriaComposicaoPrecoDao.class).firstResult("mercadoriaComposicaoId = " + id + " and lojaId = " + loja.getId());
    }
    
    /**
     * Reads the code from the child product on every call, loading it if needed, and overwrites
     * the stored field, so the stored value follows the current mercadoriaId.
     */
    public String getMercadoriaCodigo() {
        mercadoriaCodigo = getMercadoria().getCodigo();
        return mercadoriaCodigo;
    }
    
    public String getMercadoriaDescricaoReduzida() {
        // Same refresh as getMercadoriaCodigo, for the short description.
        mercadoriaDescricaoReduzida = getMercadoria().getDescricaoReduzida();
        return mercadoriaDescricaoReduzida;
    }
}
