/*
 * DAO for sale item container records in the MOVIMENTO database, with a Long key and GenericDao's
 * generic access.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.VendaItemVasilhame;

public class VendaItemVasilhameDao extends GenericDao<VendaItemVasilhame, Long> {

    protected VendaItemVasilhameDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.MOVIMENTO;
    }
}
