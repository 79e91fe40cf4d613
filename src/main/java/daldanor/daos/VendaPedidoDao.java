/*
 * DAO for sale order records in the MOVIMENTO database, with a Long key and GenericDao's generic
 * access.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.VendaPedido;

public class VendaPedidoDao extends GenericDao<VendaPedido, Long> {

    protected VendaPedidoDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.MOVIMENTO;
    }
}
