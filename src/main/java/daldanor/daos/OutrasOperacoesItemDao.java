package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.OutrasOperacoesItem;

public class OutrasOperacoesItemDao extends GenericDao<OutrasOperacoesItem, Long> {

    protected OutrasOperacoesItemDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.MOVIMENTO;
    }
}
