/*
 * Data access for operation items in the MOVIMENTO kind, keyed by Long. It adds a finder listing
 * the items of one operation in id order.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.entidades.OutrasOperacoesItem;

import java.util.List;

public class OutrasOperacoesItemDao extends GenericDaoParametros<OutrasOperacoesItem, Long> {

    protected OutrasOperacoesItemDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.MOVIMENTO;
    }

    /**
     * Returns an empty list, not null, when the operation has no items.
     */
    public List<OutrasOperacoesItem> listaPorOperacao(long outrasOperacoesId) {
        return listaParametros("outrasOperacoesId = ? order by id", outrasOperacoesId);
    }
}
