/*
 * Data access for Pdv rows keyed by Integer. Beyond the generic DAO, it only reports CADASTRO as
 * their database kind.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.Pdv;

public class PdvDao extends GenericDao<Pdv, Integer> {

    protected PdvDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }
}
