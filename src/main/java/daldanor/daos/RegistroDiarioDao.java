/*
 * DAO for daily register records, kept in the MOVIMENTO database rather than CADASTRO, with an
 * Integer key.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.RegistroDiario;

public class RegistroDiarioDao extends GenericDao<RegistroDiario, Integer> {

    protected RegistroDiarioDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.MOVIMENTO;
    }
}
