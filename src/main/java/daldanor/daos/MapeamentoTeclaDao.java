/*
 * Persists MapeamentoTecla records in the CADASTRO database through GenericDao, with the inherited
 * genLog flag on; it adds no other behaviour.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.MapeamentoTecla;

public class MapeamentoTeclaDao  extends GenericDao<MapeamentoTecla, Integer>{

  protected MapeamentoTeclaDao(DaoManager daoManager) {
    super(daoManager);
    genLog = true;
  }

  @Override
  public DbType getDbType() {
    return DbType.CADASTRO;
  }
}
