/*
 * DAO for price table records in the CADASTRO database. Its constructor sets keyName to codigo for
 * GenericDao's key handling.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.TabelaPreco;

public class TabelaPrecoDao extends GenericDao<TabelaPreco, Integer> {

    protected TabelaPrecoDao(DaoManager daoManager) {
        super(daoManager);
        this.keyName = "codigo";
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }
}
