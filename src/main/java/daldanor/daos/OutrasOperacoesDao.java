/*
 * Queries over other operations in the MOVIMENTO database kind. One looks up an operation through
 * a JSON field of an item table. The other totals the closed operations of a day in Java after
 * filtering them by situation in SQL.
 */
package daldanor.daos;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaldanorResultSet;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.tuples.Tuple3;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.Utils;
import daldanor.entidades.OutrasOperacoes;
import daldanor.entidades.OutrasOperacoesSituacao;

import java.sql.SQLException;
import java.util.Date;

public class OutrasOperacoesDao extends GenericDaoParametros<OutrasOperacoes, Long> {

    protected OutrasOperacoesDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.MOVIMENTO;
    }

    /**
     * The operation that has an item whose JSON document holds the given value in the given
     * attribute of its object.
     */
    public OutrasOperacoes findJsonSqlite(Class<?> classeItem, String atributo, String valor) {
        // The item table is the item class's simple name in lower case, so OutrasOperacoesItem
        // gives outrasoperacoesitem. The name is concatenated into the SQL, while only the path
        // and the value are bound.
        String tabelaItem = classeItem.getSimpleName().toLowerCase();
        String sql = "select * from " + tableName + " where id in (select outrasOperacoesId from " + tabelaItem
                + " where json_extract(documento, ?) = ?) order by id desc limit 1";
        try (DaldanorPreparedStatement st = conn().prepareStatement(sql)) {
            // The attribute becomes a JSON path, so atributo "codigo" gives "$.codigo".
            st.setString(1, "$." + atributo);
            st.setString(2, valor);
            try (DaldanorResultSet rs = st.executeQuery()) {
                if (rs.next()) {
                    OutrasOperacoes ret = new OutrasOperacoes();
                    doResultSetToEntity(rs, ret);
                    return ret;
                }
            }
        } catch (SQLException e) {
            throw new ApplicationException(e);
        }
        return null;
    }

    /**
     * Gross value, discount and surcharge of the closed operations of the fiscal day.
     */
    public Tuple3<Double, Double, Double> resumoDiario(Date dataFiscal) {
        double bruto = 0, desconto = 0, acrescimo = 0;
        // Only the situation is filtered in SQL. The fiscal day is compared in Java ignoring the
        // time, and a null dataFiscal sums every closed operation.
        for (OutrasOperacoes o : listaParametros("situacao = ?", OutrasOperacoesSituacao.FECHADA.getCodigo())) {
            if (dataFiscal != null && !DateUtils.sameDateIgnoreTime(o.getDataHora(), dataFiscal)) {
                continue;
            }
            bruto += o.getValorBruto();
            desconto += Utils.ubx(o.getDesconto());
            acrescimo += Utils.ubx(o.getAcrescimo());
        }
        // The tuple holds the gross value, the discount and the surcharge, in that order.
        return new Tuple3<>(bruto, desconto, acrescimo);
    }
}
