/*
 * DAO for sale item records in the MOVIMENTO database, with a Long key and GenericDao's generic
 * access.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.VendaItem;

public class VendaItemDao extends GenericDao<VendaItem, Long> {

    protected VendaItemDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.MOVIMENTO;
    }
}
