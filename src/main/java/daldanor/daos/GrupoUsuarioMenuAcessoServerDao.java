/*
 * Persists the links between user groups and MenuAcessoServer entries in the APENAS_SERVIDOR
 * database, and answers permission questions for one user. Both queries walk from usuario through
 * usuariogrupo and grupousuario to grupousuariomenuacessoserver, matching the user by codigo.
 * usuarioTemPermissaoAcesso checks a single menu. listaPermissoesUsuario gathers the menu codes
 * granted through all of the user's groups. SQL failures are rethrown as ApplicationException.
 */
package daldanor.daos;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaldanorResultSet;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.GrupoUsuarioMenuAcessoServer;
import daldanor.entidades.MenuAcessoServer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GrupoUsuarioMenuAcessoServerDao extends GenericDao<GrupoUsuarioMenuAcessoServer, Integer>{

  protected GrupoUsuarioMenuAcessoServerDao(DaoManager daoManager) {
    super(daoManager);
    genLog = true;
  }

  @Override
  public DbType getDbType() {
    return DbType.APENAS_SERVIDOR;
  }

  /**
   * Returns true at the first row, so a menu granted by several of the user's groups still gives a
   * single answer. No row gives false.
   */
  public boolean usuarioTemPermissaoAcesso(String usuarioCodigo, MenuAcessoServer menuAcessoServer) {
    StringBuilder sql = new StringBuilder();
    sql.append("select true from usuario u ");
    sql.append("inner join usuariogrupo ug on ug.usuarioid  = u.id ");
    sql.append("inner join grupousuario gu on gu.id = ug.grupousuarioid ");
    sql.append("inner join grupousuariomenuacessoserver gumenu on gumenu.grupousuarioid = gu.id ");
    // usuarioCodigo is bound as a string and cast to bigint by the database, so a non-numeric code
    // makes the query fail and surfaces as ApplicationException.
    sql.append("where u.codigo = cast(? as bigint) ");
    sql.append("and gumenu.menuacessoserver = ?");
    try (DaldanorPreparedStatement stmt = conn().prepareStatement(sql.toString())) {
      stmt.setString(1, usuarioCodigo);
      stmt.setInt(2, menuAcessoServer.getCodigo());
      try (DaldanorResultSet rs = stmt.executeQuery()) {
        if (rs.next()) {
          return true;
        }
      }
    } catch (SQLException ex) {
      throw new ApplicationException(ex);
    }
    return false;
  }

  public List<MenuAcessoServer> listaPermissoesUsuario(String usuarioCodigo) {
    List<MenuAcessoServer> permissoes = new ArrayList<>();
    StringBuilder sql = new StringBuilder();
    sql.append("select gumenu.menuAcessoServer from usuario u ");
    sql.append("inner join usuariogrupo ug on ug.usuarioid  = u.id ");
    sql.append("inner join grupousuario gu on gu.id = ug.grupousuarioid ");
    sql.append("inner join grupousuariomenuacessoserver gumenu on gumenu.grupousuarioid = gu.id ");
    sql.append("where u.codigo = cast(? as bigint)");
    try (DaldanorPreparedStatement stmt = conn().prepareStatement(sql.toString())) {
      stmt.setString(1, usuarioCodigo);
      try (DaldanorResultSet rs = stmt.executeQuery()) {
        while (rs.next()) {
          // The query has no distinct, so a menu granted by two of the user's groups is added
          // twice. Each code is turned into a MenuAcessoServer through fromCodigo.
          permissoes.add(MenuAcessoServer.fromCodigo(rs.getInt("menuAcessoServer")));
        }
      }
    } catch (SQLException ex) {
      throw new ApplicationException(ex);
    }
    return permissoes;
  }
}
