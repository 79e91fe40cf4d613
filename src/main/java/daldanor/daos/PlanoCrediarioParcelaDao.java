/*
 * DAO for credit-plan installment records in the CADASTRO database, using only GenericDao's
 * generic access with an Integer key.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.PlanoCrediarioParcela;

public class PlanoCrediarioParcelaDao extends GenericDao<PlanoCrediarioParcela, Integer> {

    protected PlanoCrediarioParcelaDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }
}
