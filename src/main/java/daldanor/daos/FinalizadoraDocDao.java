package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.FinalizadoraDoc;

public class FinalizadoraDocDao extends GenericDao<FinalizadoraDoc, Integer> {

    protected FinalizadoraDocDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }
}
