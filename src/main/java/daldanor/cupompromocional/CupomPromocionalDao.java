/*
 * Data access for promotional coupons keyed by Integer. Beyond the generic DAO, it only reports
 * CADASTRO as its database kind. The coupon service lists it whole.
 */
package daldanor.cupompromocional;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.CupomPromocional;

/**
 * Cupons promocionais recebidos na carga (banco de cadastro).
 */
public class CupomPromocionalDao extends GenericDao<CupomPromocional, Integer> {

    protected CupomPromocionalDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }
}
