/*
 * Persists GrupoPromocao records in the CADASTRO database through GenericDao, keyed by codigo, and
 * can remove every promotion group that has no items, optionally with its IntegracaoMap entries.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.GrupoPromocao;

public class GrupoPromocaoDao extends GenericDao<GrupoPromocao, Integer> {

    protected GrupoPromocaoDao(DaoManager daoManager) {
        super(daoManager);
        this.keyName = "codigo";
        maxIdFilter = "id < 3000000";
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }

    /**
     * The IntegracaoMap delete must run before the groups go, because it finds the group codigos
     * through the same left join; once the groups are deleted, that subquery would match nothing.
     * When apagaIntegracaoMap is false, only the groups are deleted.
     */
    public void apagaGruposSemItens(boolean apagaIntegracaoMap) {
        if(apagaIntegracaoMap) {
            String sql = "delete from IntegracaoMap where entidade = 'GrupoPromocao' and chaveLocal in\n" +
                            "(select g.codigo\r\n" +
                            "from grupopromocao g\r\n" +
                            "left join grupopromocaoitem i on i.grupopromocaoid = g.id\r\n" +
                            "where i.id is null)";
            execUpdate(sql);
        }
        // The left join leaves i.id null only for a group that no grupopromocaoitem row points to,
        // so only item-less group ids reach deleteByFilter.
        String filter = "id in (select g.id\r\n" +
                "from grupopromocao g\r\n" +
                "left join grupopromocaoitem i on i.grupopromocaoid = g.id\r\n" +
                "where i.id is null)";
        deleteByFilter(filter);
    }
}
