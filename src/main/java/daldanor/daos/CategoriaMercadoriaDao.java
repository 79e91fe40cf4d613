/*
 * Category lookups for the till. The children of a category are read through parameterised filters
 * and sorted by description. They are then filtered in Java against the comma-separated store and
 * till lists on each row.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.utils.StringUtil;
import daldanor.entidades.CategoriaMercadoria;
import daldanor.entidades.Pdv;

import java.util.ArrayList;
import java.util.List;

public class CategoriaMercadoriaDao extends GenericDaoParametros<CategoriaMercadoria, Integer> {

    protected CategoriaMercadoriaDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }

    /**
     * Children of a category (the top level when categoria is null) offered to the till: those with
     * no store / till restriction or whose lists name the till's store and the till.
     */
    public List<CategoriaMercadoria> buscaCategoriasFilhas(CategoriaMercadoria categoria, Pdv pdv) {
        // A top-level category may carry a null or a zero parent id, so both are matched.
        List<CategoriaMercadoria> filhas = categoria == null ? listaParametros("(paiId is null or paiId = 0) order by descricao")
                : listaParametros("paiId = ? order by descricao", categoria.getId());
        List<CategoriaMercadoria> ret = new ArrayList<>();
        for (CategoriaMercadoria c : filhas) {
            // An empty list means no restriction. A null pdv skips both checks, so every child is
            // returned.
            if (pdv != null && !StringUtil.nullOrEmpty(c.getLojasId()) && !contemId(c.getLojasId(), pdv.getLojaId())) {
                continue;
            }
            if (pdv != null && !StringUtil.nullOrEmpty(c.getPdvsId()) && !contemId(c.getPdvsId(), pdv.getId())) {
                continue;
            }
            ret.add(c);
        }
        return ret;
    }

    /**
     * Compares whole trimmed tokens, so "3, 12" holds 12 but not 1 or 2.
     */
    private static boolean contemId(String ids, int id) {
        for (String s : ids.split(",")) {
            if (s.trim().equals(String.valueOf(id))) {
                return true;
            }
        }
        return false;
    }
}
