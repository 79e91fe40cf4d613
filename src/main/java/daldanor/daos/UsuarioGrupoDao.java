/*
 * Reads user-group links from the CADASTRO database with parameterised queries.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.entidades.UsuarioGrupo;

import java.util.List;

public class UsuarioGrupoDao extends GenericDaoParametros<UsuarioGrupo, Integer> {

    protected UsuarioGrupoDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }

    /**
     * Returns the groups of one user as a list ordered by id; the user id is passed as a bound
     * parameter.
     */
    public List<UsuarioGrupo> listaPorUsuario(int usuarioId) {
        return listaParametros("usuarioId = ? order by id", usuarioId);
    }
}
