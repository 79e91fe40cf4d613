/*
 * Data access for PdvFinalizadora rows of the CADASTRO kind. It lists the rows of one till in id
 * order, and the list is empty when the till has none.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.entidades.PdvFinalizadora;

import java.util.List;

public class PdvFinalizadoraDao extends GenericDaoParametros<PdvFinalizadora, Integer> {

    protected PdvFinalizadoraDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }

    public List<PdvFinalizadora> listaPorPdv(int pdvId) {
        return listaParametros("pdvId = ? order by id", pdvId);
    }
}
