/*
 * Reads credit plans from the CADASTRO database and keeps, per store id, an index of the plans
 * that apply to that store, keyed by tender id. The index for a store is built on its first
 * request and then reused by this DAO instance. Nothing in this class ever clears it, so later
 * changes to plans are not seen by that instance.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.Loja;
import daldanor.entidades.PlanoCrediario;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanoCrediarioDao extends GenericDao<PlanoCrediario, Integer> {

    protected PlanoCrediarioDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }

    /**
     * Maps store id to (tender id to plans). Entries are only ever added, one per store asked for.
     */
    private final Map<Integer, Map<Integer, List<PlanoCrediario>>> cacheFinalizadoras = new HashMap<>();

    /**
     * Plans of the store by tender id, read once per store.
     */
    public Map<Integer, List<PlanoCrediario>> getCacheFinalizadoras(int lojaId) {
        Map<Integer, List<PlanoCrediario>> ret = cacheFinalizadoras.get(lojaId);
        if (ret == null) {
            ret = new HashMap<>();
            // Reads every plan, ordered by codigo, so each list in the index keeps that order.
            for (PlanoCrediario plano : list("1 = 1 order by codigo")) {
                // A plan with no stores applies to every store. A plan with stores applies only
                // when lojaId is among them: with stores {3, 5}, lojaId 5 keeps the plan and
                // lojaId 4 skips it.
                if (!plano.getLojas().isEmpty()) {
                    boolean daLoja = false;
                    for (Loja l : plano.getLojas()) {
                        daLoja |= l.getId() == lojaId;
                    }
                    if (!daLoja) {
                        continue;
                    }
                }
                // A plan linked to several tenders is added to the list of each one.
                for (Finalizadora f : plano.getFinalizadoras()) {
                    ret.computeIfAbsent(f.getId(), k -> new ArrayList<>()).add(plano);
                }
            }
            cacheFinalizadoras.put(lojaId, ret);
        }
        return ret;
    }
}
