/*
 * DAO for the item lines of daily register records, kept in the MOVIMENTO database, with an
 * Integer key.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.RegistroDiarioItem;

public class RegistroDiarioItemDao extends GenericDao<RegistroDiarioItem, Integer> {

    protected RegistroDiarioItemDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.MOVIMENTO;
    }
}
