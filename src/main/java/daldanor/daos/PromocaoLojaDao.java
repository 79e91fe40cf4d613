/*
 * DAO for the promotion-to-store link records in the CADASTRO database, using only GenericDao's
 * generic access with an Integer key.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.PromocaoLoja;

public class PromocaoLojaDao extends GenericDao<PromocaoLoja, Integer> {

    protected PromocaoLojaDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }
}
