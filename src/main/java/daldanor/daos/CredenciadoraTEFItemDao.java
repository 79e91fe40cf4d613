/*
 * Data access for CredenciadoraTEFItem rows keyed by Integer. Beyond the generic DAO, it only
 * reports CADASTRO as the database kind for them.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.CredenciadoraTEFItem;

public class CredenciadoraTEFItemDao extends GenericDao<CredenciadoraTEFItem, Integer> {

    protected CredenciadoraTEFItemDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }
}
