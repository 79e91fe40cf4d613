/*
 * Reads and updates the queue of sales that have SEFAZ pendencies. One query counts pending sales
 * per store by joining the pending table through venda to its pdv. One update sends matching
 * vendasatnfce rows back to be processed again. Both build their SQL as text and run it on the
 * connection inherited from GenericDao.
 */
package daldanor.daos;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaldanorResultSet;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.Entity;
import daldanor.common.persistance.GenericDao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.Utils;
import daldanor.entidades.Loja;
import daldanor.entidades.VendaPendenciaSefaz;
import daldanor.pdv.util.enuns.StatusNFe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class VendaPendenciaSefazDao extends GenericDao<VendaPendenciaSefaz, Long> {
    public VendaPendenciaSefazDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return null;
    }

    /**
     * Returns one (lojaId, count) pair for each store with rows in vendaPendenciaSefaz. A null or
     * empty list skips the filter and covers all stores. Stores with no pending rows get no pair.
     * SQL errors are rethrown wrapped in ApplicationException.
     */
    public List<Tuple2<Integer, Integer>> listaVendasPendentesPorLoja(List<Loja> lojas) {
        List<Tuple2<Integer, Integer>> vendas = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("select p.lojaId, count(*) as qtde from vendaPendenciaSefaz vps ");
        sql.append("JOIN venda v ON vps.vendaid = v.id ");
        sql.append("JOIN pdv p ON v.pdvid = p.id ");
        if (!Utils.nullOrEmpty(lojas)) {
            // The store ids are placed straight into the SQL text from Entity.idsFromList rather
            // than bound as parameters.
            sql.append("where p.lojaId in (" + Entity.idsFromList(lojas) + ")");
        }
        sql.append("GROUP BY p.lojaId; ");

        // Try-with-resources closes the result set and then the statement, even when reading a row
        // fails.
        try (DaldanorPreparedStatement stList = conn().prepareStatement(sql.toString());
             DaldanorResultSet rs = stList.executeQuery();) {
            while (rs.next()) {
                Integer lojaId = rs.getInt("lojaId");
                Integer quantidade = rs.getInt("qtde");
                vendas.add(new Tuple2<>(lojaId, quantidade));
            }
            return vendas;
        } catch (SQLException e) {
            throw new ApplicationException(e);
        }
    }

    /**
     * Sets statusretornosefaz to -1 on vendasatnfce rows whose status is one of the given codes
     * and whose sale is still listed in vendapendenciasefaz. An SQLException is only logged, so
     * the caller carries on.
     */
    public void voltaFilaProcessar(StatusNFe... cStatusSefaz) {
        // Each status is reduced to its code and joined for the IN list; codes A and B become "A,
        // B".
        String cstatus =
                Arrays.stream(cStatusSefaz).map(StatusNFe::getCodigo).collect(Collectors.joining(", "));

        StringBuilder update = new StringBuilder();
        update.append("update vendasatnfce set statusretornosefaz = -1 ");
        update.append("where statusretornosefaz in (" + cstatus + ")");
        update.append(" and vendaid in (select vendaid from vendapendenciasefaz)");
        try (DaldanorPreparedStatement pp = conn().prepareStatement(update.toString())) {
            pp.executeUpdate();
        } catch (SQLException e) {
            DaldanorLogger.error("Erro ao voltar os status, " + cStatusSefaz, e);
        }
    }
}
