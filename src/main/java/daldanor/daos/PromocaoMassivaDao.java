/*
 * Finds the mass promotions in force for a store by reading all of them and filtering in Java
 * rather than in SQL. The date check runs first and the store check second. The result keeps id
 * order.
 */
package daldanor.daos;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.common.utils.StringUtil;
import daldanor.entidades.Loja;
import daldanor.entidades.PromocaoMassiva;

import java.util.Date;
import java.util.Map;

public class PromocaoMassivaDao extends GenericDao<PromocaoMassiva, Integer> {

    protected PromocaoMassivaDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }

    /**
     * Mass promotions in force now in the store with the given code (all stores when the
     * promotion names none), by id.
     */
    public Map<Integer, PromocaoMassiva> buscaPromocoesMassivaAtivas(int codigoLoja) {
        Map<Integer, PromocaoMassiva> ret = new java.util.LinkedHashMap<>();
        // Looks up the store with findKey using the given code. When that yields null, only
        // promotions without a store list can pass.
        Loja loja = Dao.getDao(LojaDao.class).findKey(codigoLoja);
        Date agora = new Date();
        for (PromocaoMassiva p : list("1 = 1 order by id")) {
            // A null start or end leaves that side open. Both bounds are inclusive, because only a
            // start after now or an end before now excludes the promotion.
            if ((p.getDataInicio() != null && p.getDataInicio().after(agora)) || (p.getDataFim() != null && p.getDataFim().before(agora))) {
                continue;
            }
            // lojasAtivasId is a comma list. Spaces are dropped and commas are put around the list
            // so that only whole ids match: "1, 12" becomes ",1,12,", which contains ",12," but
            // not ",2,".
            if (!StringUtil.nullOrEmpty(p.getLojasAtivasId()) && (loja == null || !("," + p.getLojasAtivasId().replace(" ", "") + ",").contains("," + loja.getId() + ","))) {
                continue;
            }
            ret.put(p.getId(), p);
        }
        return ret;
    }
}
