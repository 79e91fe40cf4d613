/*
 * Handles MercadoriaComposicaoPreco rows in the CADASTRO database. It narrows the inherited
 * table-load filter to one store and looks up the price of a single composition. buscaEntidade
 * fills its entity column by column instead of using the generic mapping.
 */
package daldanor.daos;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaldanorResultSet;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.MercadoriaComposicaoPreco;

public class MercadoriaComposicaoPrecoDao extends GenericDao<MercadoriaComposicaoPreco, Integer> {

    protected MercadoriaComposicaoPrecoDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }

    @Override
    protected String getFiltroCargaTabela() {
        // The store id comes from the inherited entityFiltro, so entityFiltro must be set before
        // this runs. For example, store 5 appends " and lojaId = 5" to the base filter.
        return super.getFiltroCargaTabela() + " and lojaId = " + entityFiltro.getId();
    }
    
    /**
     * Finds the price of component mercadoriaId inside the parent whose merchandise codigo is
     * codigoCompostoMercadoria, in a price table whose codigo is codigoTabelaPreco; the subquery
     * takes one such table. Only the first matching row is returned, whatever its store. Null
     * comes back when nothing matches or when an error is logged.
     */
    public MercadoriaComposicaoPreco buscaEntidade(String codigoCompostoMercadoria, int mercadoriaId  ,int codigoTabelaPreco) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT preco.*");
        sql.append("FROM mercadoriacomposicao comp,");
        sql.append("     mercadoriacomposicaopreco preco,");
        sql.append("     mercadoria m ");
        sql.append("WHERE comp.mercadoriapaiid = m.id");
        sql.append("  AND preco.mercadoriacomposicaoid = comp.id");
        sql.append("  AND m.codigo = ?");
        sql.append("  AND comp.mercadoriaid = ?");
        sql.append("  AND preco.tabelaprecoid = (SELECT id FROM tabelapreco WHERE codigo = ? LIMIT 1);");

        try (DaldanorPreparedStatement stmt = daoManager.getConnection().prepareStatement(sql.toString())) {
            stmt.setString(1, codigoCompostoMercadoria);
            stmt.setInt(2, mercadoriaId);
            stmt.setInt(3, codigoTabelaPreco);
            try (DaldanorResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    MercadoriaComposicaoPreco item = new MercadoriaComposicaoPreco();
                    item.setId(rs.getInt("id"));
                    item.setLojaId(rs.getInt("lojaid"));
                    item.setMercadoriaComposicaoId(rs.getInt("mercadoriacomposicaoid"));
                    item.setQtde(rs.getDouble("qtde"));
                    item.setTabelaPrecoId(rs.getInt("tabelaprecoid"));
                    item.setValor(rs.getDouble("valor"));
                    return item;
                }
            }
        } catch (Exception ex) {
            DaldanorLogger.error("Erro ao pegar o preço", ex);
        }
        return null;
    }

}
