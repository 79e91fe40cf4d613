/*
 * Persists GrupoPromocaoItem records in the CADASTRO database through GenericDao, with
 * mercadoriaId as key name and the same id < 3000000 maxIdFilter that GrupoPromocaoDao uses.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.GrupoPromocaoItem;

public class GrupoPromocaoItemDao extends GenericDao<GrupoPromocaoItem, Integer> {
    protected GrupoPromocaoItemDao(DaoManager daoManager) {
        super(daoManager);
        keyName = "mercadoriaId";
        maxIdFilter = "id < 3000000";
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }
}
