/*
 * Holds the Super C connection settings: hostName and hostNameToken, the API and token keys, a
 * user name and password, the company to query and a message. All are strings without defaults or
 * validation, and each method only reads or writes one field.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.Entity;

/**
 * Settings of the Super C service.
 */
public class ConfigSuperC extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private String hostName;
    /**
     * hostNameToken is kept apart from hostName, so the two can point at different servers.
     */
    private String hostNameToken;
    private String chaveAPI;
    private String chaveToken;
    private String userName;
    private String password;
    private String empresaConsulta;
    /**
     * mensagem is stored exactly as given; nothing here formats or trims it.
     */
    private String mensagem;

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostNameToken() {
        return hostNameToken;
    }

    public void setHostNameToken(String hostNameToken) {
        this.hostNameToken = hostNameToken;
    }

    public String getChaveAPI() {
        return chaveAPI;
    }

    public void setChaveAPI(String chaveAPI) {
        this.chaveAPI = chaveAPI;
    }

    public String getChaveToken() {
        return chaveToken;
    }

    public void setChaveToken(String chaveToken) {
        this.chaveToken = chaveToken;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmpresaConsulta() {
        return empresaConsulta;
    }

    public void setEmpresaConsulta(String empresaConsulta) {
        this.empresaConsulta = empresaConsulta;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }
}
