package daldanor.daos;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.FinalizadoraValorDoc;

import java.sql.SQLException;
import java.util.Date;

/**
 * DAO for FinalizadoraValorDoc rows in the MOVIMENTO database.
 */
public class FinalizadoraValorDocDao extends GenericDao<FinalizadoraValorDoc, Long> {

  protected FinalizadoraValorDocDao(DaoManager daoManager) {
    super(daoManager);
  }

  @Override
  public DbType getDbType() {
    return DbType.MOVIMENTO;
  }

  /**
   * Deletes documents linked to tender values of sales on or before the date. Run it before
   * FinalizadoraValorDao.cleanByDate, because once those tender values are gone this subquery no
   * longer finds them.
   */
  public void cleanByDate(Date date) {
    StringBuilder sql = new StringBuilder();
    sql.append("delete from finalizadoravalordoc ");
    sql.append(" where finalizadoravalorid in (");

    sql.append("select id ");
    sql.append("  from finalizadoravalor ");
    sql.append(" where vendaid in (");
    sql.append("select id ");
    sql.append("  from venda ");
    sql.append(" where datahora::date <= ?)");
    sql.append(")");

    try {
      DaldanorPreparedStatement stList = conn().prepareStatement(sql.toString());
      stList.setDate(1, date);
      stList.executeUpdate();
      stList.close();
    } catch (SQLException e) {
      throw new EnvironmentException(e);
    }
  }
}
