/*
 * Persists Liberacao records with Long ids in the MOVIMENTO database. It inserts new records
 * stamped with a reference and a PDV, and purges records up to a given day.
 */
package daldanor.daos;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.Liberacao;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class LiberacaoDao extends GenericDao<Liberacao,Long>{

    protected LiberacaoDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
       return DbType.MOVIMENTO;
    }
    
    public void persiteLiberacoes(List<Liberacao> liberacoes, Long referenciaId, int pdvId){
        //se não for informado o pedvid, como fica esta coluna?
        for (Liberacao lib : liberacoes) {
            // Entries that already have an id are left untouched: they are neither updated nor
            // stamped with this pdvId and referenciaId.
            if(lib.getId() == null){
                lib.setPdvId(pdvId);
                lib.setReferenciaId(referenciaId);
                insert(lib);
            }
        }
        
    }
    
    public void cleanByDate(Date date){
        StringBuilder sql = new StringBuilder();
        sql.append("delete ");
        sql.append("from   liberacao ");
        // The cast drops the time of day, so records from the given day itself are deleted too,
        // not only those from earlier days.
        sql.append("where  datahora::date <= ?");
        try(DaldanorPreparedStatement pstmt = conn().prepareStatement(sql.toString())) {
            pstmt.setDate(1, date);
            pstmt.executeUpdate();
        }catch (SQLException ex) {
            throw new EnvironmentException(ex);
        }
        return;
    }
    
}
