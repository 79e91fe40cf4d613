/*
 * Holds the Volte Sempre host name, token and perguntaPdv as plain strings; each member only reads
 * or writes one field, with no checks or defaults.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.Entity;

/**
 * Settings of the Volte Sempre service.
 */
public class ConfigServicoVolteSempre extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private String hostName;
    private String token;
    /**
     * perguntaPdv is stored as given, with no length limit or formatting applied here.
     */
    private String perguntaPdv;

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPerguntaPdv() {
        return perguntaPdv;
    }

    public void setPerguntaPdv(String perguntaPdv) {
        this.perguntaPdv = perguntaPdv;
    }
}
