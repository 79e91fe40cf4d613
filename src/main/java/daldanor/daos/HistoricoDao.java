/*
 * Persists Historico records in the CADASTRO database through GenericDao, using codigo as key name
 * and turning on genLog; it adds no behaviour beyond the base class.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.Historico;

public class HistoricoDao extends GenericDao<Historico, Integer> {
    
    protected HistoricoDao(DaoManager daoManager) {
        super(daoManager);
        this.keyName = "codigo";
        this.genLog = true;
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }    
}
