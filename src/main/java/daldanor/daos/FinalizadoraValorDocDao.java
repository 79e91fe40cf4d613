/*
 * Data-access object for FinalizadoraValorDoc, the documents attached to payment rows, kept in the
 * MOVIMENTO database. It can list the TEF second copies of a pdv and purge the documents of old
 * sales.
 */
package daldanor.daos;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.Pdv;
import daldanor.entidades.Usuario;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class FinalizadoraValorDocDao extends GenericDaoParametros<FinalizadoraValorDoc, Long> {

  protected FinalizadoraValorDocDao(DaoManager daoManager) {
    super(daoManager);
  }

  @Override
  public DbType getDbType() {
    return DbType.MOVIMENTO;
  }

  /**
   * TEF second copies of the sales of the pdv from the date on, of the operator when one is given.
   */
  public List<FinalizadoraValorDoc> listaTefVia2(Date dataInicio, Pdv pdv, Usuario operador) {
    // The subquery is left open so that each branch can add its own closing text, with or without
    // the operator condition.
    String filtro = "id in (select doc.id from FinalizadoraValorDoc doc"
        + " inner join FinalizadoraValor fv on (doc.finalizadoraValorId = fv.id)"
        + " inner join venda v on (fv.vendaId = v.id)"
        + " where v.datahora >= ? and v.pdvid = ? and doc.doctipo = ?";
    // pdv must not be null, because its id is always bound. The arguments follow the order of the
    // placeholders.
    return operador == null
        ? listaParametros(filtro + ")", dataInicio, pdv.getId(), FinalizadoraDocTipo.TEF_VIA2.getCodigo())
        : listaParametros(filtro + " and v.operadorId = ?)", dataInicio, pdv.getId(), FinalizadoraDocTipo.TEF_VIA2.getCodigo(), operador.getId());
  }

  /**
   * Deletes the documents of payments on sales dated on or before date. It must run before
   * FinalizadoraValorDao.cleanByDate, whose deletion would leave this subquery with nothing to
   * match.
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
