/*
 * DAO for FinalizadoraValorParcela with a Long key, bound to the MOVIMENTO database and using only
 * the inherited generic behavior.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.FinalizadoraValorParcela;

public class FinalizadoraValorParcelaDao extends GenericDao<FinalizadoraValorParcela, Long> {

  protected FinalizadoraValorParcelaDao(DaoManager daoManager) {
    super(daoManager);
  }

  @Override
  public DbType getDbType() {
    return DbType.MOVIMENTO;
  }

}
