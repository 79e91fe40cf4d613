/*
 * Configuration for the CRM_CRESCE_VENDAS type that adds a web-service password to the shared CRM
 * settings. The metadata annotation declares the password as a string of up to 50 characters
 * marked as a password.
 */
package daldanor.integracao.crm.configs;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataFieldDetails;
import daldanor.integracao.crm.CrmTipo;

/**
 * CRM configuration for CRM_CRESCE_VENDAS: the user e-mail and token go in the admin headers.
 */
public class ConfigServicoCrmCresceVenda extends ConfigServicoCrm {
    @MetadataField(description = "Senha WebService", dataType = MetadataField.DataType.STRING, length = 50,
            details = @MetadataFieldDetails(password = true))
    private String senha;

    /**
     * The type is constant, so every instance reports CRM_CRESCE_VENDAS.
     */
    @Override
    public CrmTipo getCrmTipo() {
        return CrmTipo.CRM_CRESCE_VENDAS;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(final String senha) {
        this.senha = senha;
    }
}
