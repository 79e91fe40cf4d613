/*
 * Data access for promotional coupon donations keyed by Long and kept in the MOVIMENTO database
 * kind. The coupon service inserts one row per donation.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.CupomPromocionalDoacao;

public class CupomPromocionalDoacaoDao extends GenericDao<CupomPromocionalDoacao, Long> {

    protected CupomPromocionalDoacaoDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.MOVIMENTO;
    }
}
