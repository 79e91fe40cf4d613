/*
 * Data access for PdvLocal rows keyed by Long. Unlike the registration DAOs, it reports the
 * MOVIMENTO database kind.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.PdvLocal;

public class PdvLocalDao extends GenericDao<PdvLocal, Long> {

    protected PdvLocalDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.MOVIMENTO;
    }
}
