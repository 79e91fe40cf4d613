/*
 * Persists GrupoUsuarioOperacao records in the CADASTRO database through GenericDao, turning on
 * the inherited genLog flag; everything else comes from the base class.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.GrupoUsuarioOperacao;

public class GrupoUsuarioOperacaoDao extends GenericDao<GrupoUsuarioOperacao, Integer> {

  protected GrupoUsuarioOperacaoDao(DaoManager daoManager) {
    super(daoManager);
    genLog = true;
  }

  @Override
  public DbType getDbType() {
    return DbType.CADASTRO;
  }
}
