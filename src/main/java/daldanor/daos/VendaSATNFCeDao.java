/*
 * Deletes vendasatnfce rows that belong to old sales, working against the MOVIMENTO database.
 */
package daldanor.daos;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.VendaSATNFCe;

import java.sql.SQLException;
import java.util.Date;

public class VendaSATNFCeDao extends GenericDao<VendaSATNFCe, Long> {

    public VendaSATNFCeDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.MOVIMENTO;
    }

    /**
     * Removes each vendasatnfce row whose sale's datahora, cast to a calendar date, falls on or
     * before the given date. The whole of that day is therefore included. An SQLException becomes
     * an EnvironmentException.
     */
    public void cleanByDate(Date date) {
        StringBuilder sql = new StringBuilder();
        sql.append("delete ");
        sql.append("from   vendasatnfce ");
        sql.append("where  vendaid in ");
        sql.append("(");
        sql.append("select id ");
        sql.append("from   venda ");
        sql.append("where  datahora::date <= ?");
        sql.append(")");

        try {
            DaldanorPreparedStatement pstmt = conn().prepareStatement(sql.toString());
            pstmt.setDate(1, date);
            pstmt.executeUpdate();
            pstmt.close();
        } catch (SQLException e) {
            throw new EnvironmentException(e);
        }
    }
}
