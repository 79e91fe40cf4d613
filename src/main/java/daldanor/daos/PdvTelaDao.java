/*
 * Data access for PdvTela rows keyed by Integer. Beyond the generic DAO, it only reports CADASTRO
 * as their database kind.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.PdvTela;

public class PdvTelaDao extends GenericDao<PdvTela, Integer> {

    protected PdvTelaDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }
}
