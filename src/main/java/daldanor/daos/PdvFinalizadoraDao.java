package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.PdvFinalizadora;

public class PdvFinalizadoraDao extends GenericDao<PdvFinalizadora, Integer> {

    protected PdvFinalizadoraDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }
}
