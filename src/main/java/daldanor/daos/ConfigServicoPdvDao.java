package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.servicos.ConfigServicoPdv;

public class ConfigServicoPdvDao extends GenericDao<ConfigServicoPdv, Integer> {

    protected ConfigServicoPdvDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }
}
