/*
 * Data access for ConfigServicoPdv rows of the CADASTRO kind. It adds a finder that returns the
 * rows of one ConfigServico in id order.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.entidades.servicos.ConfigServicoPdv;

import java.util.List;

public class ConfigServicoPdvDao extends GenericDaoParametros<ConfigServicoPdv, Integer> {

    protected ConfigServicoPdvDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }

    /**
     * Returns an empty list, not null, when no row has the id.
     */
    public List<ConfigServicoPdv> listaPorConfigServico(int configServicoId) {
        return listaParametros("configServicoId = ? order by id", configServicoId);
    }
}
