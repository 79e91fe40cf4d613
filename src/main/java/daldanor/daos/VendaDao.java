/*
 * Reads and writes sales (Venda) in the MOVIMENTO database. It covers the last sale, the highest
 * coo and nnf per PDV, filtered listings, dashboard counts, deleting a sale with its dependent
 * rows, purging by date, and daily summaries built from venda, vendaitem and vendaitemcompvalor.
 * resumoDiario runs one aggregate query, then calls the ICMS, COFINS and PIS breakdowns and
 * FinalizadoraValorDao.resumoDiario with the same range, PDV and operator, and attaches all their
 * rows to a single RegistroDiario. Every query runs on the connection from the inherited
 * daoManager or conn(), with inherited paramTrue/paramFalse spliced in for boolean columns. Errors
 * are handled per method: some wrap the SQLException, others log or print it and return 0, null or
 * a partial list.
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
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.StringUtil;
import daldanor.entidades.Pdv;
import daldanor.entidades.RegistroDiario;
import daldanor.entidades.RegistroDiarioFinalizadora;
import daldanor.entidades.RegistroDiarioItem;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaSituacao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Ids are Long; find, the base delete and doResultSetToEntity, which maps a row onto a Venda, come
 * from GenericDao.
 */
public class VendaDao extends GenericDao<Venda, Long> {

    /**
     * Resolved once when the DAO is created and used only by resumoDiario, for the
     * per-finalizadora rows and the change (troco) total.
     */
    private FinalizadoraValorDao valorDao = Dao.getDaoMov(FinalizadoraValorDao.class);

    /**
     * The daoManager passed to GenericDao supplies the connection for every query in this class.
     */
    protected VendaDao(DaoManager daoManager) {
        super(daoManager);
    }

    /**
     * Binds this DAO to the MOVIMENTO database type rather than another DbType.
     */
    @Override
    public DbType getDbType() {
        return DbType.MOVIMENTO;
    }


    /**
     * Only a SQLException from prepareStatement reaches this catch, since that call sits outside
     * the inner try; failures while querying or loading come back as null instead.
     */
    public Venda buscaUltimaVenda() {
        try {
            return doBuscaUltimaVenda();
        } catch (SQLException e) {
            throw new ApplicationException(e);
        }
    }

    /**
     * An aggregate without group by returns one row even on an empty table, so the else branch is
     * normally not taken; with no sales, mx is NULL and find receives whatever getLong yields for
     * it.
     */
    private Venda doBuscaUltimaVenda() throws SQLException {
        DaldanorPreparedStatement ps = daoManager.getConnection().prepareStatement("select max(id) mx from Venda");
        try {
            DaldanorResultSet rs = ps.executeQuery();
            if (rs.next()) {
                // The full entity is loaded with find on a DAO obtained from Dao.getDaoMov, not on
                // this instance.
                return Dao.getDaoMov(VendaDao.class).find(rs.getLong("mx"));
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            ps.close();
        }
    }

    /**
     * Takes coocancelado when it is positive, otherwise coo, for each sale of the PDV, and returns
     * the largest. Example: rows (coo 10, coocancelado 0) and (coo 0, coocancelado 12) give 10 and
     * 12, so 12 is returned. On SQLException the error is logged and 0 is returned.
     */
    public int getUltimoCoo(Pdv pdv) {
        int retorno = 0;
        StringBuilder sbBuilder = new StringBuilder();

        sbBuilder.append("Select max(case when v.coocancelado > 0 then v.coocancelado else v.coo end) coo from " + tableName + " v");
        sbBuilder.append(" where v.pdvId = ?");

        try (DaldanorPreparedStatement pmtst = daoManager.getConnection().prepareStatement(sbBuilder.toString())) {
            // pdv and its id must be non-null, because the id is unboxed through intValue.
            pmtst.setInt(1, pdv.getId().intValue());
            try (DaldanorResultSet result = pmtst.executeQuery()) {
                if (result.next()) {
                    retorno = result.getInt("coo");
                }
            }
        } catch (SQLException e) {
            DaldanorLogger.error(e);
        }
        return retorno;
    }

    /**
     * Returns the largest nnf below 9000000 among VendaSatNfce rows joined to sales of the PDV,
     * optionally filtered by document model. It returns 0 after logging a SQLException.
     */
    public int getUltimoNf(Pdv pdv, String modeloDoc) {
        int retorno = 0;
        StringBuilder sbBuilder = new StringBuilder();

        sbBuilder.append("Select max(vnf.nnf) nnf from " + tableName + " v");
        sbBuilder.append("  inner join VendaSatNfce vnf on vnf.vendaId = v.id");
        sbBuilder.append(" where v.pdvId = ?");
        sbBuilder.append("   and vnf.nnf < 9000000");

        // The clause and its binding at parameter 2 rest on the same nullOrEmpty test, so the
        // placeholder count and the bound values always match.
        if (!StringUtil.nullOrEmpty(modeloDoc)) {
            // SQL substr is 1-based, so this compares the two characters at positions 24 and 25 of
            // chavecfe with modeloDoc.
            sbBuilder.append(" and substr(chavecfe, 24, 2) = ?");

            // Only for model "65" are rows further limited to nseriesat equal to zero or null.
            if (modeloDoc.equals("65")) {
                sbBuilder.append(" and (vnf.nseriesat = 0 or vnf.nseriesat is null)");
            }
        }

        try (DaldanorPreparedStatement pmtst = daoManager.getConnection().prepareStatement(sbBuilder.toString())) {
            pmtst.setInt(1, pdv.getId().intValue());
            if (!StringUtil.nullOrEmpty(modeloDoc)) {
                pmtst.setString(2, modeloDoc);
            }
            try (DaldanorResultSet result = pmtst.executeQuery()) {
                if (result.next()) {
                    retorno = result.getInt("nnf");
                }
            }
        } catch (SQLException e) {
            DaldanorLogger.error(e);
        }
        return retorno;
    }

    /**
     * filter is appended verbatim after WHERE. It must be a complete SQL condition and may refer
     * to v (Venda) and p (pdv). The left join keeps sales that have no matching pdv. Rows are
     * mapped without recarregaFilhos, so child collections are not reloaded here. A SQLException
     * propagates, and the statement is closed in finally.
     */
    public List<Venda> listaVenda(String filter) throws SQLException {
        List<Venda> ret = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT v.* ");
        sql.append("FROM Venda v LEFT JOIN pdv p on p.id = v.pdvId ");
        sql.append("WHERE " + filter);
        DaldanorPreparedStatement pstmt = daoManager.getConnection().prepareStatement(sql.toString());
        try (DaldanorResultSet resultSet = pstmt.executeQuery()) {
            while (resultSet.next()) {
                Venda item = new Venda();
                doResultSetToEntity(resultSet, item);
                ret.add(item);
            }
        } finally {
            pstmt.close();
        }
        return ret;
    }

    /**
     * Returns (description, count) pairs: one per situacao 1 or 2 that has sales, plus one entry
     * counting cancelled item rows in situacao 1 sales. Entries with a zero count are dropped.
     */
    public List<Tuple2<String, Integer>> listaVendasDashboardPorSituacao() {
        List<Tuple2<String, Integer>> logs = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("select count(*) quantidade, v.situacao from venda v ");
        sql.append("where v.situacao = 1 ");
        sql.append("or v.situacao = 2 ");
        sql.append("group by v.situacao ");
        sql.append("union ");
        // This branch counts item rows, not sales, and tags them with -1. Its column has no alias
        // because a union takes its column names from the first select, so the value is read back
        // as "situacao".
        sql.append("select count(*) quantidade, -1 from venda v ");
        sql.append("inner join vendaitem vi on vi.vendaId = v.id ");
        sql.append("where v.situacao = 1 and vi.cancelado = " + paramTrue + "");

        try (DaldanorPreparedStatement stList = conn().prepareStatement(sql.toString());
             DaldanorResultSet rs = stList.executeQuery()) {

            while (rs.next()) {
                int quantidade = rs.getInt("quantidade");
                int codigoSituacao = rs.getInt("situacao");

                String situacaoDescricao;

                // The -1 tag maps to a fixed text; codes unknown to VendaSituacao.fromCodigo get a
                // placeholder text instead of causing a null dereference.
                if (codigoSituacao == -1) {
                    situacaoDescricao = "ITENS CANCELADOS";
                } else if (VendaSituacao.fromCodigo(codigoSituacao) == null) {
                    situacaoDescricao = "DESCRIÇÃO NÃO ENCONTRADA";
                } else {
                    situacaoDescricao = VendaSituacao.fromCodigo(codigoSituacao).getDescricao();
                }

                // The aggregate branch always yields a row, even when it counts nothing, so this
                // check keeps zero counts out of the result.
                if (quantidade > 0) {
                    logs.add(new Tuple2<>(situacaoDescricao, quantidade));
                }
            }

            // There is no ORDER BY, so list order is whatever the database returns.
            return logs;
        } catch (SQLException e) {
            throw new ApplicationException(e);
        }
    }


    /**
     * Deletes the vendaItemCompValor rows of this sale's items whose tipoComplemento is among the
     * codes of tipos. Example: tipos with codes 3 and 5 produce "tipoComplemento in (3,5)". With
     * no tipos the text ends in "in ()". A SQLException is printed, not thrown.
     */
    public void limpaValoresItens(Venda venda, TipoCompVendaItem... tipos) {
        StringBuilder sql = new StringBuilder(" delete from vendaItemCompValor "
                + " where vendaItemId in (Select i.id from vendaitem i "
                + "						  inner join venda v on (i.vendaId = v.id) "
                + "						 where v.id = " + venda.getId() + ")"
                + " and tipoComplemento in (");
        // A comma goes before every code except the first, giving a plain comma-separated list.
        for (int i = 0; i < tipos.length; i++) {
            if (i > 0) {
                sql.append(',');
            }
            sql.append(tipos[i].getCodigo());
        }
        sql.append(')');
        try (DaldanorPreparedStatement pmp = conn().prepareStatement(sql.toString())) {
            pmp.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Children are deleted before super.delete removes the Venda row. Each subquery finds ids
     * through a parent table, so FinalizadoraValorDoc must go before FinalizadoraValor and
     * VendaItemCompValor before VendaItem. If the order were reversed, those subqueries would find
     * no rows and the dependent rows would remain.
     */
    @Override
    public void delete(Venda entity) {
        final Long vendaId = entity.getId();
        StringBuilder sqlDeleteFinalizadoraDoc = new StringBuilder();
        StringBuilder sqlDeleteFinalizadora = new StringBuilder();
        StringBuilder sqlDeleteVendaItemCompValor = new StringBuilder();
        StringBuilder sqlDeleteVendaItem = new StringBuilder();
        StringBuilder sqlDeleteVendaSatNfce = new StringBuilder();
        StringBuilder sqlDeleteVendaPedido = new StringBuilder();

        sqlDeleteFinalizadoraDoc.append(" delete from FinalizadoraValorDoc ");
        sqlDeleteFinalizadoraDoc.append(" where finalizadoraValorId in(select id from FinalizadoraValor x where vendaId = " + vendaId + "); ");

        sqlDeleteFinalizadora.append(" delete from FinalizadoraValor ");
        sqlDeleteFinalizadora.append(" where vendaid = " + vendaId + "; ");

        sqlDeleteVendaItemCompValor.append(" delete from VendaItemCompValor ");
        sqlDeleteVendaItemCompValor.append(" where vendaItemId in(select id from VendaItem x where vendaid = " + vendaId + "); ");

        sqlDeleteVendaItem.append(" delete from VendaItem ");
        sqlDeleteVendaItem.append(" where vendaId = " + vendaId + "; ");

        sqlDeleteVendaSatNfce.append(" delete from VendaSatNfce ");
        sqlDeleteVendaSatNfce.append(" where vendaId = " + vendaId + "; ");

        sqlDeleteVendaPedido.append(" delete from VendaPedido ");
        sqlDeleteVendaPedido.append(" where vendaId = " + vendaId + "; ");

        // Each statement is executed and closed before the next is prepared. The first exception
        // is printed and skips the remaining child deletes.
        try {
            DaldanorPreparedStatement pp = null;

            pp = daoManager.getConnection().prepareStatement(sqlDeleteFinalizadoraDoc.toString());
            pp.executeUpdate();
            pp.close();

            pp = daoManager.getConnection().prepareStatement(sqlDeleteFinalizadora.toString());
            pp.executeUpdate();
            pp.close();

            pp = daoManager.getConnection().prepareStatement(sqlDeleteVendaItemCompValor.toString());
            pp.executeUpdate();
            pp.close();

            pp = daoManager.getConnection().prepareStatement(sqlDeleteVendaItem.toString());
            pp.executeUpdate();
            pp.close();

            pp = daoManager.getConnection().prepareStatement(sqlDeleteVendaSatNfce.toString());
            pp.executeUpdate();
            pp.close();

            pp = daoManager.getConnection().prepareStatement(sqlDeleteVendaPedido.toString());
            pp.executeUpdate();
            pp.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when a child delete failed, because the exception above is swallowed.
        super.delete(entity);
    }

    /**
     * Covers one day for all PDVs and operators; the end of the range becomes
     * DateUtils.lastTimeDay(data).
     */
    public RegistroDiario resumoDiario(Date data) {
        return resumoDiario(data, null, null, null);
    }

    /**
     * The four IN lists split complement types into item-level and subtotal-plus-finalizadora
     * groups, separately for discounts and surcharges. They feed the innermost subquery.
     */
    public RegistroDiario resumoDiario(Date dataInicio, Date dataFim, Pdv pdv, Usuario operador) {
        final String descontosItemStr = TipoCompVendaItem.retornaTiposPorTipoAlteracaoGrupoIn(TipoCompVendaItem.TipoAlteracao.DESCONTO, TipoCompVendaItem.TipoGrupo.ITEM);
        final String descontosSubTotalStr = TipoCompVendaItem.retornaTiposPorTipoAlteracaoGrupoIn(TipoCompVendaItem.TipoAlteracao.DESCONTO, TipoCompVendaItem.TipoGrupo.SUBTOTAL, TipoCompVendaItem.TipoGrupo.FINALIZADORA);
        final String acrescimosItemStr = TipoCompVendaItem.retornaTiposPorTipoAlteracaoGrupoIn(TipoCompVendaItem.TipoAlteracao.ACRESCIMO, TipoCompVendaItem.TipoGrupo.ITEM);
        final String acrescimosSubTotalStr = TipoCompVendaItem.retornaTiposPorTipoAlteracaoGrupoIn(TipoCompVendaItem.TipoAlteracao.ACRESCIMO, TipoCompVendaItem.TipoGrupo.SUBTOTAL, TipoCompVendaItem.TipoGrupo.FINALIZADORA);

        // The query has three levels. The innermost sums complement values per item by group. The
        // middle one sums per sale: totals and complements of non-cancelled items, cancelled
        // totals and item counts. The outer one adds up sales with CASE on situacao and coo.
        // Example: a situacao 1, coo 5 sale with a 10.00 item carrying a 1.00 item discount and a
        // cancelled 4.00 item gives vrBruto 10, vrDescontoItem 1, vrLiquido 9,
        // vrItemCanceladoEncerrado 4, qtdeItem 1, qtdeItemCancelado 1.
        StringBuilder select = new StringBuilder();
        select.append("Select round(Sum(case when v.situacao = 1 and v.coo > 0 then vi.valorTotal else 0 end),2) as vrBruto,");
        select.append("       round(Sum(case when v.situacao = 1 then vi.vrDescontoItem else 0 end),2) as vrDescontoItem,");
        select.append("       round(Sum(case when v.situacao = 1 then vi.vrDescontoSubTotal else 0 end),2) as vrDescontoSubTotal,");
        select.append("       round(Sum(case when v.situacao = 1 then vi.vrAcrescimoItem else 0 end),2) as vrAcrescimoItem,");
        select.append("       round(Sum(case when v.situacao = 1 then vi.vrAcrescimoSubTotal else 0 end),2) as vrAcrescimoSubTotal,");
        select.append("       round(Sum(case when v.situacao = 1 and v.coo > 0 then vi.vrItemCancelado else 0 end),2) as vrItemCanceladoEncerrado,");
        select.append("       round(Sum(case when v.situacao = 2 and v.coo > 0 then vi.vrItemCancelado else 0 end),2) as vrItemCanceladoCancelado,");
        select.append("       round(Sum(case when v.situacao = 2 and v.coo > 0");
        select.append("                 then vi.valorTotal else 0 end),2) as vrVendaCancelado,");
        select.append("       round(Sum(case when v.situacao = 2 and v.coo = 0 then vi.valorTotal else 0 end),2) as vrVendaCanceladoAberto,");
        // Unlike vrBruto, vrLiquido does not require coo > 0, so situacao 1 sales with coo 0 count
        // here only.
        select.append("       round(Sum(case when v.situacao = 1");
        select.append("                 	 then vi.valortotal - (vi.vrDescontoItem + vi.vrDescontoSubTotal) + (vi.vrAcrescimoItem + vi.vrAcrescimoSubTotal)");
        select.append("            	  	else 0 end),2) as vrLiquido,");
        // The middle subquery yields one row per sale and the left join keeps sales without items,
        // so each sale with coo > 0 adds exactly 1 here, whatever its situacao.
        select.append("		  Sum(case when v.coo > 0 then 1 else 0 end) as qtdeVenda,");
        select.append("		  Sum(case when v.situacao = 2 and v.coo > 0 then 1 else 0 end) as qtdeVendaCancelada,");
        select.append("		  Sum(case when v.situacao = 2 and v.coo = 0 then 1 else 0 end) as qtdeVendaCanceladaAberto,");
        select.append(" 	  Sum(case when v.situacao = 1 then vi.qtdeItem else 0 end) as qtdeItem,");
        select.append("		  Sum(case when v.situacao = 1 then vi.qtdeItemCancelado else 0 end) as qtdeItemCancelado, ");
        // These four counters also run over per-sale rows, so each counts sales whose summed value
        // is positive, not individual items.
        select.append("		  Sum(case when v.situacao = 1 and vi.vrDescontoSubTotal > 0 then 1 else 0 end) as qtdeVendaDesconto, ");
        select.append("		  Sum(case when v.situacao = 1 and vi.vrDescontoItem > 0 then 1 else 0 end) as qtdeItemDesconto, ");
        select.append("		  Sum(case when v.situacao = 1 and vi.vrAcrescimoSubTotal > 0 then 1 else 0 end) as qtdeVendaAcrescimo, ");
        select.append("		  Sum(case when v.situacao = 1 and vi.vrAcrescimoItem > 0 then 1 else 0 end) as qtdeItemAcrescimo, ");
        select.append("       round(Sum(case when v.situacao = 2 and v.coo = 0 then (vi.vrItemCancelado) else 0 end),2) as vrItemCanceladoAberto ");
        select.append("from venda v ");
        select.append("  left join(Select vendaId,");
        // Cancelled items add nothing to valorTotal or to the complement sums; they feed
        // vrItemCancelado and qtdeItemCancelado instead.
        select.append("					  Sum(case when vi.cancelado = " + paramFalse + " then vi.valorTotal else 0 end) valorTotal,");
        select.append("                   Sum(coalesce(case when vi.cancelado = " + paramFalse);
        select.append("								then vicv.descontoitem else 0 end,0)) as vrDescontoItem,");
        select.append("                   Sum(coalesce(case when vi.cancelado = " + paramFalse);
        select.append("								then vicv.descontosubtotal else 0 end,0)) as vrDescontoSubTotal,");
        select.append("                   Sum(coalesce(case when vi.cancelado = " + paramFalse);
        select.append("										then vicv.acrescimoitem else 0 end,0)) as vrAcrescimoItem,");
        select.append("                   Sum(coalesce(case when vi.cancelado = " + paramFalse);
        select.append("										then vicv.acrescimosubtotal else 0 end,0)) as vrAcrescimoSubtotal,");
        select.append("                   Sum(case when vi.cancelado = " + paramTrue + " then vi.valorTotal else 0 end) as vrItemCancelado,");
        select.append(" 				  Sum(case when vi.cancelado = " + paramFalse + " then 1 else 0 end) as qtdeItem,");
        select.append(" 				  Sum(case when vi.cancelado = " + paramTrue + " then 1 else 0 end) as qtdeItemCancelado");
        select.append("           from vendaitem vi");
        // coalesce turns the NULLs of items without complement rows into 0 before they are summed.
        select.append("           	left join (Select vendaItemId,");
        select.append("                    			  Sum(case when tipoComplemento in (" + descontosItemStr + ") then valor else 0 end) as descontoitem,");
        select.append("                    			  Sum(case when tipoComplemento in (" + descontosSubTotalStr + ") then valor else 0 end) as descontosubtotal,");
        select.append("                    			  Sum(case when tipoComplemento in (" + acrescimosItemStr + ") then valor else 0 end) as acrescimoitem, ");
        select.append("                    			  Sum(case when tipoComplemento in (" + acrescimosSubTotalStr + ") then valor else 0 end) as acrescimosubtotal ");
        select.append("						   from vendaitemcompvalor");
        select.append("             		  group by vendaItemId) vicv on vi.id = vicv.vendaitemid");
        select.append("          group by vi.vendaId) vi on v.id = vi.vendaId ");
        // Open sales are excluded and both range ends are inclusive; pdv and operator filters are
        // appended as literal ids.
        select.append("where v.situacao <> " + VendaSituacao.ABERTA.getCodigo());
        select.append(" and v.dataHora >= ? ");
        select.append(" and v.dataHora <= ? ");

        if (pdv != null) {
            select.append(" and v.pdvId = " + pdv.getId());
        }
        if (operador != null) {
            select.append(" and v.operadorId = " + operador.getId());
        }

        try {
            DaldanorPreparedStatement pp = daoManager.getConnection().prepareStatement(select.toString());
            try {
                pp.setTimestamp(1, dataInicio);
                // With no end date the range runs from dataInicio to
                // DateUtils.lastTimeDay(dataInicio).
                pp.setTimestamp(2, dataFim == null ? DateUtils.lastTimeDay(dataInicio) : dataFim);
                DaldanorResultSet rs = pp.executeQuery();
                try {
                    // The aggregate has no group by, so one row normally comes back even when no
                    // sale matches.
                    if (rs.next()) {
                        RegistroDiario retorno = new RegistroDiario();
                        retorno.setVrTotalVendaBruta(rs.getDouble("vrBruto"));
                        retorno.setVrTotalVendaLiquida(rs.getDouble("vrLiquido"));
                        retorno.setQtdeVenda(rs.getInt("qtdeVenda"));
                        retorno.setQtdeItem(rs.getInt("qtdeItem"));
                        retorno.setVrTotalItemDesconto(rs.getDouble("vrDescontoItem"));
                        retorno.setVrTotalVendaDesconto(rs.getDouble("vrDescontoSubTotal"));
                        retorno.setQtdeVendaDesconto(rs.getInt("qtdeVendaDesconto"));
                        retorno.setQtdeItemDesconto(rs.getInt("qtdeItemDesconto"));
                        retorno.setVrTotalItemAcrescimo(rs.getDouble("vrAcrescimoItem"));
                        retorno.setVrTotalVendaAcrescimo(rs.getDouble("vrAcrescimoSubTotal"));
                        retorno.setQtdeVendaAcrescimo(rs.getInt("qtdeVendaAcrescimo"));
                        retorno.setQtdeItemAcrescimo(rs.getInt("qtdeItemAcrescimo"));
                        retorno.setVrTotalVendaCancelada(rs.getDouble("vrVendaCancelado"));
                        retorno.setVrTotalVendaCanceladaAberto(rs.getDouble("vrVendaCanceladoAberto"));
                        retorno.setVrTotalItemCancVendaEncerrada(rs.getDouble("vrItemCanceladoEncerrado"));
                        retorno.setVrTotalItemCancVendaCancelada(rs.getDouble("vrItemCanceladoCancelado"));
                        retorno.setVrItemCanceladoAberto(rs.getDouble("vrItemCanceladoAberto"));
                        retorno.setQtdeVendaCancelada(rs.getInt("qtdeVendaCancelada"));
                        retorno.setQtdeVendaCanceladaAberto(rs.getInt("qtdeVendaCanceladaAberto"));
                        retorno.setQtdeItemCancelado(rs.getInt("qtdeItemCancelado"));

                        // Rows are appended in a fixed order (ICMS, then COFINS, then PIS, then
                        // finalizadoras), and each gets a back-reference to the summary. Every
                        // breakdown repeats the same range and filters.
                        for (RegistroDiarioItem icms : resumoDiarioTributos(dataInicio, dataFim, pdv, operador)) {
                            icms.setRegistroDiario(retorno);
                            retorno.getItens().add(icms);
                        }
                        for (RegistroDiarioItem confins : resumoDiarioTributosCofins(dataInicio, dataFim, pdv, operador)) {
                            confins.setRegistroDiario(retorno);
                            retorno.getItens().add(confins);
                        }
                        for (RegistroDiarioItem pis : resumoDiarioTributosPis(dataInicio, dataFim, pdv, operador)) {
                            pis.setRegistroDiario(retorno);
                            retorno.getItens().add(pis);
                        }
                        for (RegistroDiarioFinalizadora finalizadora : valorDao.resumoDiario(dataInicio, dataFim, pdv, operador)) {
                            finalizadora.setRegistroDiario(retorno);
                            // totalTroco accumulates each finalizadora's valorTroco on top of the
                            // value RegistroDiario starts with.
                            retorno.setTotalTroco(retorno.getTotalTroco() + finalizadora.getValorTroco());
                            retorno.getValores().add(finalizadora);
                        }
                        return retorno;
                    }
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                }
            } finally {
                if (pp != null) {
                    pp.close();
                }
            }
        } catch (SQLException e) {
            // A SQLException is printed and the method falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

    public List<RegistroDiarioItem> resumoDiarioTributos(Date data) {
        return resumoDiarioTributos(data, null, null, null);
    }

    /**
     * Groups non-cancelled items of situacao 1 sales with coo > 0 by coalesce(cstIcms, csosn),
     * ICMS rate and FCP rate. vrOperacao subtracts every discount type and adds every surcharge
     * type, whatever their group. The FCP value is computed per item before summing: a base of
     * 200.00 at rate 2 gives 4.00.
     */
    public List<RegistroDiarioItem> resumoDiarioTributos(Date data, Date dataFim, Pdv pdv, Usuario operador) {
        final String descontosStr = TipoCompVendaItem.retornaTiposPorTipoAlteracaoIn(TipoCompVendaItem.TipoAlteracao.DESCONTO);
        final String acrescimosStr = TipoCompVendaItem.retornaTiposPorTipoAlteracaoIn(TipoCompVendaItem.TipoAlteracao.ACRESCIMO);
        StringBuilder select = new StringBuilder();
        select.append("Select coalesce(vi.cstIcms, vi.csosn) as tributacao,");
        select.append("		  vi.aliqIcms as aliquota,");
        select.append("		  vi.aliqFCP as aliquotaFCP,");
        select.append("		  round(sum(vi.bcIcms),2) as baseCalculo,");
        select.append("		  round(sum(vi.valorTotal - coalesce(vicv.desconto,0) + coalesce(vicv.acrescimo,0)),2) as vrOperacao,");
        select.append("       round(sum(vi.vrIcms),2) as vrTributacao, ");
        select.append("       round(sum((vi.bcIcms * vi.aliqFCP) / 100),2) as vrTribFCP ");
        select.append("from venda v");
        // Putting cancelado in the join condition drops cancelled items, and the inner join also
        // drops sales that have no items.
        select.append("  inner join vendaItem vi on v.id = vi.vendaId and vi.cancelado = " + paramFalse + " ");
        select.append("  left join (Select vendaItemId,");
        select.append("                    Sum(case when tipoComplemento in (" + descontosStr + ") then valor else 0 end) as desconto,");
        select.append("                    Sum(case when tipoComplemento in (" + acrescimosStr + ") then valor else 0 end) as acrescimo ");
        select.append("				from vendaitemcompvalor");
        select.append("         group by vendaItemId) vicv on vi.id = vicv.vendaitemid ");
        select.append("where v.dataHora >= ? and v.dataHora <= ?");
        select.append(" and  v.situacao = 1 ");
        select.append(" and  v.coo > 0 ");

        if (pdv != null) {
            select.append("  and v.pdvId = " + pdv.getId());
        }
        if (operador != null) {
            select.append("  and v.operadorId = " + operador.getId());
        }

        select.append(" group by coalesce(vi.cstIcms, vi.csosn), vi.aliqIcms, vi.aliqFCP ");

        List<RegistroDiarioItem> retorno = new ArrayList<>();
        try {
            DaldanorPreparedStatement pp = daoManager.getConnection().prepareStatement(select.toString());
            try {
                pp.setTimestamp(1, data);
                pp.setTimestamp(2, dataFim == null ? DateUtils.lastTimeDay(data) : dataFim);
                DaldanorResultSet rs = pp.executeQuery();
                try {
                    while (rs.next()) {
                        RegistroDiarioItem item = new RegistroDiarioItem();
                        // Rows from this query are tagged "I", as opposed to "C" and "P" in the
                        // COFINS and PIS breakdowns.
                        item.setTipoTributacao("I");
                        item.setTributacao(rs.getString("tributacao"));
                        item.setAliquota(rs.getDouble("aliquota"));
                        item.setVrBaseCalculo(rs.getDouble("baseCalculo"));
                        item.setVrTributacao(rs.getDouble("vrTributacao"));
                        item.setAliqFCP(rs.getDouble("aliquotaFCP"));
                        item.setVrFCP(rs.getDouble("vrTribFCP"));
                        item.setVrOperacao(rs.getDouble("vrOperacao"));
                        retorno.add(item);
                    }
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                }
            } finally {
                if (pp != null) {
                    pp.close();
                }
            }
        } catch (SQLException e) {
            // On SQLException the error is printed and the rows read so far, possibly none, are
            // returned.
            e.printStackTrace();
        }
        return retorno;
    }

    public List<RegistroDiarioItem> resumoDiarioTributosCofins(Date data) {
        return resumoDiarioTributosCofins(data, null, null, null);
    }

    /**
     * Uses the same filters as the ICMS breakdown, grouped by COFINS CST and rate. Base and value
     * are summed as stored, with no complement adjustment, and rows are tagged "C". On error it
     * returns the rows read so far.
     */
    public List<RegistroDiarioItem> resumoDiarioTributosCofins(Date data, Date dataFim, Pdv pdv, Usuario operador) {
        StringBuilder select = new StringBuilder();
        select.append("Select vi.cstCofins as tributacao,");
        select.append("		  vi.aliqCofins as aliquota,");
        select.append("		  round(sum(vi.bcCofins),2) as baseCalculo,");
        select.append("       round(sum(vi.vrCofins),2) as vrTributacao ");
        select.append("from venda v");
        select.append("  inner join vendaItem vi on v.id = vi.vendaId and vi.cancelado = " + paramFalse + " ");
        select.append("where v.dataHora >= ? and v.dataHora <= ?");
        select.append(" and  v.situacao = 1 ");
        select.append(" and  v.coo > 0 ");

        if (pdv != null) {
            select.append("  and v.pdvId = " + pdv.getId());
        }
        if (operador != null) {
            select.append("  and v.operadorId = " + operador.getId());
        }

        select.append(" group by vi.cstCofins,");
        select.append("          vi.aliqCofins");

        List<RegistroDiarioItem> retorno = new ArrayList<>();
        try {
            DaldanorPreparedStatement pp = daoManager.getConnection().prepareStatement(select.toString());
            try {
                pp.setTimestamp(1, data);
                pp.setTimestamp(2, dataFim == null ? DateUtils.lastTimeDay(data) : dataFim);
                DaldanorResultSet rs = pp.executeQuery();
                try {
                    while (rs.next()) {
                        RegistroDiarioItem item = new RegistroDiarioItem();
                        item.setTipoTributacao("C");
                        item.setTributacao(rs.getString("tributacao"));
                        item.setAliquota(rs.getDouble("aliquota"));
                        item.setVrBaseCalculo(rs.getDouble("baseCalculo"));
                        item.setVrTributacao(rs.getDouble("vrTributacao"));
                        retorno.add(item);
                    }
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                }
            } finally {
                if (pp != null) {
                    pp.close();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return retorno;
    }

    public List<RegistroDiarioItem> resumoDiarioTributosPis(Date data) {
        return resumoDiarioTributosPis(data, null, null, null);
    }

    /**
     * Mirrors the COFINS breakdown on the PIS columns and tags rows "P".
     */
    public List<RegistroDiarioItem> resumoDiarioTributosPis(Date data, Date dataFim, Pdv pdv, Usuario operador) {
        StringBuilder select = new StringBuilder();
        select.append("Select vi.cstPis as tributacao,");
        select.append("		  vi.aliqPis as aliquota,");
        select.append("		  round(sum(vi.bcPis),2) as baseCalculo,");
        select.append("       round(sum(vi.vrPis),2) as vrTributacao ");
        select.append("from venda v");
        select.append("  inner join vendaItem vi on v.id = vi.vendaId and vi.cancelado = " + paramFalse + " ");
        select.append("where v.dataHora >= ? and v.dataHora <= ?");
        select.append(" and  v.situacao = 1 ");
        select.append(" and  v.coo > 0 ");

        if (pdv != null) {
            select.append("  and v.pdvId = " + pdv.getId());
        }
        if (operador != null) {
            select.append("  and v.operadorId = " + operador.getId());
        }

        select.append(" group by vi.cstPis,");
        select.append("          vi.aliqPis");

        List<RegistroDiarioItem> retorno = new ArrayList<>();
        try {
            DaldanorPreparedStatement pp = daoManager.getConnection().prepareStatement(select.toString());
            try {
                pp.setTimestamp(1, data);
                pp.setTimestamp(2, dataFim == null ? DateUtils.lastTimeDay(data) : dataFim);
                DaldanorResultSet rs = pp.executeQuery();
                try {
                    while (rs.next()) {
                        RegistroDiarioItem item = new RegistroDiarioItem();
                        item.setTipoTributacao("P");
                        item.setTributacao(rs.getString("tributacao"));
                        item.setAliquota(rs.getDouble("aliquota"));
                        item.setVrBaseCalculo(rs.getDouble("baseCalculo"));
                        item.setVrTributacao(rs.getDouble("vrTributacao"));
                        retorno.add(item);
                    }
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                }
            } finally {
                if (pp != null) {
                    pp.close();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return retorno;
    }

    /**
     * Deletes every venda row whose datahora, cast to a date with PostgreSQL's :: syntax, falls on
     * or before date. Unlike delete(Venda), it does not clear child tables first. A SQLException
     * is rethrown as EnvironmentException.
     */
    public void cleanByDate(Date date) {
        StringBuilder sql = new StringBuilder();

        sql.append("delete ");
        sql.append("from   venda ");
        sql.append("where  datahora::date <= ?");

        try {
            DaldanorPreparedStatement pstmt = conn().prepareStatement(sql.toString());

            pstmt.setDate(1, date);

            pstmt.executeUpdate();

            pstmt.close();
        } catch (SQLException e) {
            throw new EnvironmentException(e);
        }
    }

    /**
     * The inner method catches every exception itself and returns null, so callers get null for
     * both no match and failure.
     */
    public Venda buscaPorCooPdvData(Integer coo, Integer pdv, Date data) {
        try {
            return doBuscaPorCooPdvData(coo, pdv, data);
        } catch (SQLException e) {
            throw new ApplicationException(e);
        }
    }

    /**
     * Matches coo against either coo or coocancelado, the date part of datahora, and the PDV's
     * codigo rather than its id. Only the first matching row is used, and there is no ORDER BY.
     */
    private Venda doBuscaPorCooPdvData(Integer coo, Integer pdv, Date data) throws SQLException {

        StringBuilder sql = new StringBuilder();

        sql.append("select v.* ");
        sql.append("from Venda v inner join pdv p on v.pdvid  = p.id ");
        sql.append("where ");
        sql.append("(v.coo = ? or v.coocancelado = ?) and ");
        sql.append("datahora::date = ? and ");
        sql.append("p.codigo = ?");

        try (DaldanorPreparedStatement pstmt = daoManager.getConnection().prepareStatement(sql.toString())) {

            // coo and pdv are unboxed here, so a null raises a NullPointerException, which the
            // catch below turns into null.
            pstmt.setInt(1, coo);
            pstmt.setInt(2, coo);
            pstmt.setDate(3, data);
            pstmt.setInt(4, pdv);

            try (DaldanorResultSet resultSet = pstmt.executeQuery()) {

                if (resultSet.next()) {
                    Venda ret = new Venda();
                    doResultSetToEntity(resultSet, ret);
                    // Unlike listaVenda, the found sale has its child collections reloaded before
                    // it is returned.
                    ret.recarregaFilhos();
                    return ret;
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
