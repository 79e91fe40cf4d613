/*
 * Persists Loja records in the CADASTRO database with codigo as key name and genLog on, and blocks
 * deletion of the store with id 1.
 */
package daldanor.daos;

import daldanor.common.exceptions.UserException;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.Loja;

public class LojaDao extends GenericDao<Loja, Integer> {

    protected LojaDao(DaoManager daoManager) {
        super(daoManager);
        this.keyName = "codigo";
        genLog = true;
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }

    @Override
    public void delete(Loja entity) {
        // Id 1 is the default store. Deleting it throws UserException before the base delete is
        // reached.
        if (entity.getId() == 1) {
            throw new UserException("Não é possível excluir a loja com id = 1(Loja padrão).");
        }
        super.delete(entity);
    }
}
