/*
 * Enumerates the service kinds a ConfigServico can have, each with a persisted code and a
 * description. The codes fall in ranges: 1-4 TEF, 10-21 CRM, 30-40 other integrations and 50-52
 * parking barriers. fromCodigo maps a stored code back to a constant. isCrm and isTef classify a
 * constant, isWorkFlow selects the kinds that get a work-flow service, and getCodigoTef lists the
 * TEF codes for SQL filters.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.EnumPersistente;

/**
 * Services configured in ConfigServico; TEF services are started with the devices, work-flow services by WorkFlowController.
 */
public enum TipoServico implements EnumPersistente {

    TEF_SITEF(1, "TEF Sitef"),
    TEF_SAFRA(2, "TEF Safra"),
    TEF_SHIPAY(3, "TEF Shipay"),
    TEF_GETNET(4, "TEF Getnet"),
    CRM_MERCA_FACIL(10, "CRM Mercafácil"),
    CRM_CRESCE_VENDAS(11, "CRM Cresce Vendas"),
    CRM_MARKA(12, "CRM Marka"),
    CRM_PROPZ(13, "CRM Propz"),
    CRM_SITEF(14, "CRM Sitef"),
    CRM_ABERTO(15, "CRM Aberto"),
    CRM_VORTICE(16, "CRM Vórtice"),
    CRM_BNEX(17, "CRM Bnex"),
    CRM_PET_CAMP(18, "CRM PetCamp"),
    CRM_INTELLISYS(19, "CRM Intellisys"),
    CRM_RETAIL_THINK(20, "CRM RetailThink"),
    CRM_BEM_ESTAR(21, "CRM Bem Estar"),
    CUPOM_VERDE(30, "Cupom Verde"),
    VOLTE_SEMPRE(31, "Volte Sempre"),
    LETMEIN(32, "Letmein"),
    SERVICO_ENTREGA(33, "Serviço de entrega"),
    INT_PEDIDO(34, "Integração de pedidos"),
    INT_ERP_FRENTE(35, "Integração ERP frente de caixa"),
    RETAG(36, "Retaguarda"),
    SEG_TOP_SISTEMAS(37, "Segurança Top Sistemas"),
    SUPER_C(38, "Super C"),
    WORKFLOW(39, "WorkFlow"),
    PLUGIN(40, "Plugin"),
    CANCELA_FACTOYSI(50, "Cancela Factoysi"),
    CANCELA_LINK(51, "Cancela Link"),
    CANCELA_PARCO(52, "Cancela Parco");

    private int codigo;
    private String descricao;

    TipoServico(int codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @Override
    public int getCodigo() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    /**
     * Returns null for codes that have no constant, such as 0 or 5.
     */
    public static TipoServico fromCodigo(int codigo) {
        for (TipoServico e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }

    public boolean isCrm() {
        // Tests the constant name, so any new constant whose name starts with CRM_ counts as CRM
        // with no other change; the twelve current CRM constants (codes 10 to 21) all match.
        return name().startsWith("CRM_");
    }

    public boolean isTef() {
        // The TEF set is listed by hand, unlike isCrm, so a new TEF constant must be added here
        // before getCodigoTef includes it.
        return this == TEF_SITEF || this == TEF_SAFRA || this == TEF_SHIPAY || this == TEF_GETNET;
    }

    /**
     * Services that WorkFlowController builds a WorkFlowService for.
     */
    public boolean isWorkFlow() {
        // Selects every CRM constant plus RETAG, SEG_TOP_SISTEMAS, SUPER_C, WORKFLOW and PLUGIN;
        // the CRM entries are listed one by one, so a new CRM_ constant is not a work-flow service
        // until it is added here.
        switch (this) {
            case CRM_MERCA_FACIL:
            case CRM_CRESCE_VENDAS:
            case CRM_MARKA:
            case CRM_PROPZ:
            case CRM_SITEF:
            case CRM_ABERTO:
            case CRM_VORTICE:
            case CRM_BNEX:
            case CRM_PET_CAMP:
            case CRM_INTELLISYS:
            case CRM_RETAIL_THINK:
            case CRM_BEM_ESTAR:
            case RETAG:
            case SEG_TOP_SISTEMAS:
            case SUPER_C:
            case WORKFLOW:
            case PLUGIN:
                return true;
            default:
                return false;
        }
    }

    /**
     * Codes of the TEF services, comma separated, for "tipoServico in (...)" filters.
     */
    public static String getCodigoTef() {
        // Walks values() in declaration order and adds a comma before every code except the first;
        // with the current constants this yields "1,2,3,4".
        StringBuilder sb = new StringBuilder();
        for (TipoServico e : values()) {
            if (e.isTef()) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(e.codigo);
            }
        }
        return sb.toString();
    }
}
