/*
 * DAO for receipt records in the CADASTRO database. Its constructor sets keyName to codigo for
 * GenericDao's key handling.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.Recebimento;

public class RecebimentoDao extends GenericDao<Recebimento, Integer> {

    protected RecebimentoDao(DaoManager daoManager) {
        super(daoManager);
        this.keyName = "codigo";
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }
}
