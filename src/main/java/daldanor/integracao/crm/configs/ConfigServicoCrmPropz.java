/*
 * Holds the PROPZ CRM settings (company code, password, card-available message and cashback code)
 * as metadata-annotated fields on top of the shared ConfigServicoCrm settings. It reports
 * CRM_PROPZ as its type. isConfigurado decides readiness from the inherited host name and user
 * plus the local senha. getCadastro describes the single phone field to request from the customer.
 */
package daldanor.integracao.crm.configs;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataFieldDetails;
import daldanor.common.utils.StringUtil;
import daldanor.integracao.crm.CrmTipo;

import java.util.ArrayList;
import java.util.List;

public class ConfigServicoCrmPropz extends ConfigServicoCrm {
    @MetadataField(description = "Código Empresa WebService", dataType = MetadataField.DataType.STRING, length = 50)
    private String codigoEmpresa;

    /**
     * Flagged with password = true in its metadata details, and one of the three values checked by
     * isConfigurado.
     */
    @MetadataField(description = "Senha WebService", dataType = MetadataField.DataType.STRING, length = 50,
            details = @MetadataFieldDetails(password = true))
    private String senha;

    @MetadataField(description = "Mensagem Cartão Disponível", dataType = MetadataField.DataType.STRING, length = 50)
    private String mensagemCartaoDisponivel;

    /**
     * Only a getter is declared in this class, so nothing here assigns this field.
     */
    @MetadataField(description = "Código do cashback (Quando configurado, a rotina de cashback será gerida pelo PDV conforme " +
            "as configurações do CRM relacionadas ao cashback; caso contrário, será aplicado o valor " +
            "retornado pela PROPZ)", dataType = MetadataField.DataType.STRING, length = 50)
    private String codigoCashback;

    public String getCodigoEmpresa() {
        return codigoEmpresa;
    }

    public void setCodigoEmpresa(final String codigoEmpresa) {
        this.codigoEmpresa = codigoEmpresa;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(final String senha) {
        this.senha = senha;
    }

    public String getMensagemCartaoDisponivel() {
        return mensagemCartaoDisponivel;
    }

    public void setMensagemCartaoDisponivel(final String mensagemCartaoDisponivel) {
        this.mensagemCartaoDisponivel = mensagemCartaoDisponivel;
    }

    @Override
    public CrmTipo getCrmTipo() {
        return CrmTipo.CRM_PROPZ;
    }

    /**
     * Negates StringUtil.nullOrEmpty over the inherited host name, the inherited user and senha,
     * so codigoEmpresa and codigoCashback play no part in the result.
     */
    public boolean isConfigurado() {
        return !StringUtil.nullOrEmpty(getHostName(), getUsuario(), senha);
    }

    @Override
    public List<ConfigCrmCampoCadastroAtualiza> getCadastro() {
        List<ConfigCrmCampoCadastroAtualiza> campos = new ArrayList<>();

        ConfigCrmCampoCadastroAtualiza campo = new ConfigCrmCampoCadastroAtualiza();
        campo.setNome("telefone");
        campo.setTipoDado("telefone");
        campo.setTexto("DDD + Telefone");
        // Two comma-separated entry sources: pin_pad and teclado.
        campo.setTiposEntrada("pin_pad,teclado");
        campos.add(campo);

        return campos;
    }

    public String getCodigoCashback() {
        return codigoCashback;
    }
}
