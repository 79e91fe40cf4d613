/*
 * Price lookups for the children of an element in one store. The children are the comma-separated
 * ids in filhosId, matched in SQL by wrapping both the list and each elementoId in commas.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.utils.StringUtil;
import daldanor.entidades.Elemento;
import daldanor.entidades.ElementoPreco;
import daldanor.entidades.Loja;

public class ElementoPrecoDao extends GenericDaoParametros<ElementoPreco, Integer> {

    protected ElementoPrecoDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }

    /**
     * The cheapest price, in the store, among the children of the element.
     */
    public ElementoPreco getFilhoMenorValor(Elemento elemento, Loja loja) {
        if (StringUtil.nullOrEmpty(elemento.getFilhosId())) {
            return null;
        }
        // Spaces are stripped so that ",3,12," contains ",12,". Ordering by valor with limit 1
        // gives the cheapest row, or null when no child has a price in the store.
        return primeiroParametros("instr(',' || ? || ',', ',' || elementoId || ',') > 0 and lojaId = ? order by valor", elemento.getFilhosId().replace(" ", ""), loja.getId());
    }

    /**
     * Whether some child of the element has no price in the store.
     */
    public boolean existeElementoSemPreco(Elemento elemento, Loja loja) {
        if (StringUtil.nullOrEmpty(elemento.getFilhosId())) {
            return false;
        }
        String[] filhos = elemento.getFilhosId().split(",");
        // Fewer price rows than listed ids means some child has no price. For example, ids "3,12"
        // with one matching row gives 1 < 2, which is true.
        return listaParametros("instr(',' || ? || ',', ',' || elementoId || ',') > 0 and lojaId = ?", elemento.getFilhosId().replace(" ", ""), loja.getId()).size() < filhos.length;
    }
}
