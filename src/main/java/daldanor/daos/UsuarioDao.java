/*
 * DAO for user records in the CADASTRO database. Its constructor sets keyName to codigo and turns
 * on genLog in GenericDao.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.Usuario;

public class UsuarioDao extends GenericDao<Usuario, Integer> {

    protected UsuarioDao(DaoManager daoManager) {
        super(daoManager);
        this.keyName = "codigo";
        genLog = true;
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }
}
