package daldanor.integracao.crm.petcamp;

import daldanor.common.exceptions.ApplicationException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DaldanorConexaoPetCamp {

    private final static String regexHostPortDatabase = "([^:]+):(\\d+)/([^/]+)";
    private final static String regexHostPort = "([^:]+):(\\d+)/?";
    private final static String regexHost = "([^:]+)";

    public static Connection createConnection(String connectionUrl, String user, String password) {
        final Connection conn;
        try {

            // "dbhost:3307/loja" already names all three parts and only gets the prefix.
            if (validaconnectionUrl(regexHostPortDatabase, connectionUrl)) {
                connectionUrl = "jdbc:mysql://" + connectionUrl;
            } else {
                if (validaconnectionUrl(regexHostPort, connectionUrl)) {
                    connectionUrl = "jdbc:mysql://" + connectionUrl + "/centralpetcamp4";
                } else {
                    if (validaconnectionUrl(regexHost, connectionUrl)) {
                        connectionUrl = "jdbc:mysql://" + connectionUrl + ":3306/centralpetcamp4";
                    }
                }
            }

            // Loading the driver class by name registers it with DriverManager before the
            // connection is requested.
            Class.forName("com.mysql.jdbc.Driver").newInstance();
            conn = DriverManager.getConnection(connectionUrl, user, password);
            conn.setAutoCommit(false);
            return conn;
        } catch (SQLException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            throw new ApplicationException(e);
        }
    }

    /**
     * matches() requires the whole string to fit the pattern, not just a prefix; the pattern is
     * compiled again on each call.
     */
    private static boolean validaconnectionUrl(String regexInformacao, String connectionUrl) {
        Pattern pattern = Pattern.compile(regexInformacao);
        Matcher matcher = pattern.matcher(connectionUrl);
        return matcher.matches();
    }


}
