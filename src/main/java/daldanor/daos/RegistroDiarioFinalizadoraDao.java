/*
 * DAO for the tender lines of daily register records, kept in the MOVIMENTO database, with
 * GenericDao's generic access and an Integer key.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.RegistroDiarioFinalizadora;

public class RegistroDiarioFinalizadoraDao extends GenericDao<RegistroDiarioFinalizadora, Integer> {

    protected RegistroDiarioFinalizadoraDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.MOVIMENTO;
    }
}
