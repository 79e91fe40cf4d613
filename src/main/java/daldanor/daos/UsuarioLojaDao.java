/*
 * Reads user-store links from the CADASTRO database with parameterised queries.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.entidades.UsuarioLoja;

import java.util.List;

public class UsuarioLojaDao extends GenericDaoParametros<UsuarioLoja, Integer> {

    protected UsuarioLojaDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }

    /**
     * Returns the stores of one user as a list ordered by id; the user id is passed as a bound
     * parameter.
     */
    public List<UsuarioLoja> listaPorUsuario(int usuarioId) {
        return listaParametros("usuarioId = ? order by id", usuarioId);
    }
}
