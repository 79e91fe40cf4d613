/*
 * Data access for FinalizadoraDoc rows of the CADASTRO kind. It lists the rows of one tender in id
 * order, and the list is empty when the tender has none.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.entidades.FinalizadoraDoc;

import java.util.List;

public class FinalizadoraDocDao extends GenericDaoParametros<FinalizadoraDoc, Integer> {

    protected FinalizadoraDocDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }

    public List<FinalizadoraDoc> listaPorFinalizadora(int finalizadoraId) {
        return listaParametros("finalizadoraId = ? order by id", finalizadoraId);
    }
}
