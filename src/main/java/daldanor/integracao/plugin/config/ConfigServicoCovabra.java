/*
 * Holds two separate connection settings for an ERP integration, one for import and one for
 * export, each with a URL or host, a user and a password. The annotations give each field a
 * description and maximum length and mark the two password fields with
 * MetadataFieldDetails(password = true); the accessors only store and return values.
 */
package daldanor.integracao.plugin.config;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataFieldDetails;
import daldanor.entidades.servicos.ConfigServicoIntErpBase;

public class ConfigServicoCovabra extends ConfigServicoIntErpBase {

    /**
     * Up to 1000 characters, ten times the 100-character limit of the user and password fields.
     */
    @MetadataField(description = "URL ou host de conexão (Importação)", dataType = MetadataField.DataType.STRING, length = 1000)
    private String urlConexaoImportacao;
    
    @MetadataField(description = "Usuário para conexão (Importação)", dataType = MetadataField.DataType.STRING, length = 100)
    private String usuarioImportacao;
    
    /**
     * The import and export credentials are independent fields, so each side must be filled
     * separately; no setter copies one into the other.
     */
    @MetadataField(description = "Senha para conexão (Importação)", dataType = MetadataField.DataType.STRING, length = 100, details = @MetadataFieldDetails(password = true) )
    private String senhaImportacao;

    @MetadataField(description = "URL ou host de conexão (Exportação)", dataType = MetadataField.DataType.STRING, length = 1000)
    private String urlConexaoExportacao;
    
    @MetadataField(description = "Usuário para conexão (Exportação)", dataType = MetadataField.DataType.STRING, length = 100)
    private String usuarioExportacao;
    
    @MetadataField(description = "Senha para conexão (Exportação)", dataType = MetadataField.DataType.STRING, length = 100, details = @MetadataFieldDetails(password = true) )
    private String senhaExportacao;

    /**
     * Getters and setters below pass values through unchanged, with no trimming or null checks.
     */
    public String getUrlConexaoImportacao() {
        return urlConexaoImportacao;
    }

    public void setUrlConexaoImportacao(String urlConexaoImportacao) {
        this.urlConexaoImportacao = urlConexaoImportacao;
    }

    public String getUsuarioImportacao() {
        return usuarioImportacao;
    }

    public void setUsuarioImportacao(String usuarioImportacao) {
        this.usuarioImportacao = usuarioImportacao;
    }

    public String getSenhaImportacao() {
        return senhaImportacao;
    }

    public void setSenhaImportacao(String senhaImportacao) {
        this.senhaImportacao = senhaImportacao;
    }

    public String getUrlConexaoExportacao() {
        return urlConexaoExportacao;
    }

    public void setUrlConexaoExportacao(String urlConexaoExportacao) {
        this.urlConexaoExportacao = urlConexaoExportacao;
    }

    public String getUsuarioExportacao() {
        return usuarioExportacao;
    }

    public void setUsuarioExportacao(String usuarioExportacao) {
        this.usuarioExportacao = usuarioExportacao;
    }

    public String getSenhaExportacao() {
        return senhaExportacao;
    }

    public void setSenhaExportacao(String senhaExportacao) {
        this.senhaExportacao = senhaExportacao;
    }
    
     
}
