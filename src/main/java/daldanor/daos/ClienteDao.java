/*
 * Data access for clients in the CADASTRO database kind. Its Integer key is named codigo through
 * the inherited keyName field.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.Cliente;

public class ClienteDao extends GenericDao<Cliente, Integer> {

    protected ClienteDao(DaoManager daoManager) {
        super(daoManager);
        this.keyName = "codigo";
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }
}
