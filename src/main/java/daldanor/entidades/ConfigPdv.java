/*
 * Persistent configuration entry: a config name with its string valor and flags for global, store
 * and PDV level, optionally tied to a Loja and a Pdv by id. The related objects are transient
 * caches that getLoja and getPdv load through their DAOs when absent or when the id no longer
 * matches, dropping the store logo before caching, while the setters keep the ids in step.
 * getConfigEnum turns the name into a Configs constant.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.LojaDao;
import daldanor.daos.PdvDao;

import java.util.Objects;

public class ConfigPdv extends Entity<Integer> {
    private static final long serialVersionUID = -971423776394469949L;

    private Integer lojaId;
    /**
     * Transient, so only lojaId survives serialization and getLoja reloads the object.
     */
    private transient Loja loja;

    private Integer pdvId;
    private transient Pdv pdv;

    private String config;
    private String valor;
    private boolean nivelGlobal;
    private boolean nivelLoja;
    private boolean nivelPdv;

    public void setLojaId(Integer lojaId) {
        this.lojaId = lojaId;
    }

    public Integer getLojaId() {
        return lojaId;
    }

    public Loja getLoja() {
        // Reload when nothing is cached or the id changed; a null lojaId or missing row makes
        // find's result null, which is returned as is.
        if (this.loja == null || !Objects.equals(lojaId, this.loja.getId())) {
            Loja loja = Dao.getDao(LojaDao.class).find(lojaId);
            if (loja != null) {
                loja.setLogotipo(null); // descarta o logotipo carregado
            }
            setLoja(loja);
        }
        return this.loja;
    }

    /**
     * A null Loja clears lojaId to null, which getLoja then passes to find.
     */
    public void setLoja(Loja loja) {
        if (loja != null) {
            this.lojaId = loja.getId();
        } else {
            this.lojaId = null;
        }
        this.loja = loja;
    }
    
    public void setPdvId(Integer pdvId) {
        this.pdvId = pdvId;
    }

    public Integer getPdvId() {
        return pdvId;
    }
    
    public Pdv getPdv() {
        // Same reload rule as getLoja; when find gives null, null is cached, and since a null
        // cache always triggers the reload, every later call queries again.
        if (this.pdv == null || !Objects.equals(this.pdvId, this.pdv.getId())) {
            Pdv pdv = Dao.getDao(PdvDao.class).find(pdvId);
            if (pdv != null) {
                pdv.getLoja().setLogotipo(null); // descarta o logotipo carregado
            }
            setPdv(pdv);
        }
        return this.pdv;
    }

    public void setPdv(Pdv pdv) {
        if (pdv != null) {
            this.pdvId = pdv.getId();
        } else {
            this.pdvId = null;
        }
        this.pdv = pdv;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public boolean isNivelGlobal() {
        return nivelGlobal;
    }

    public void setNivelGlobal(boolean nivelGlobal) {
        this.nivelGlobal = nivelGlobal;
    }

    public boolean isNivelLoja() {
        return nivelLoja;
    }

    public void setNivelLoja(boolean nivelLoja) {
        this.nivelLoja = nivelLoja;
    }

    public boolean isNivelPdv() {
        return nivelPdv;
    }

    public void setNivelPdv(boolean nivelPdv) {
        this.nivelPdv = nivelPdv;
    }

    /**
     * Enum.valueOf throws IllegalArgumentException for a name with no matching constant and
     * NullPointerException for a null config.
     */
    public Configs getConfigEnum(){
        return Configs.valueOf(config);
    }
}
