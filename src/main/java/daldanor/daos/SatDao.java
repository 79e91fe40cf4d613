/*
 * DAO for SAT records in the CADASTRO database, using only GenericDao's generic access with an
 * Integer key.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.Sat;

public class SatDao extends GenericDao<Sat, Integer> {

    protected SatDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }
}
