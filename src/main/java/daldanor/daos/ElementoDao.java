/*
 * Data access for Elemento rows keyed by Integer. Beyond the generic DAO, it only reports CADASTRO
 * as their database kind.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.Elemento;

public class ElementoDao extends GenericDao<Elemento, Integer> {

    protected ElementoDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }
}
