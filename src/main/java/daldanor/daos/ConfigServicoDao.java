/*
 * Data access for ConfigServico rows keyed by Integer. Beyond the generic DAO, it only reports
 * CADASTRO as the database kind for them.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.servicos.ConfigServico;

public class ConfigServicoDao extends GenericDao<ConfigServico, Integer> {

    protected ConfigServicoDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }
}
