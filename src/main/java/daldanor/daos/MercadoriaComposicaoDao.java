/*
 * Handles MercadoriaComposicao rows in the CADASTRO database. It deletes compositions that have no
 * price rows, and lists the priced components of a parent merchandise, optionally limited to one
 * store and one price table. Rows are mapped through the inherited doResultSetToEntity.
 */
package daldanor.daos;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaldanorResultSet;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.Loja;
import daldanor.entidades.MercadoriaComposicao;
import daldanor.entidades.TabelaPreco;

import java.util.ArrayList;
import java.util.List;

public class MercadoriaComposicaoDao extends GenericDao<MercadoriaComposicao, Integer> {

    protected MercadoriaComposicaoDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }
    
    public void apagaComposicoesSemPreco(){
        // The left join leaves mp.mercadoriacomposicaoid null only for compositions with no price
        // row, and those ids go to deleteByFilter.
        String filter = " id in (select mc.id from mercadoriacomposicao as mc left join mercadoriacomposicaopreco as mp on mc.id = mp.mercadoriacomposicaoid where mp.mercadoriacomposicaoid is null)";
        deleteByFilter(filter);
    }
    
    public List<MercadoriaComposicao> getComposicao(int mercadoriaId, Loja loja, TabelaPreco tabelaPreco) {
        // distinct removes the repeats the join creates when one composition has prices in several
        // stores or tables. A null loja or tabelaPreco drops that condition, so prices from any
        // store or table qualify.
        StringBuilder sql = new StringBuilder("select distinct c.* from mercadoriaComposicao c");
        sql.append(" inner join mercadoriaComposicaoPreco p on p.MercadoriaComposicaoId = c.id");
        sql.append(" where c.mercadoriaPaiId = " + mercadoriaId);
        sql.append((loja != null) ? " and p.lojaId = " + loja.getId() : "");
        sql.append(((tabelaPreco != null) ? " and p.tabelaPrecoId = " + tabelaPreco.getId() : ""));

        List<MercadoriaComposicao> composicao = new ArrayList<>();

        try (DaldanorPreparedStatement stmt = daoManager.getConnection().prepareStatement(sql.toString());
                DaldanorResultSet rs = stmt.executeQuery()) {

            while (rs.next()) {
                MercadoriaComposicao item = new MercadoriaComposicao();
                doResultSetToEntity(rs, item);
                composicao.add(item);
            }
        } catch (Exception ex) {
            DaldanorLogger.error("Erro ao pegar as composições", ex);
        }

        return composicao;
    }
}
