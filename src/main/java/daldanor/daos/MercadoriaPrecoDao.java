/*
 * Reads price rows from the cadastro database for the goods of an element's children, in one store
 * and the price table with code 1.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.utils.StringUtil;
import daldanor.entidades.Elemento;
import daldanor.entidades.Loja;
import daldanor.entidades.MercadoriaPreco;

import java.util.ArrayList;
import java.util.List;

public class MercadoriaPrecoDao extends GenericDaoParametros<MercadoriaPreco, Integer> {

    protected MercadoriaPrecoDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }

    /**
     * Prices of the goods of the element's children in the store, in the default table (code 1),
     * cheapest first.
     */
    public List<MercadoriaPreco> retornaMenorPrecoElemento(Elemento elemento, Loja loja) {
        // With no child ids nothing can match, so no query runs.
        if (StringUtil.nullOrEmpty(elemento.getFilhosId())) {
            return new ArrayList<>();
        }
        // Both the list and each id are wrapped in commas, so only whole ids match: children "1,
        // 12" become ",1,12,", which holds ",12," but not ",2,". The sort key is the offer price
        // when it is positive, else the sale price.
        return listaParametros("mercadoriaId in (select mercadoriaId from elemento where instr(',' || ? || ',', ',' || id || ',') > 0)"
                + " and tabelaPrecoId = (select id from tabelapreco where codigo = 1) and lojaId = ?"
                + " order by case when precoOferta > 0 then precoOferta else precoVenda end", elemento.getFilhosId().replace(" ", ""), loja.getId());
    }
}
