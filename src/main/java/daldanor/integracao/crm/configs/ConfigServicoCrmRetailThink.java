/*
 * Holds the Retail Think CRM settings over ConfigServicoCrm: password, discount-coupon entry and
 * usage types, a coupon message, and whether to show return messages to the operator. It answers
 * true to both isEnviaVendaEncerramento and isConsultaCupomDescontoSemCpfInformado, where the
 * PROPZ config overrides neither. Its getCadastro asks for a field named celular instead of
 * telefone. isConfigurado combines the inherited host name and user with senha.
 */
package daldanor.integracao.crm.configs;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataFieldDetails;
import daldanor.common.utils.StringUtil;
import daldanor.integracao.crm.CrmTipo;

import java.util.ArrayList;
import java.util.List;

public class ConfigServicoCrmRetailThink extends ConfigServicoCrm {
    @MetadataField(description = "Senha WebService", dataType = MetadataField.DataType.STRING, length = 50,
            details = @MetadataFieldDetails(password = true))
    private String senha;

    /**
     * The enum is named by the string in enumType, which matches the field's declared type, so a
     * rename of CrmTipoCupomDesconto has to update both.
     */
    @MetadataField(description = "Tipo entrada cupom desconto", dataType = MetadataField.DataType.ENUM, details = @MetadataFieldDetails(enumType = "CrmTipoCupomDesconto"))
    private CrmTipoCupomDesconto cupomDesconto;

    @MetadataField(description = "Mensagem para cupom de desconto", dataType = MetadataField.DataType.STRING, length = 50)
    private String msgCoupomDesconto;

    @MetadataField(description = "Apresentar mensagem de retorno para o operador", dataType = MetadataField.DataType.BOOLEAN)
    private boolean apresentaMsgOperador;

    @MetadataField(description = "Tipo de utilização do cupom desconto", dataType = MetadataField.DataType.ENUM,
            details = @MetadataFieldDetails(enumType = "CrmTipoUtilizacaoCupomDesconto"))
    private CrmTipoUtilizacaoCupomDesconto crmTipoUtilizacaoCupomDesconto;

    @Override
    public CrmTipo getCrmTipo() {
        return CrmTipo.CRM_RETAIL_THINK;
    }

    /**
     * Fixed at true, whatever the base class would return.
     */
    @Override
    public boolean isEnviaVendaEncerramento() {
        return true;
    }

    public String getSenha() {
        return senha;
    }

    public CrmTipoCupomDesconto getCupomDesconto() {
        return this.cupomDesconto;
    }

    public void setCupomDesconto(final CrmTipoCupomDesconto cupomDesconto) {
        this.cupomDesconto = cupomDesconto;
    }

    /**
     * Negates StringUtil.nullOrEmpty over the inherited host name, the inherited user and senha;
     * the coupon settings are not consulted.
     */
    public boolean isConfigurado() {
        return !StringUtil.nullOrEmpty(getHostName(), getUsuario(), senha);
    }

    public boolean isApresentaMsgOperador() {
        return apresentaMsgOperador;
    }

    public CrmTipoUtilizacaoCupomDesconto getCrmTipoUtilizacaoCupomDesconto() {
        return crmTipoUtilizacaoCupomDesconto;
    }

    /**
     * Fixed at true here; the Vortice config does not override this method.
     */
    @Override
    public boolean isConsultaCupomDescontoSemCpfInformado() {
        return true;
    }

    @Override
    public List<ConfigCrmCampoCadastroAtualiza> getCadastro() {
        List<ConfigCrmCampoCadastroAtualiza> campos = new ArrayList<>();

        ConfigCrmCampoCadastroAtualiza campo = new ConfigCrmCampoCadastroAtualiza();
        campo.setNome("celular");
        campo.setTipoDado("telefone");
        campo.setTexto("DDD + Celular");
        campo.setTiposEntrada("pin_pad,teclado");
        campos.add(campo);

        return campos;
    }
}
