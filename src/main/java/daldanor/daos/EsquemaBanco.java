package daldanor.daos;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.persistance.DaldanorConnection;
import daldanor.common.persistance.DbType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The SQLite schema that ships with the till (banco/pdvCad.sql and banco/pdvMov.sql on the class
 * path): the till never creates tables itself, so the carga and the movement template are built
 * from it.
 */
public final class EsquemaBanco {

    private EsquemaBanco() {
    }

    public static String recurso(DbType dbType) {
        // Any kind other than MOVIMENTO uses the registration schema.
        return dbType == DbType.MOVIMENTO ? "banco/pdvMov.sql" : "banco/pdvCad.sql";
    }

    /**
     * Creates the tables of the database kind in the (empty) database of the connection.
     */
    public static void criaTabelas(DaldanorConnection conexao, DbType dbType) {
        String recurso = recurso(dbType);
        try (InputStream in = EsquemaBanco.class.getClassLoader().getResourceAsStream(recurso)) {
            // getResourceAsStream returns null when the file is not on the class path.
            if (in == null) {
                throw new ApplicationException("Esquema não encontrado: " + recurso);
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 only at end of stream and never 0 for a non-empty buffer, so the
            // loop stops at the end.
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            StringBuilder sql = new StringBuilder();
            for (String linha : new String(bos.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
                // Whole comment lines are dropped before splitting, so a ';' inside them cannot
                // cut a statement. Comments after code on the same line are kept.
                if (!linha.trim().startsWith("--")) {
                    sql.append(linha).append('\n');
                }
            }
            try (Statement st = conexao.getConnection().createStatement()) {
                // Statements are split on every ';'. The scripts must not hold a ';' inside a
                // literal or a trigger body.
                for (String comando : sql.toString().split(";")) {
                    if (!comando.trim().isEmpty()) {
                        st.executeUpdate(comando);
                    }
                }
            }
        } catch (IOException | SQLException e) {
            throw new ApplicationException(e);
        }
    }
}
