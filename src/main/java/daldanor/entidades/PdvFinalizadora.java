/*
 * Links a Pdv to a Finalizadora by their integer ids, keeping each related object as a transient
 * cache. The cache is reloaded through its Dao when it is missing or its id no longer matches the
 * stored one. Each setter writes the id back, using 0 for null, so getter and setter keep id and
 * cache in step.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.FinalizadoraDao;
import daldanor.daos.PdvDao;

public class PdvFinalizadora extends Entity<Integer> {

    private static final long serialVersionUID = 2929347258623891457L;
    private int pdvId;
    private transient Pdv pdv;
    private int finalizadoraId;
    private transient Finalizadora finalizadora;

    public void setPdvId(int pdvId) {
        this.pdvId = pdvId;
    }

    public Pdv getPdv() {
        // E.g. after setPdvId(5) while a Pdv with id 2 is cached, the next call looks up id 5 and
        // caches that result.
        if (pdv == null || pdv.getId() != pdvId) {
            setPdv(Dao.getDao(PdvDao.class).find(pdvId));
        }
        return pdv;
    }

    public void setPdv(Pdv pdv) {
        if (pdv != null) {
            pdvId = pdv.getId();
        } else {
            pdvId = 0;
        }
        this.pdv = pdv;
    }

    public Finalizadora getFinalizadora() {
        if (finalizadora == null || finalizadora.getId() != finalizadoraId) {
            setFinalizadora(Dao.getDao(FinalizadoraDao.class).find(finalizadoraId));
        }
        return finalizadora;
    }

    public void setFinalizadora(Finalizadora finalizadora) {
        if (finalizadora != null) {
            finalizadoraId = finalizadora.getId();
        } else {
            finalizadoraId = 0;
        }
        this.finalizadora = finalizadora;
    }

}
