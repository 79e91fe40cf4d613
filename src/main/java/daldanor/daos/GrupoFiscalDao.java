/*
 * DAO for GrupoFiscal in the CADASTRO database. It is keyed by an Integer and sets the inherited
 * keyName to "codigo".
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.GrupoFiscal;

public class GrupoFiscalDao extends GenericDao<GrupoFiscal, Integer> {

  protected GrupoFiscalDao(DaoManager daoManager) {
    super(daoManager);
    keyName = "codigo";
  }

  @Override
  public DbType getDbType() {
    return DbType.CADASTRO;
  }
}
