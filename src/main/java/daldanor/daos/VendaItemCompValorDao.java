/*
 * Keeps the value complements of sale items in the MOVIMENTO database, keyed by Long. Besides the
 * generic access, it offers one bulk delete of the pack-discount complements of a sale.
 */
package daldanor.daos;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItemCompValor;

import java.sql.SQLException;

public class VendaItemCompValorDao extends GenericDao<VendaItemCompValor, Long> {

    protected VendaItemCompValorDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.MOVIMENTO;
    }

    /**
     * Removes the pack discounts of the items of the sale, so that the promotions can be worked out
     * again.
     */
    public void removePackVenda(Venda venda) {
        // One statement deletes only the rows of type DESCONTOPACK whose item belongs to the sale,
        // so other complement types stay. A sale without items deletes nothing. The sale id is
        // bound with setLong, and an SQLException is rethrown as ApplicationException.
        try (DaldanorPreparedStatement st = conn().prepareStatement("delete from " + tableName
                + " where tipoComplemento = ? and vendaItemId in (select id from vendaitem where vendaId = ?)")) {
            st.setInt(1, TipoCompVendaItem.DESCONTOPACK.getCodigo());
            st.setLong(2, venda.getId());
            st.executeUpdate();
        } catch (SQLException e) {
            throw new ApplicationException(e);
        }
    }
}
