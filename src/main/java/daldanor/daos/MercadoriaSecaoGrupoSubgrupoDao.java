/*
 * Data access for MercadoriaSecaoGrupoSubgrupo rows keyed by Integer. Beyond the generic DAO, it
 * only reports CADASTRO as the database kind for them.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.MercadoriaSecaoGrupoSubgrupo;

public class MercadoriaSecaoGrupoSubgrupoDao extends GenericDao<MercadoriaSecaoGrupoSubgrupo, Integer> {

    protected MercadoriaSecaoGrupoSubgrupoDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }
}
