/*
 * Links one goods item to one promotion group through two int ids, each paired with a transient
 * cached object. Each getter loads its object lazily from its own Dao when the id is positive and
 * the cache is missing or stale. Each setter stores the object and copies its id. Only the ids
 * survive serialization, so the objects are fetched again after a round trip.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.GrupoPromocaoDao;
import daldanor.daos.MercadoriaDao;

public class GrupoPromocaoItem extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private int grupoPromocaoId;
    /**
     * Cache for grupoPromocaoId; transient, so it is null after deserialization.
     */
    private transient GrupoPromocao grupoPromocao;
    private int mercadoriaId;
    private transient Mercadoria mercadoria;

    public int getGrupoPromocaoId() {
        return grupoPromocaoId;
    }

    public void setGrupoPromocaoId(int grupoPromocaoId) {
        this.grupoPromocaoId = grupoPromocaoId;
    }

    /**
     * Calls GrupoPromocaoDao.find only if the id is positive and the cache is null, unsaved, or
     * for another id. For example, id 7 with cached group 4 reloads group 7. With id 0, whatever
     * is cached is returned, possibly null.
     */
    public GrupoPromocao getGrupoPromocao() {
        if (grupoPromocaoId > 0 && (grupoPromocao == null || grupoPromocao.getId() == null || grupoPromocaoId != grupoPromocao.getId())) {
            grupoPromocao = Dao.getDao(GrupoPromocaoDao.class).find(grupoPromocaoId);
        }
        return grupoPromocao;
    }

    /**
     * A null or unsaved group sets the id to 0, which stops the getter from ever querying the Dao.
     */
    public void setGrupoPromocao(GrupoPromocao grupoPromocao) {
        this.grupoPromocao = grupoPromocao;
        this.grupoPromocaoId = grupoPromocao != null && grupoPromocao.getId() != null ? grupoPromocao.getId() : 0;
    }

    public int getMercadoriaId() {
        return mercadoriaId;
    }

    public void setMercadoriaId(int mercadoriaId) {
        this.mercadoriaId = mercadoriaId;
    }

    /**
     * Same reload rule as getGrupoPromocao, here through MercadoriaDao with mercadoriaId.
     */
    public Mercadoria getMercadoria() {
        if (mercadoriaId > 0 && (mercadoria == null || mercadoria.getId() == null || mercadoriaId != mercadoria.getId())) {
            mercadoria = Dao.getDao(MercadoriaDao.class).find(mercadoriaId);
        }
        return mercadoria;
    }

    /**
     * Copies the goods item's id, or 0 when the item is null or has no id yet.
     */
    public void setMercadoria(Mercadoria mercadoria) {
        this.mercadoria = mercadoria;
        this.mercadoriaId = mercadoria != null && mercadoria.getId() != null ? mercadoria.getId() : 0;
    }
}
