/*
 * Persists GrupoUsuario records in the CADASTRO database through GenericDao, with the inherited
 * genLog flag switched on; everything else is inherited.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.GrupoUsuario;

public class GrupoUsuarioDao  extends GenericDao<GrupoUsuario, Integer>{

  protected GrupoUsuarioDao(DaoManager daoManager) {
    super(daoManager);
    genLog = true;
  }

  @Override
  public DbType getDbType() {
    return DbType.CADASTRO;
  }
}
