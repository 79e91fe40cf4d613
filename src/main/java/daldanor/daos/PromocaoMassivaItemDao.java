/*
 * DAO for mass-promotion item records in the CADASTRO database, using only GenericDao's generic
 * access with an Integer key.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.PromocaoMassivaItem;

public class PromocaoMassivaItemDao extends GenericDao<PromocaoMassivaItem, Integer> {

    protected PromocaoMassivaItemDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }
}
