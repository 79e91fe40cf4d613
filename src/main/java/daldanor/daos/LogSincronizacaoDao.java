/*
 * Manages LogSincronizacao rows in the MOVIMENTO database. It deletes all logs of one type in bulk
 * and counts logs per store and type. deleteByTipo prepares its statement once into the inherited
 * stDelete field and reuses it on later calls. listaLogsPorLojaETipo joins the logs to pdv to
 * reach each store, and turns type codes into descriptions.
 */
package daldanor.daos;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.UserException;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaldanorResultSet;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.Entity;
import daldanor.common.persistance.GenericDao;
import daldanor.common.tuples.Tuple3;
import daldanor.common.utils.Utils;
import daldanor.entidades.LogSincronizacao;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.Loja;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LogSincronizacaoDao extends GenericDao<LogSincronizacao, Long> {

  protected LogSincronizacaoDao(DaoManager daoManager) {
    super(daoManager);
  }

  @Override
  public DbType getDbType() {
    return DbType.MOVIMENTO;
  }
  
  /**
   * A statement is prepared only while stDelete is null; if stDelete already holds one, it is
   * reused without checking its SQL.
   */
  protected void prepareDeleteByTipo() throws SQLException{
    if (stDelete == null) {
      String sql = "delete from " + tableName + " where tipo = ? ";
      stDelete = conn().prepareStatement(sql);
    }
  }
  
  public void deleteByTipo(LogSincronizacaoTipo tipo){
    try{
      prepareDeleteByTipo();
      stDelete.setObject(1, tipo.getCodigo());
      stDelete.executeDelete();
    } catch (SQLException ex) {
      throw new UserException(ex);
    }
  }
  
  /**
   * A null or empty store list adds no where clause, so every store is counted. Each row becomes
   * (store id, type description, count); for example, two logs of type 3 at store 1 give (1,
   * description of 3, 2).
   */
  public List<Tuple3<Integer,String,Integer>> listaLogsPorLojaETipo(List<Loja> lojas){
    List<Tuple3<Integer,String,Integer>> retorno = new ArrayList<>();
    StringBuilder sql = new StringBuilder();
    sql.append("select p.lojaid, l.tipo, count(*) quantidade from logsincronizacao l ");
    sql.append("join pdv p on l.pdvid = p.id ");
    if(!Utils.nullOrEmpty(lojas)){
      sql.append("where p.lojaId in (" + Entity.idsFromList(lojas) + ")");
    }
    sql.append("group by p.lojaid, l.tipo ");
    try (DaldanorPreparedStatement pstmt = conn().prepareStatement(sql.toString());
            DaldanorResultSet rs = pstmt.executeQuery()) {
      while(rs.next()) {
        Integer lojaId = rs.getInt("lojaId");
        LogSincronizacaoTipo tipo = LogSincronizacaoTipo.fromCodigo(rs.getInt("tipo"));
        // A code unknown to LogSincronizacaoTipo gets a fixed placeholder text instead of a null
        // description.
        String tipoDesc = tipo == null ? "Descrição não encontrada" : tipo.getDescricao();
        Integer quantidade = rs.getInt("quantidade");
        retorno.add(new Tuple3<>(lojaId, tipoDesc, quantidade));
      }
    } catch (SQLException ex) {
      throw new ApplicationException(ex);
    }
    return retorno;
  }
}
