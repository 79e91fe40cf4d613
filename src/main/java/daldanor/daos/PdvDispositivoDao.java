/*
 * Data access for PdvDispositivo rows of the CADASTRO kind. It lists the rows of one till in id
 * order, and the list is empty when the till has none.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.entidades.PdvDispositivo;

import java.util.List;

public class PdvDispositivoDao extends GenericDaoParametros<PdvDispositivo, Integer> {

    protected PdvDispositivoDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }

    public List<PdvDispositivo> listaPorPdv(int pdvId) {
        return listaParametros("pdvId = ? order by id", pdvId);
    }
}
