/*
 * Data-access object for FinalizadoraValor rows, the amounts paid with each finalizadora on closed
 * sales and other operations, kept in the MOVIMENTO database. It builds the per-finalizadora
 * totals used for operator balances, period listings and the daily summary. Each query is
 * hand-written SQL over Venda, OutrasOperacoes and PdvValor, and the rows are then merged in Java.
 * Change is moved to its change finalizadora, and positive and negative amounts are kept apart.
 * initialize must run before listaSaldoFinalizadoras or resumoDiario, because both use the
 * finalizadoraDao field it sets.
 */
package daldanor.daos;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaldanorResultSet;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.tuples.Tuple3;
import daldanor.common.tuples.Tuple5;
import daldanor.common.utils.DateUtils;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.OutrasOperacoesSituacao;
import daldanor.entidades.Pdv;
import daldanor.entidades.PdvValorTipo;
import daldanor.entidades.RegistroDiarioFinalizadora;
import daldanor.entidades.Usuario;
import daldanor.entidades.VendaSituacao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinalizadoraValorDao extends GenericDao<FinalizadoraValor, Long> {

  /**
   * Set only in initialize, so it stays null until the DAO has been initialized.
   */
  private FinalizadoraDao finalizadoraDao;

  protected FinalizadoraValorDao(DaoManager daoManager) {
    super(daoManager);
  }

  @Override
  public void initialize() {
    super.initialize();
    finalizadoraDao = Dao.getDao(FinalizadoraDao.class);
  }

  @Override
  public DbType getDbType() {
    return DbType.MOVIMENTO;
  }

  /**
   * Returns one entry per finalizadora holding its net balance since dataHoraInicio, for all
   * operators when operador is null. Change (troco) is subtracted from the finalizadora set as its
   * finalizadoraTroco, or from the finalizadora itself when none is set.
   */
  public List<Tuple2<Finalizadora, Double>> listaSaldoFinalizadoras(Date dataHoraInicio, Usuario operador) {
    StringBuilder sb = new StringBuilder();

    // The outer query sums the three union branches per finalizadoraId, so each id appears at most
    // once in the result rows.
    sb.append(" select finalizadoraId, sum(liquido) saldo, sum(valortroco) troco");
    sb.append(" from (");
    sb.append(" select f.finalizadoraId, (f.valor - f.desconto + f.juro) liquido, f.valortroco");
    sb.append(" from FinalizadoraValor f join Venda v on (f.vendaId = v.id)");
    sb.append(" where v.dataHora >= ? and f.trocado = " + paramFalse + " and f.cancelado = " + paramFalse);
    sb.append("   and v.situacao = " + VendaSituacao.FECHADA.getCodigo());
    if (operador != null) {
      sb.append(" and v.operadorId = ?");
    }
    sb.append(" union all");
    sb.append(" select f.finalizadoraId, (f.valor - f.desconto + f.juro) liquido, f.valortroco");
    sb.append(" from FinalizadoraValor f join OutrasOperacoes r on (f.outrasOperacoesId = r.id)");
    sb.append(" where r.dataHora > ? and f.trocado = " + paramFalse + " and f.cancelado = " + paramFalse);
    sb.append("   and r.situacao = " + OutrasOperacoesSituacao.FECHADA.getCodigo());
    if (operador != null) {
      sb.append(" and r.operadorId = ?");
    }
    sb.append(" union all");
    // Manual PdvValor entries count as liquido with no change, and rows whose tipo is 2 or 3 are
    // negated.
    sb.append(" select pv.finalizadoraId, ");
    sb.append(" 	case when(pv.tipo in(2,3)) then pv.valor * -1 ");
    sb.append(" 	else pv.valor end liquido, ");
    sb.append(" 	0 valortroco ");
    sb.append(" from PdvValor pv");
    sb.append(" where pv.dataHora >= ?");
    sb.append(" 	and pv.tipo not in (" + PdvValorTipo.FECHAMENTOOPERADOR.getCodigo() + ", " + PdvValorTipo.REDUCAOZ.getCodigo() + ")");
    if (operador != null) {
      sb.append(" and pv.operadorId = ?");
    }
    sb.append(") group by finalizadoraId");

    List<Tuple3<Finalizadora, Double, Double>> valores = new ArrayList<>();

    try (DaldanorPreparedStatement ps = conn().prepareStatement(sb.toString())) {

      // Placeholders run timestamp then operator for each branch in turn, so the indexes must
      // follow the order in which the branches were appended.
      if (operador == null) {
        ps.setTimestamp(1, dataHoraInicio);
        ps.setTimestamp(2, dataHoraInicio);
        ps.setTimestamp(3, dataHoraInicio);
      } else {
        ps.setTimestamp(1, dataHoraInicio);
        ps.setEntity(2, operador);
        ps.setTimestamp(3, dataHoraInicio);
        ps.setEntity(4, operador);
        ps.setTimestamp(5, dataHoraInicio);
        ps.setEntity(6, operador);
      }

      try (DaldanorResultSet rs = ps.executeQuery()) {

        while (rs.next()) {
          Tuple3<Finalizadora, Double, Double> fv = new Tuple3<>();
          fv.a = finalizadoraDao.find(rs.getInt("finalizadoraId"));
          fv.b = rs.getDouble("saldo");
          fv.c = rs.getDouble("troco");
          valores.add(fv);
        }

      }

    } catch (SQLException e) {
      throw new ApplicationException(e);
    }

    // Consolida os valores por finalizadora, abatendo o troco
    Map<Integer, Tuple2<Finalizadora, Double>> ret = new HashMap<>();
    // Worked example: finalizadora 1 has saldo 100 and troco 0, and finalizadora 2 has saldo 50,
    // troco 10 and finalizadoraTroco 1. The result is then 1 → 90 and 2 → 50, whichever row comes
    // first.
    for (Tuple3<Finalizadora, Double, Double> fin : valores) {
      Tuple2<Finalizadora, Double> val = ret.get(fin.a.getId());
      if (val == null) {
        val = new Tuple2<>();
        val.a = fin.a;
        val.b = 0D;
        ret.put(fin.a.getId(), val);
      }

      double troco = fin.c;

      // The balance is added even when a troco entry was created earlier. That entry then moves
      // from -troco to the real net value.
      val.b += fin.b;

      if (troco == 0) {
        continue;
      }

      // Abate valor
      Finalizadora finTroco = val.a.getFinalizadoraTroco();
      if (finTroco == null) {
        val.b -= troco;
        continue;
      }

      // Se o troco for para a mesma finalizadora
      if (val.a.getId() == finTroco.getId()) {
        val.b -= troco;
        continue;
      }

      Tuple2<Finalizadora, Double> valTroco = ret.get(finTroco.getId());
      if (valTroco != null) {
        valTroco.b -= troco;
        continue;
      }

      // The change finalizadora has no row yet, so an entry starting at -troco is created. If its
      // own row arrives later, it adds to this entry.
      valTroco = new Tuple2<>();
      valTroco.a = finTroco;
      valTroco.b = -troco;
      ret.put(finTroco.getId(), valTroco);
    }

    return new ArrayList<>(ret.values());
  }

  /**
   * Lists, per finalizadora, the count of grouped sale rows, the total minus change, the discounts
   * and the interest. Every filter argument is optional and is skipped when null.
   */
  public List<Tuple5<Finalizadora, Integer, Double, Double, Double>> listaFinalizadoraValor(Pdv pdv, Date dataInicio, Date dataFim, Usuario operador,
      VendaSituacao situacao) {

    List<Tuple5<Finalizadora, Integer, Double, Double, Double>> ret = new ArrayList<>();
    StringBuilder sb = new StringBuilder();
    String where = "";
    sb.append("Select ");
    // fv is already grouped per sale and finalizadora, so qtdeItens counts sales that used the
    // finalizadora, not individual payment rows.
    sb.append(" Count(fv.qtde) AS qtdeItens, ");
    sb.append(" fv.id as finalizadoraId, ");
    // Discount and interest are reported separately and are not subtracted from total.
    sb.append(" Sum(fv.valor - fv.valortroco) as total, ");
    sb.append(" Sum(fv.desconto) as descontos, ");
    sb.append(" Sum(fv.juro) as juros ");
    sb.append("FROM venda v");
    sb.append(" INNER JOIN (SELECT vendaId,");
    sb.append("					   f.id,");
    sb.append("					   Sum(valor)    AS valor,");
    sb.append("					   Sum(valortroco)    AS valortroco,");
    sb.append("					   Sum(desconto) AS desconto,");
    sb.append("					   Sum(juro)     AS juro,");
    sb.append("					   Count(finalizadoraid) AS qtde");
    sb.append("				FROM   finalizadoravalor v");
    sb.append("					LEFT JOIN finalizadora f ");
    sb.append("						on f.id = v.finalizadoraid");
    sb.append("				WHERE v.cancelado = " + paramFalse);
    sb.append("				GROUP  BY vendaId,");
    sb.append("						  f.id) fv");
    sb.append("			ON v.id = fv.vendaid");

    try {

      // Conditions are appended in a fixed order: pdv, start, end, operator, situation. The
      // binding block below must follow that same order.
      if (pdv != null) {
        if (!where.trim().isEmpty()) {
          where += " AND ";
        }
        where += " v.pdvId = ?";
      }
      if (dataInicio != null) {
        if (!where.trim().isEmpty()) {
          where += " AND ";
        }

        where += "v.datahora >= ?";
      }
      if (dataFim != null) {
        if (!where.trim().isEmpty()) {
          where += " AND ";
        }

        where += "v.datahora <= ?";
      }
      if (operador != null) {
        if (!where.trim().isEmpty()) {
          where += " AND ";
        }

        where += "v.operadorId = ?";
      }
      if (situacao != null) {
        if (!where.trim().isEmpty()) {
          where += " AND ";
        }

        where += "v.situacao = ?";
      }

      if (!where.trim().isEmpty()) {
        sb.append(" WHERE " + where);
      }

      sb.append(" GROUP  BY fv.id;");

      try (final DaldanorPreparedStatement pstmt = daoManager.getConnection().prepareStatement(sb.toString())) {
        // Advanced only for arguments that were non-null, so each value lands on the placeholder
        // its condition added. For example, with only dataFim and situacao set, they bind to
        // indexes 1 and 2.
        int indeceParam = 1;

        if (pdv != null) {
          pstmt.setInt(indeceParam, pdv.getId());
          indeceParam++;
        }
        if (dataInicio != null) {
          pstmt.setTimestamp(indeceParam, dataInicio);
          indeceParam++;
        }
        if (dataFim != null) {
          pstmt.setTimestamp(indeceParam, dataFim);
          indeceParam++;
        }
        if (operador != null) {
          pstmt.setInt(indeceParam, operador.getId());
          indeceParam++;
        }
        if (situacao != null) {
          pstmt.setInt(indeceParam, situacao.getCodigo());
        }

        try (DaldanorResultSet resultSet = pstmt.executeQuery()) {
          while (resultSet.next()) {
            Tuple5<Finalizadora, Integer, Double, Double, Double> item = new Tuple5<>();
            // Looked up through daoManager rather than the finalizadoraDao field, so this method
            // does not depend on initialize.
            item.a = daoManager.getDao(FinalizadoraDao.class).find(resultSet.getInt("finalizadoraId"));
            item.b = resultSet.getInt("qtdeItens");
            item.c = resultSet.getDouble("total");
            item.d = resultSet.getDouble("descontos");
            item.e = resultSet.getDouble("juros");

            ret.add(item);
          }
        }
      }
    } catch (SQLException e) {
      throw new ApplicationException(e);
    }
    return ret;
  }

  /**
   * Summary for a single day, with no pdv or operator filter. The end bound comes from
   * DateUtils.lastTimeDay.
   */
  public List<RegistroDiarioFinalizadora> resumoDiario(Date data) {
    return resumoDiario(data, null, null, null);
  }

  /**
   * Builds the daily summary per finalizadora for closed sales and other operations between the
   * two dates, optionally restricted to a pdv and an operator. Returns null after logging if the
   * query fails.
   */
  public List<RegistroDiarioFinalizadora> resumoDiario(Date dataInicio, Date dataFim, Pdv pdv, Usuario operador) {
    StringBuilder select = new StringBuilder();

    select.append("Select r.finalizadoraId,");
    select.append("       round(Sum(r.vrLiquido),2) as vrLiquido,");
    select.append("       round(Sum(r.vrTroco),2) as vrTroco, ");
    select.append(" 	  sum(qtdeFinalizadora) qtdeFinalizadora ");
    select.append("from (Select fv.finalizadoraId,");
    select.append("     		v.dataHora,");
    select.append("     		v.pdvId,");
    select.append("				v.operadorId,");
    select.append("     		round(Sum(fv.valor - fv.desconto + fv.juro),2) as vrLiquido,");
    select.append("		 		round(Sum(fv.valorTroco),2) as vrTroco, ");
    select.append("			    count(*) qtdeFinalizadora ");
    select.append("		 from FinalizadoraValor fv");
    select.append("			inner join venda v on v.id = fv.vendaId");
    select.append("		 where fv.valor > 0 and v.cooCancelado = 0 and v.situacao = " + VendaSituacao.FECHADA.getCodigo());
    select.append("		   and fv.cancelado  = " + paramFalse);
    select.append("		 group by fv.finalizadoraId,");
    select.append("				  v.dataHora,");
    select.append("				  v.pdvId,");
    select.append("				  v.operadorId,");
    select.append("				  fv.id");
    select.append("		 union all ");
    select.append(" 	 Select fv.finalizadoraId,");
    select.append("     		o.dataHora,");
    select.append("     		o.pdvId,");
    select.append("				o.operadorId,");
    select.append("     		round(Sum(fv.valor - fv.desconto + fv.juro),2) as vrLiquido,");
    select.append("		 		round(Sum(fv.valorTroco),2) as vrTroco, ");
    select.append("			    count(*) qtdeFinalizadora ");
    select.append("		 from FinalizadoraValor fv");
    select.append("			inner join outrasoperacoes o on o.id = fv.outrasoperacoesid and o.situacao = 2 ");
    select.append("		 where fv.valor > 0");
    select.append("		   and fv.cancelado  = " + paramFalse);
    select.append("		 group by fv.finalizadoraId,");
    select.append("				  o.dataHora,");
    select.append("				  o.pdvId,");
    select.append("				  o.operadorId,");
    select.append("				  fv.id");
    select.append("		 union all");
    // Negative amounts get a negated finalizadoraId. The outer group by then keeps them apart from
    // the positive amounts of the same finalizadora.
    select.append("		 Select fv.finalizadoraId * -1,");
    select.append("     		v.dataHora,");
    select.append("     		v.pdvId,");
    select.append("				v.operadorId,");
    select.append("     		round(Sum(fv.valor - fv.desconto + fv.juro),2) as vrLiquido,");
    select.append(" 			round(Sum(fv.valorTroco),2) as vrTroco, ");
    select.append(" 			count(*) qtdeFinalizadora ");
    select.append("		 from FinalizadoraValor fv");
    select.append("			inner join venda v on v.id = fv.vendaId");
    select.append("		 where fv.valor < 0 and v.cooCancelado = 0 and v.situacao = " + VendaSituacao.FECHADA.getCodigo());
    select.append("		   and fv.cancelado =  " + paramFalse);
    select.append("		 group by fv.finalizadoraId,");
    select.append("				  v.dataHora,");
    select.append("				  v.pdvId,");
    select.append("				  v.operadorId,");
    select.append("				  fv.id");
    select.append("		 union all");
    select.append("		 Select fv.finalizadoraId * -1,");
    select.append("     		o.dataHora,");
    select.append("     		o.pdvId,");
    select.append("				o.operadorId,");
    select.append("     		round(Sum(fv.valor - fv.desconto + fv.juro),2) as vrLiquido,");
    select.append(" 			round(Sum(fv.valorTroco),2) as vrTroco, ");
    select.append(" 			count(*) qtdeFinalizadora ");
    select.append("		 from FinalizadoraValor fv");
    select.append("			inner join outrasoperacoes o on o.id = fv.outrasoperacoesid and ");
    select.append("											o.situacao = " + OutrasOperacoesSituacao.FECHADA.getCodigo());
    select.append("		 where fv.valor < 0");
    select.append("		   and fv.cancelado =  " + paramFalse);
    select.append("		 group by fv.finalizadoraId,");
    select.append("				  o.dataHora,");
    select.append("				  o.pdvId,");
    select.append("				  o.operadorId,");
    select.append("				  fv.id) r ");
    // The date bounds are inclusive on both sides and filter each row by the date and time of its
    // sale or operation.
    select.append(" where r.dataHora >= ? and r.dataHora <= ?");

    if (pdv != null) {
      select.append(" and r.pdvId = " + pdv.getId());
    }

    if (operador != null) {
      select.append("  and r.operadorId = " + operador.getId());
    }

    select.append(" group by r.finalizadoraId ");

    try {
      try (DaldanorPreparedStatement pp = daoManager.getConnection().prepareStatement(select.toString())) {
        pp.setTimestamp(1, dataInicio);
        // With no dataFim, the end bound is the value DateUtils.lastTimeDay returns for
        // dataInicio.
        pp.setTimestamp(2, dataFim == null ? DateUtils.lastTimeDay(dataInicio) : dataFim);

        List<RegistroDiarioFinalizadora> valores = new ArrayList<>();
        try (DaldanorResultSet rs = pp.executeQuery()) {
          while (rs.next()) {
            RegistroDiarioFinalizadora analise1 = new RegistroDiarioFinalizadora();
            analise1.setFinalizadoraId(rs.getInt("finalizadoraId"));
            analise1.setValor(rs.getDouble("vrLiquido"));
            analise1.setValorTroco(rs.getDouble("vrTroco"));
            analise1.setQtdeFinalizadora(rs.getInt("qtdeFinalizadora"));
            valores.add(analise1);
          }
        }

        Map<Integer, RegistroDiarioFinalizadora> ret = new HashMap<>();
        Map<Integer, RegistroDiarioFinalizadora> retContraVale = new HashMap<>();

        for (RegistroDiarioFinalizadora item : valores) {

          // Multiplying a negative id by -1 restores the real id, so positive and negative rows
          // find the same Finalizadora.
          Finalizadora finalizadora = finalizadoraDao.find(item.getFinalizadoraId() * (item.getFinalizadoraId() < 0 ? -1 : 1));
          RegistroDiarioFinalizadora analise2 = ret.get(finalizadora.getId());

          // Only positive rows seed or add to ret, and a later positive row adds only its value,
          // keeping the change and count of the first row.
          if (item.getValor() > 0) {

            if (analise2 == null) {
              analise2 = new RegistroDiarioFinalizadora();
              analise2.setFinalizadora(finalizadora);
              analise2.setValor(item.getValor());
              analise2.setValorTroco(item.getValorTroco());
              analise2.setQtdeFinalizadora(item.getQtdeFinalizadora());

              ret.put(finalizadora.getId(), analise2);
            } else {
              analise2.setValor(analise2.getValor() + item.getValor());
            }

          }

          // For non-contravale finalizadoras that have a change finalizadora, the change of a row
          // from that change finalizadora replaces the stored change. Other rows only ensure an
          // entry exists, keeping its earlier values.
          if (finalizadora.getTipo() != FinalizadoraTipo.CONTRAVALE) {

            if (finalizadora.getFinalizadoraTroco() != null) {
              if (finalizadora.getFinalizadoraTroco().getId().intValue() == item.getFinalizadoraId()) {
                analise2.setValorTroco(item.getValorTroco());
              } else {
                analise2 = ret.get(finalizadora.getId());
                if (analise2 == null) {
                  analise2 = new RegistroDiarioFinalizadora();
                  analise2.setFinalizadora(finalizadora);
                  analise2.setValor(item.getValor());
                  analise2.setValorTroco(item.getValorTroco());
                  analise2.setQtdeFinalizadora(item.getQtdeFinalizadora());

                  ret.put(finalizadora.getId(), analise2);
                }
              }
            }
          } else if (item.getValor() < 0) {

            analise2 = retContraVale.get(finalizadora.getId());
            if (analise2 == null) {
              analise2 = new RegistroDiarioFinalizadora();
              analise2.setFinalizadora(finalizadora);
              analise2.setValor(item.getValor());
              analise2.setValorTroco(item.getValorTroco());
              analise2.setQtdeFinalizadora(item.getQtdeFinalizadora());

              retContraVale.put(finalizadora.getId(), analise2);
            }
          }
        }

        List<RegistroDiarioFinalizadora> retorno = new ArrayList<>();
        retorno.addAll(ret.values());
        retorno.addAll(retContraVale.values());
        return retorno;
      }
    } catch (SQLException e) {
      // The error is only logged, so callers receive null instead of an exception.
      DaldanorLogger.error(e);
    }

    return null;
  }

  /**
   * Deletes the payment rows of every sale dated on or before date, comparing by calendar day
   * through the PostgreSQL ::date cast. Rows tied to other operations are left in place.
   */
  public void cleanByDate(Date date) {
    StringBuilder sql = new StringBuilder();
    sql.append("delete ");
    sql.append("from   finalizadoravalor ");
    sql.append("where  vendaid in ");
    sql.append("(");
    sql.append("select id ");
    sql.append("from   venda ");
    sql.append("where  datahora::date <= ?");
    sql.append(");");

    try {
      DaldanorPreparedStatement pstmt = conn().prepareStatement(sql.toString());
      pstmt.setDate(1, date);
      pstmt.executeUpdate();
      pstmt.close();
    } catch (SQLException e) {
      throw new EnvironmentException(e);
    }
  }

}
