/*
 * DAO for sale item element records in the MOVIMENTO database, with a Long key and GenericDao's
 * generic access.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.VendaItemElemento;

public class VendaItemElementoDao extends GenericDao<VendaItemElemento, Long> {

    protected VendaItemElementoDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.MOVIMENTO;
    }
}
