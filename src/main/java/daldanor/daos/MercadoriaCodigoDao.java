/*
 * Persists MercadoriaCodigo records in the CADASTRO database through GenericDao, with codigo set
 * as key name; all other behaviour is inherited.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.MercadoriaCodigo;

public class MercadoriaCodigoDao extends GenericDao<MercadoriaCodigo, Integer> {

    protected MercadoriaCodigoDao(DaoManager daoManager) {
        super(daoManager);
        this.keyName = "codigo";
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }
}
