/*
 * Reads promotions from the CADASTRO database with parameterised filters, returning those in force
 * at the moment of the call for one store.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.entidades.Promocao;

import java.util.Date;
import java.util.Map;

public class PromocaoDao extends GenericDaoParametros<Promocao, Integer> {

    protected PromocaoDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }

    /**
     * Promotions in force now in the store with the given code, by id.
     */
    public Map<Integer, Promocao> buscaPromocoesAtivas(int codigoLoja) {
        Map<Integer, Promocao> ret = new java.util.LinkedHashMap<>();
        Date agora = new Date();
        // Both date bounds are inclusive and compared with the same instant. The store is matched
        // by its codigo through promocaoloja, so a promotion without a promocaoloja row is never
        // returned. The LinkedHashMap keeps the id order.
        for (Promocao p : listaParametros("inicio <= ? and fim >= ?"
                + " and exists (select 0 from promocaoloja pl inner join loja l on l.id = pl.lojaId where pl.promocaoId = " + tableName + ".id and l.codigo = ?)"
                + " order by id", agora, agora, codigoLoja)) {
            ret.put(p.getId(), p);
        }
        return ret;
    }
}
