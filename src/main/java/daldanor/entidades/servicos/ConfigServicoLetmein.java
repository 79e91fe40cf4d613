/*
 * Holds the Letmein host name, e-mail and password as plain strings, with no validation, defaults
 * or derived values.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.Entity;

/**
 * Settings of the Letmein service.
 */
public class ConfigServicoLetmein extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private String hostName;
    private String email;
    /**
     * The password is kept in a String field and returned unchanged by its getter.
     */
    private String password;

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
