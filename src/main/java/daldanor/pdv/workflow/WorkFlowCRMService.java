/*
 * Connects the point-of-sale workflow to a loyalty (CRM) service. The controle method lists the
 * events this service handles, and doNotificaEventoLocal sends each one to the right step:
 * customer lookup when a sale opens, discount and cashback consultation at totalization, sending
 * or reversing the sale at closing, and cashback reversal on cancellation. Customer lookup asks
 * for a CPF/CNPJ, queries the service, then stores context on PdvLocal and in work cookies keyed
 * by crmTipo, which later steps read back. Four static fields share the first CPF and a few flags
 * across every instance, so several CRM services in one sale consult the same customer;
 * limpaCamposEstaticos resets them. The CPF and price-table context setters do nothing unless this
 * instance is processed first or alone.
 */
package daldanor.pdv.workflow;

import daldanor.common.exceptions.AbortTimeoutException;
import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.CrmUtil;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.TiposUtl;
import daldanor.common.utils.Utils;
import daldanor.controller.BaseController;
import daldanor.controller.BaseIO;
import daldanor.controller.TipoStatusCliente;
import daldanor.controller.TipoWorkCookie;
import daldanor.daos.PdvLocalDao;
import daldanor.daos.TabelaPrecoDao;
import daldanor.daos.VendaDao;
import daldanor.daos.VendaItemCompValorDao;
import daldanor.entidades.Configs;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.TabelaPreco;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.TipoDado;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemCompValor;
import daldanor.integracao.crm.CrmAbertoCampanha;
import daldanor.integracao.crm.CrmCashback;
import daldanor.integracao.crm.CrmCliente;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmImpressaoCupom;
import daldanor.integracao.crm.CrmTipo;
import daldanor.integracao.crm.CrmTipoCadastro;
import daldanor.integracao.crm.CrmTipoOrdemProcessamento;
import daldanor.integracao.crm.CrmUtils;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.CrmVendaItem;
import daldanor.integracao.crm.configs.ConfigCrmCampoCadastroAtualiza;
import daldanor.integracao.crm.configs.ConfigServicoCrm;
import daldanor.integracao.crm.configs.CrmTipoCupomDesconto;
import daldanor.job.Jobs;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.Impressoes;
import daldanor.promocao.PromocaoMassivaService;
import daldanor.promocao.PromocaoService;
import daldanor.service.ConfigService;
import daldanor.service.CrmService;
import daldanor.service.VendaService;
import daldanor.tef.DaldanorTefService;
import daldanor.tela.AcaoBotao;
import daldanor.tela.ComponenteSistema;
import daldanor.tela.Tela;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WorkFlowCRMService extends WorkFlowServiceLocal {

    /**
     * Screen singleton taken at construction; used for processing messages, customer panels and
     * refreshing the sale on screen.
     */
    private Tela tela = Tela.get();
    /**
     * Per-CRM settings. The constructor copies a few flags from it once, and the other methods
     * read it directly on each call.
     */
    private ConfigServicoCrm config;
    /**
     * Read from global configuration. When false, comanda sales skip the customer lookup in
     * abreVenda. It is also passed to CrmUtils.vendaToCrm whenever the consultation payload is
     * built.
     */
    private boolean utilizaPedidoCrm;
    /**
     * Filled by getTipoCupomDesconto through reflection. While it is null, totalizaVenda never
     * asks for a discount coupon.
     */
    private CrmTipoCupomDesconto tipoEntradaCupomDesconto;
    /**
     * Prompt text for coupon entry. When it is empty, coletaCupomDesconto stores a default here,
     * and later calls keep using that default.
     */
    private String msgCupomDesconto;
    /**
     * When true, a CRM item discount is applied even to items that already carry a DESCONTOPACK
     * value.
     */
    private boolean permiteDescontoItemPromocao;
    private VendaService vendaService;
    /**
     * When true, the communication retry loops stop after one attempt instead of asking the
     * operator. After a failed lookup, abreVenda then also stores the typed CPF in context.
     */
    private boolean naoExibeMensagemOffline;
    /**
     * Used to find price tables by key in resolveTabelaPreco and doCadastraCliente.
     */
    private final TabelaPrecoDao tabelaPrecoDao = Dao.getDao(TabelaPrecoDao.class);
    protected CrmService crm;
    /**
     * Which CRM this instance serves. It keys the work cookies and the transaction-id map, and it
     * prefixes the dadosComplementar tags through geraTagCrmTipo, so instances for different CRMs
     * keep separate values.
     */
    private CrmTipo crmTipo;
    /**
     * Last customer lookup result. It is null until a lookup runs, and also when the service
     * returned nothing.
     */
    private CrmConsultaClienteResposta crmConsultaClienteResposta;
    /**
     * Position of this instance among the CRM services of a sale. It starts as INTERMEDIO and
     * changes only through the setter. It decides whether this instance prompts the operator and
     * whether it writes PdvLocal context.
     */
    private CrmTipoOrdemProcessamento crmTipoOrdemProcessamento;

    /**
     * Set when processaAbreVendaRetorno identifies a registered customer. The inactivity job
     * started by setTempoEspera and processaClienteNaoCadastrado read it.
     */
    protected static boolean clienteIndentifiacado = false;
    /**
     * CPF/CNPJ collected by the first instance that runs abreVenda. Later instances reuse it
     * instead of prompting, and doCadastraCliente always registers with it.
     */
    private static String cpfInformadoCRM;
    /**
     * Marks that the CPF prompt already happened in the current sale, whichever instance ran it.
     */
    private static boolean primeiroCRMProcessado;
    /**
     * Keeps the welcome dialog that shows only the name from appearing twice when there is no
     * balance to show.
     */
    private static boolean exibiuCliente = false;

    /**
     * Working CRM sale for the current totalization. It starts as the pre-consultation result or
     * is built from the sale, then is replaced by the consultation response. The cashback, coupon,
     * BIN and PIN helpers write into it, so it must be non-null when they run. It is cleared after
     * a sale is closed or cancelled.
     */
    protected CrmVenda vendaResposta;

    /**
     * Copies the configuration flags, starts as an intermediate processor, and restores the pack
     * flag when this CRM's APLICA_PACK_CRM_EXCLUSIVO cookie exists. It then loads any customer
     * already in context and the coupon entry type.
     */
    public WorkFlowCRMService(ConfigServicoCrm config) {
        this.config = config;
        this.crm = CrmService.getInstance();
        this.vendaService = VendaService.getInstance();
        this.utilizaPedidoCrm = ConfigService.getInstance().asBoolean(Configs.GER_UTL_CRM_PEDIDO_PDV);
        this.permiteDescontoItemPromocao = ConfigService.getInstance().asBoolean(Configs.DES_CRM_PROMOCAO);
        this.naoExibeMensagemOffline = this.config.isNaoExibeMensagemOffline();
        this.crmTipo = config.getCrmTipo();
        this.crmTipoOrdemProcessamento = CrmTipoOrdemProcessamento.INTERMEDIO_NO_PROCESSAMENTO;
        // Any stored value turns the pack flag on. Only the absence of the cookie leaves the
        // promotion service untouched.
        Boolean aplicaOffline = pdvDaldanor.getWorkCookieValorBoolean(crmTipo, TipoWorkCookie.APLICA_PACK_CRM_EXCLUSIVO);
        if (aplicaOffline != null) {
            PromocaoService.getInstance().setAplicaPackCrm(true);
        }
        // Runs before getTipoCupomDesconto. With a CPF already in context, it calls the customer
        // lookup during construction.
        getCrmConsultaClienteResposta();
        getTipoCupomDesconto();
    }

    /**
     * Scans the config's declared fields by reflection. A field whose declared type accepts a
     * CrmTipoCupomDesconto supplies the coupon entry type, and a field named exactly
     * msgCoupomDesconto supplies the prompt. getDeclaredFields covers only the config's own class,
     * not inherited fields. If several fields match, the last one read wins. An access failure is
     * logged, and the scan goes on with the next field.
     */
    private void getTipoCupomDesconto() {
        for (Field field : this.config.getClass().getDeclaredFields()) {
            try {
                if (field.getType().isAssignableFrom(CrmTipoCupomDesconto.class)) {
                    field.setAccessible(true);
                    this.tipoEntradaCupomDesconto = (CrmTipoCupomDesconto) field.get(this.config);
                }
                if (field.getName().equals("msgCoupomDesconto")) {
                    field.setAccessible(true);
                    this.msgCupomDesconto = (String) field.get(this.config);
                }
            } catch (IllegalArgumentException | IllegalAccessException e) {
                e.printStackTrace();
                DaldanorLogger.error(e);
            }
        }

    }

    /**
     * Returns nothing. It queries the service only when no response is cached and PdvLocal already
     * holds a CPF/CNPJ. In every case it then passes the cached result, which may be null, to the
     * controller through armazenaInformacaoCrmCliente.
     */
    public void getCrmConsultaClienteResposta() {
        String ctxcliente = pdvDaldanor.getPdvLocal().getCtxCpfCnpjCliente();
        if (this.crmConsultaClienteResposta == null && !StringUtil.nullOrEmpty(ctxcliente)) {

            CrmCliente consulta = preparaCrmCliente(ctxcliente, null);
            this.crmConsultaClienteResposta = this.crm.consultaCliente(consulta);
        }
        armazenaInformacaoCrmCliente();

    }

    /**
     * Declares the events routed to this service. The third argument is true for all of them
     * except the closing and cancelling *_APOS events, which take isEnviaVendaEncerramento from
     * the config.
     */
    @Override
    protected List<WorkFlowEvento> controle() {
        List<WorkFlowEvento> ret = new ArrayList<>();
        WorkFlowEvento ev = new WorkFlowEvento(TipoEventoWorkFlow.ABERTURA_VENDA_ANTES, null, true);
        ret.add(ev);

        ev = new WorkFlowEvento(TipoEventoWorkFlow.ABERTURA_VENDA_APOS, null, true);
        ret.add(ev);

        ev = new WorkFlowEvento(TipoEventoWorkFlow.IDENTIFICA_CLIENTE_CRM_ANTES, null, true);
        ret.add(ev);

        ev = new WorkFlowEvento(TipoEventoWorkFlow.IDENTIFICA_CLIENTE_CRM_APOS, null, true);
        ret.add(ev);

        ev = new WorkFlowEvento(TipoEventoWorkFlow.TOTALIZACAO_VENDA_ANTES, null, true);
        ret.add(ev);

        ev = new WorkFlowEvento(TipoEventoWorkFlow.CANCELAMENTO_FINALIZADORA_ANTES, null, true);
        ret.add(ev);

        ev = new WorkFlowEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_ANTES, null, true);
        ret.add(ev);

        ev = new WorkFlowEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_APOS, null, this.config.isEnviaVendaEncerramento());
        ret.add(ev);

        ev = new WorkFlowEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_APOS, null, this.config.isEnviaVendaEncerramento());
        ret.add(ev);

        return ret;
    }

    /**
     * Handles screen button actions by name. Unknown actions are only logged, before and after the
     * switch.
     */
    @Override
    protected void doAcaoLocal(AcaoBotao ab) {
        String acao = ab.getAcao();

        this.logDebuggerCrm("Início ação local: " + acao);

        switch (acao) {
            case "salva_cadastro_cliente":
                this.cadastraCliente(ab.getParametro());
                break;

            case "cancela_cadastro_cliente":
                this.cancelaCadastroCliente();
                break;

            default:
                break;
        }

        this.logDebuggerCrm("Fim ação local: " + acao);
    }

    /**
     * Nothing happens if the operator declines the confirmation. After registering, it sends an
     * empty ENTRA entry from the keyboard and clears the customer status panel that
     * efetuaCadastroFormulario shows.
     */
    private void cadastraCliente(Object parametro) {
        this.logDebuggerCrm("Início cadastro do cliente");
        if (controller.confirma("Deseja confirmar dados?")) {
            // The parameter must be a JSON string of a CrmCliente. Any other type fails this cast
            // with ClassCastException.
            CrmCliente crmCliente = DaldanorGson.getGson().fromJson((String) parametro, CrmCliente.class);
            this.doCadastraCliente(crmCliente);
            pdvDaldanor.getEntradaDado().montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.ENTRA, "");
            pdvDaldanor.clearStatusCliente();
        }
        this.logDebuggerCrm("Fim cadastro do cliente");
    }

    /**
     * Leaves the registration panel the same way as a saved registration, but without calling the
     * service.
     */
    private void cancelaCadastroCliente() {
        if (controller.confirma("Seguir sem o cadastro do cliente?")) {
            pdvDaldanor.getEntradaDado().montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.ENTRA, "");
            pdvDaldanor.clearStatusCliente();
        }
    }

    @Override
    protected boolean doNotificaEventoLocal(TipoEventoWorkFlow evento, Object valorInformado) {
        switch (evento) {
            case ABERTURA_VENDA_ANTES:
                if (this.config.isUtilizaServicoConsulta()) {
                    this.abreVenda(true);
                }
                break;
            case ABERTURA_VENDA_APOS:
            case IDENTIFICA_CLIENTE_CRM_APOS:
                // A null value resets the shared static fields. processaAbreVendaRetorno notifies
                // IDENTIFICA_CLIENTE_CRM_APOS with a non-null status, so that notification keeps
                // them.
                if (valorInformado == null) {
                    limpaCamposEstaticos();
                }
                break;

            case IDENTIFICA_CLIENTE_CRM_ANTES:
                if (this.config.isUtilizaServicoConsulta()) {
                    // desconsidera a consulta caso o CPF seja de usuário Vale Gás e a configuração Fideliza Cliente Vale Gás não esteja ativa.
                    if (!this.config.isFidelizaValeGas() && (valorInformado != null && valorInformado instanceof String && ((String)valorInformado).equalsIgnoreCase("VALEGAS"))) {
                        return true;
                    }
                    this.abreVenda(false);
                    setTempoEspera();
                }
                break;

            case TOTALIZACAO_VENDA_ANTES:
                if (this.config.isUtilizaServicoConsultaOferta()) {
                    // valorInformado must be the Venda being totalized.
                    this.totalizaVenda((Venda)valorInformado);
                }
                break;

            case ENCERRAMENTO_VENDA_APOS:
            case CANCELAMENTO_VENDA_APOS:
                if (this.config.isUtilizaServicoVendaEstorno()) {
                    this.encerraEstornaVenda((Venda)valorInformado);
                }
                // Static state and the working response are cleared even when sending is disabled,
                // so the next sale prompts for the customer again.
                limpaCamposEstaticos();
                this.vendaResposta = null;
                break;

            case CANCELAMENTO_FINALIZADORA_ANTES:
            case CANCELAMENTO_VENDA_ANTES:
                // Only a cashback payment code greater than zero triggers the reversal, both
                // before one payment is cancelled and before the whole sale is cancelled.
                if (this.config.getCodFinCashback() > 0) {
                    this.estornaCashback();
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Clears the fields shared by all instances. Because they are static, this also forgets a CPF
     * that another CRM instance collected.
     */
    public static void limpaCamposEstaticos() {
        clienteIndentifiacado = false;
        primeiroCRMProcessado = false;
        cpfInformadoCRM = null;
        exibiuCliente = false;
    }

    /**
     * Builds the CRM sale from the Venda and asks the service for a pre-consultation. A null
     * result is accepted and makes totalizaVenda build the payload from the sale itself.
     */
    protected void preTotalizaVenda(Venda venda){
        CrmVenda crmVenda = CrmUtils.vendaToCrm(venda, this.utilizaPedidoCrm, this.crmTipo);
        this.logDebuggerCrm("Fazendo pré consulta: " + WorkFlowGson.getGson().toJson(crmVenda));
        this.tela.mostraMensagemProcessando("Consultando o programa de fidelidade");

        this.controller.display("Consultando o programa de fidelidade");

        this.vendaResposta = this.crm.preConsultaVenda(crmVenda, pdvDaldanor.getPdv());
        if (this.vendaResposta != null) {
            this.logDebuggerCrm("Resposta pré consulta: " + WorkFlowGson.getGson().toJson(this.vendaResposta));
        } else
            this.logDebuggerCrm("Resposta pré consulta vazia: Função pode não ser necessária neste CRM");
    }

    /**
     * Consults the CRM for discounts and cashback and writes them into the sale. Each pass
     * pre-consults, attaches the CRM_CONTEXTO cookie, normalises cashback and transaction tags,
     * lets the operator pick campaigns and coupons, and consults. It then applies item discounts,
     * a subtotal discount and any cashback redemption. A null consultation response ends the pass
     * with a retry question. The finally block saves PdvLocal and the sale on every exit.
     */
    protected void totalizaVenda(Venda venda) {
        // Read from the context cookie. When true, a customer with a CPF in context is asked for a
        // coupon even if coupons are not configured for customers without a CPF.
        boolean utilCupomDescIdent = false;
        try {

            do {
                preTotalizaVenda(venda);

                // Without a pre-consultation result, the payload comes straight from the sale.
                if(vendaResposta == null)
                    vendaResposta = CrmUtils.vendaToCrm(venda, this.utilizaPedidoCrm, this.crmTipo);

                // An empty item list means there is nothing to consult. The finally block still
                // saves both entities.
                if (this.vendaResposta.getItens().isEmpty()) {
                    return;
                }

                String crmContexto = pdvDaldanor.getWorkCookieValorString(this.crmTipo, TipoWorkCookie.CRM_CONTEXTO);
                if (crmContexto != null) {
                    // The context is a JSON object whose keys are tags made per CRM by
                    // geraTagCrmTipo.
                    JsonObject objContexto = DaldanorGson.getGson().fromJson(crmContexto, JsonObject.class);
                    JsonElement el = objContexto.get(CrmUtil.geraTagCrmTipo(this.crmTipo, "utilCupomDescIdent"));
                    if (el != null) {
                        utilCupomDescIdent = el.getAsBoolean();
                    }
                    // The whole context string travels with the consultation payload.
                    this.vendaResposta.setContext(crmContexto);
                }

                String tagValorCashBack = CrmUtil.geraTagCrmTipo(this.crmTipo, "valorCashBack");
                // If a cashback value tag is already stored, every tag starting with this CRM's
                // name is removed and only the cashback tag is written back, its value passed
                // through trataValorDadosComplementares.
                String retorno = CrmUtil.getDadosComplementares(venda.getDadosComplementar(), tagValorCashBack);
                if (!StringUtil.nullOrEmpty(retorno)) {

                    String atualComplemento = CrmUtil.removeAllStartTagDadosComplementar(venda.getDadosComplementar(), this.crmTipo.name());
                    String valor = CrmUtil.trataValorDadosComplementares(retorno, tagValorCashBack);
                    retorno = CrmUtil.trataDadosComplementares(atualComplemento, tagValorCashBack, valor);
                    venda.setDadosComplementar(retorno);
                }

                String transactionId = CrmUtil.getDadosComplementares(venda.getDadosComplementar(), CrmUtil.geraTagCrmTipo(this.crmTipo, "transactionId"));
                if (!StringUtil.nullOrEmpty(transactionId)) {
                    // The stored entry has the form key=value, and the text after the first '='
                    // becomes the transaction id. For example, an entry key=abc gives abc.
                    this.vendaResposta.setTransacaoId(transactionId.split("\\=")[1]);
                }

                // Print data from any earlier consultation is dropped before consulting again, so
                // a failed consultation leaves nothing of this CRM to print.
                pdvDaldanor.removeWorkCookieJson(this.crmTipo, TipoWorkCookie.CRM_IMP_CUPOM_FISCAL);

                // Solicita ao operador que selecione as campanhas retornadas pelo CRM
                if (this.crmTipo == CrmTipo.CRM_ABERTO) {
                    // For CRM_ABERTO, the consultation is skipped when the customer lookup left no
                    // context or when the operator cancels campaign selection.
                    if (pdvDaldanor.getWorkCookieValor(this.crmTipo, TipoWorkCookie.CRM_CONTEXTO) == null) {
                        return;
                    }
                    boolean ret = selecionaCampanhasAberto();
                    if (!ret) {
                        return;
                    }
                }

                //Solicita o cupom de desconto antes de enviar a consulta
                if (this.config.isConsultaCupomDescontoSemCpfInformado() ||
                        (!StringUtil.nullOrEmpty(pdvDaldanor.getPdvLocal().getCtxCpfCnpjCliente()) && utilCupomDescIdent)) {
                    // Coupon entry needs a type found in the config. With the coupon panel, the
                    // operator first confirms on the panel; otherwise the prompt appears at once.
                    if (tipoEntradaCupomDesconto != null) {
                        boolean temPainel = temPainel(TipoStatusCliente.SYS_PAINEL_CUPOM_DESCONTO_CRM);
                        if (temPainel) {
                            if (controller.solicitaConfirmacaoPainel(TipoStatusCliente.SYS_PAINEL_CUPOM_DESCONTO_CRM)) {
                                coletaCupomDesconto();
                            }
                        } else {
                            coletaCupomDesconto();
                        }
                    }
                }

                this.logDebuggerCrm("Consulta: " + WorkFlowGson.getGson().toJson(this.vendaResposta));
                this.tela.mostraMensagemProcessando("Consultando o programa de fidelidade");

                this.controller.display("Consultando o programa de fidelidade");

                // The response replaces the working payload. A null value means communication
                // failed and leads to the retry question at the end of the loop.
                this.vendaResposta = this.crm.consultaVenda(this.vendaResposta, pdvDaldanor.getPdv());

                this.logDebuggerCrm("Resposta consulta: " + WorkFlowGson.getGson().toJson(this.vendaResposta));

                if (this.vendaResposta != null) {

                    // The response's print data is saved under this CRM's cookie key for the
                    // fiscal receipt.
                    pdvDaldanor.addWorkCookieJson(this.crmTipo, TipoWorkCookie.CRM_IMP_CUPOM_FISCAL,
                            DaldanorGson.getGson().toJson(this.vendaResposta.getInformacoesImpressao()));

                    if ((!StringUtil.nullOrEmpty(this.vendaResposta.getMsgTela()))
                            && !(this.config.isNaoExibeMensagemRetorno())) {
                        this.controller.mensagem(this.vendaResposta.getMsgTela());
                    }

                    // Transaction ids are kept per CRM in PdvLocal. The first id returned is
                    // stored in context and in dadosComplementar. CRM_ABERTO also overwrites a
                    // stored id that differs from the new one.
                    String transacaoPdvLocal = retornaCtxTransacaoId(pdvDaldanor.getPdvLocal());
                    String transacaoResposta = this.vendaResposta.getTransacaoId();
                    if (StringUtil.nullOrEmpty(transacaoPdvLocal) && !StringUtil.nullOrEmpty(transacaoResposta)) {
                        insereCtxTransacaoId(pdvDaldanor.getPdvLocal(), transacaoResposta);
                        venda.setDadosComplementar(CrmUtil.trataDadosComplementares(venda.getDadosComplementar(), CrmUtil.geraTagCrmTipo(this.crmTipo, "transactionId"), transacaoResposta));
                    }
                    if (this.crmTipo == CrmTipo.CRM_ABERTO && !StringUtil.nullOrEmpty(transacaoPdvLocal) && !transacaoPdvLocal.equals(transacaoResposta)) {
                        insereCtxTransacaoId(pdvDaldanor.getPdvLocal(), transacaoResposta);
                        venda.setDadosComplementar(CrmUtil.trataDadosComplementares(venda.getDadosComplementar(), CrmUtil.geraTagCrmTipo(this.crmTipo, "transactionId"), transacaoResposta));
                    }

                    // An error text stops the pass after the print data and transaction id are
                    // saved, so no discount or cashback is applied.
                    if (!StringUtil.nullOrEmpty(this.vendaResposta.getErro())) {
                        this.controller.msgErro("Erro CRM: " + this.vendaResposta.getErro());
                        return;
                    }

                    // Adiciona os valores de desconto  nos itens da venda com base no calculo de cada item efetuado pelo CRM
                    if (!this.vendaResposta.getItens().isEmpty()) {
                        List<VendaItem> itens = venda.getItens();
                        VendaItemCompValorDao daoVic = Dao.getDaoMov(VendaItemCompValorDao.class);

                        for (CrmVendaItem item : this.vendaResposta.getItens()) {
                            // item.getIndex() is used as a position in venda.getItens(), so it has
                            // to match the order of the items sent.
                            VendaItem itemVenda = itens.get(item.getIndex());
                            // A discount is taken only when it is positive and not above the
                            // item's net value. On a pack-discounted item it is taken only if the
                            // configuration allows it.
                            if (item.getValorDesconto() > 0 && item.getValorDesconto() <= itemVenda.getValorLiquido()) {
                                boolean podeAplicar = permiteDescontoItemPromocao || itemVenda.getItemCompValor(TipoCompVendaItem.DESCONTOPACK) == null;
                                if (podeAplicar) {
                                    // The percentage is the discount over the CRM's gross value,
                                    // or over the item's net value when the gross is zero, rounded
                                    // to two places. For example, 2.50 off 10.00 gives 25.0.
                                    double basePercentual = item.getValorBruto() > 0 ? item.getValorBruto() : itemVenda.getValorLiquido();
                                    double percentual = basePercentual > 0 ? MathUtil.round2(item.getValorDesconto() / basePercentual * 100D) : 0D;

                                    VendaItemCompValor itemComp = new VendaItemCompValor();
                                    itemComp.setVendaItem(itemVenda);
                                    itemComp.setTipoComplemento(TipoCompVendaItem.DESCONTOCRMITEM);
                                    itemComp.setValor(MathUtil.round2(item.getValorDesconto()));
                                    itemComp.setPercentual(percentual);
                                    // The complement holds the CRM type and the promotion code,
                                    // separated by ';'.
                                    itemComp.setDadosComplementar(this.crmTipo.name() + ";" + item.getCodigoPromocao());
                                    // When the CRM sends zero or less, the quantity falls back to
                                    // the sale item's own.
                                    itemComp.setQtde(item.getQtde() > 0 ? item.getQtde() : itemVenda.getQtde());
                                    // Each row is inserted at once and also added to the in-memory
                                    // item, so the item carries it without a reload.
                                    daoVic.insert(itemComp);
                                    itemVenda.getValores().add(itemComp);
                                }
                            }
                        }
                    }

                    // Verifica se o CRM colocou desconto de subTotal da venda
                    if (crmContexto != null) {
                        JsonObject objContexto = DaldanorGson.getGson().fromJson(crmContexto, JsonObject.class);
                        String tag = CrmUtil.geraTagCrmTipo(this.crmTipo, "percentualValorSubtotal");
                        if (objContexto.has(tag)) {
                            // The context value is a percentage of the items' net total, added to
                            // any subtotal discount the CRM sent. For example, 5 on items worth
                            // 200.00 adds 10.00.
                            double percentual = objContexto.get(tag).getAsDouble() / 100;
                            double valorDesconto = venda.getValorLiquidoItens() * percentual;
                            this.vendaResposta.setDescontoSubTotal(this.vendaResposta.getDescontoSubTotal() + valorDesconto);
                        }
                    }

                    // Aplica o desconto de subTotal da venda
                    if (this.vendaResposta.getDescontoSubTotal() > 0 && venda.getValorLiquido() >= this.vendaResposta.getDescontoSubTotal()) {
                        String complementoPomocaoSubTotal = this.crmTipo.name() + ";" + this.vendaResposta.getCodigoPomocaoSubTotal();
                        vendaService.setVendaDescontoCrm(venda, this.vendaResposta.getDescontoSubTotal(), complementoPomocaoSubTotal);
                    }

                    this.tela.atualizaVenda(venda);

                    String dadosComplementar;

                    // The response context is merged into a local copy of the sale's complementary
                    // data, which is written back only when the pass ends.
                    if (StringUtil.nullOrEmpty(this.vendaResposta.getContext())) {
                        dadosComplementar = venda.getDadosComplementar();
                    } else {
                        dadosComplementar = CrmUtil.mergeDadosComplementar(venda.getDadosComplementar(), this.vendaResposta.getContext());
                    }

                    // Processa o cashback
                    Double valorCashBack = this.vendaResposta.getValorCashback();
                    if (valorCashBack == null) {
                        valorCashBack = pdvDaldanor.getWorkCookieValorDouble(this.crmTipo, TipoWorkCookie.CRM_VALOR_CASHBACK);
                    }
                    // Redemption is offered only when there is a balance, a positive configured
                    // minimum, and a sale net value strictly above that minimum. For example, with
                    // a 20.00 minimum, a 20.00 sale offers nothing.
                    if ((valorCashBack != null) && (this.config.getValorMinResgateCashBack() > 0) &&
                            (venda.getValorLiquido() > this.config.getValorMinResgateCashBack())) {
                        dadosComplementar = CrmUtil.removeTagDadosComplementar(dadosComplementar, CrmUtil.geraTagCrmTipo(this.crmTipo, "valorCashBack"));
                        // The amount that can be redeemed is the configured percentage of the
                        // balance, rounded to two places. For example, a 40.00 balance at 50 gives
                        // 20.00.
                        double cashBack = MathUtil.round2((valorCashBack * this.config.getPercRegateCashBack()) / 100);

                        // A zero amount stores the merged data and returns here, offering no
                        // redemption.
                        if (cashBack == 0) {
                            venda.setDadosComplementar(dadosComplementar);
                            return;
                        }

                        int retornoMsg;

                        if (this.config.isUtilizaCashbackParcial()) {
                            // Only the results 1 (Total) and 2 (Parcial) are acted on below; any
                            // other answer keeps the data without redeeming. When partial use is
                            // disabled, total redemption is chosen directly.
                            retornoMsg = this.controller.confirma("O valor de resgate do saldo é " + MathUtil.formataValorMonetario(cashBack) + ", como deseja utilizar?", "Total", "Parcial", "Cancelar");
                        } else {
                            retornoMsg = 1;
                        }
                        // The processing message is closed first, because redemption may ask for a
                        // password or an amount.
                        this.tela.fechaMensagemProcessando();
                        try {
                            if (retornoMsg == 1) {
                                dadosComplementar = this.resgateCashbackTotal(venda, dadosComplementar, cashBack);
                            } else if (retornoMsg == 2) {
                                dadosComplementar = this.resgateCashbackParcial(venda, dadosComplementar, cashBack);
                            }
                        } catch (Exception e) {
                            this.controller.msgErro("Falha ao tentar realizar o resgate do cashback " + e);
                            // continue inside a do-while jumps to the loop condition. The operator
                            // is therefore asked whether to retry, and with
                            // naoExibeMensagemOffline set the method leaves without saving the
                            // merged data.
                            continue;
                        }
                    }
                    // Reached with or without redemption. The merged data, including any cashback
                    // tags, replaces the sale's complementary data.
                    venda.setDadosComplementar(dadosComplementar);
                    this.tela.atualizaVenda(venda);
                    return;
                }
                // Reached only when the consultation response was null.
                this.tela.fechaMensagemProcessando();

            } while (!naoExibeMensagemOffline && this.controller.confirma("Falha na comunicação com o programa de fidelidade\nTentar novamente?"));
        } catch (Exception e) {
            DaldanorLogger.error(e);
            // A timeout is rethrown after logging, and the finally block still runs. A user error
            // is shown. Any other failure is only logged before the display returns to item entry.
            if (e instanceof AbortTimeoutException) {
                throw e;
            } else if (e instanceof UserException) {
                this.controller.msgErro(((UserException) e).getMessage());
            }
            this.controller.display("REGISTRANDO ITEM");
        } finally {
            this.tela.fechaMensagemProcessando();
            // Both entities are saved on every exit, including early returns and rethrown
            // timeouts.
            Dao.getDaoMov(PdvLocalDao.class).update(pdvDaldanor.getPdvLocal());
            Dao.getDaoMov(VendaDao.class).update(venda);
        }
    }

    /**
     * CUPOM_UNICO requires one numeric code until one is given or ESC is pressed, and stores it as
     * pins through solicitaDado. MULTIPLOS_CUPOMS accepts an optional list, stored as bins. Any
     * other type does nothing.
     */
    private void coletaCupomDesconto() {
        switch (this.tipoEntradaCupomDesconto) {
            case CUPOM_UNICO:
                if (StringUtil.nullOrEmpty(msgCupomDesconto)) {
                    msgCupomDesconto = "Informe um cupom de desconto";
                }
                solicitaDado(msgCupomDesconto, "Obrigatório informar um cupom de desconto");
                break;

            case MULTIPLOS_CUPOMS:
                if (StringUtil.nullOrEmpty(msgCupomDesconto)) {
                    msgCupomDesconto = "Informe um ou mais cupons de descontos";
                }
                solicitaDadosOpcionais("Cupom Desconto", msgCupomDesconto);
                break;

        }
    }

    /**
     * Loops until an accepted amount is redeemed or the operator cancels; cancelling returns the
     * data unchanged. An amount above the redeemable value is refused with a message, for example
     * 25.00 typed against 20.00. Any false result from resgateCashback asks for the amount again.
     */
    private String resgateCashbackParcial(Venda venda, String dadosComplementar, double cashBack) throws Exception {
        while (true) {
            Double valor = this.solicitaValorCashback();

            this.controller.display("REGISTRANDO FINALIZADORA");

            if (valor == null) {
                return dadosComplementar;
            }
            if (valor > cashBack) {
                this.controller.mensagem("O valor digitado não pode ser maior que o saldo\nDigitado: " + MathUtil.formataValorMonetario(valor) + "\n" + this.getMensagemCashback() + MathUtil.formataValorMonetario(cashBack));
                continue;
            }
            Tuple2<String, Boolean> ret = this.resgateCashback(venda, dadosComplementar, valor, false);
            if (ret.b) {
                return ret.a;
            }
        }
    }

    /**
     * Redeems the whole amount once. A null data value, returned on a service error, falls back to
     * the data passed in, so a failure is not retried here.
     */
    private String resgateCashbackTotal(Venda venda, String dadosComplementar, double cashBack) throws Exception {
        Tuple2<String, Boolean> ret = this.resgateCashback(venda, dadosComplementar, cashBack, true);
        return ret.a != null ? ret.a : dadosComplementar;
    }

    /**
     * Redeems cashBack and returns the new complementary data with a success flag. With a cashback
     * payment code, the service redeems and the amount is registered as a payment. Without one, it
     * becomes a subtotal discount that cannot cover the whole sale. On success, the valorCashBack
     * and idTransacaoCashback tags are recorded.
     */
    private Tuple2<String, Boolean> resgateCashback(Venda venda, String dadosComplementar, double cashBack, boolean total) throws Exception {
        String cashbackIdTransacao = null;
        CrmCashback resposta = null;

        // The amount is capped at the sale's net value. For example, 30.00 requested on a 25.00
        // sale becomes 25.00.
        if (cashBack > venda.getValorLiquido()) {
            cashBack = venda.getValorLiquido();
        }
        if (this.config.isUtilizaSenhaCashback()) {
            String senhaCashback = this.solicitaSenhaCashback();
            if (cashBack < venda.getValorLiquido()) {
                this.controller.display("REGISTRANDO FINALIZADORA");
            }
            // A cancelled password returns true with the data unchanged, so the partial loop stops
            // and nothing is redeemed.
            if (senhaCashback == null) {
                return new Tuple2<>(dadosComplementar, true);
            }
            this.vendaResposta.setSenhaCashback(senhaCashback);
        }
        // The amount goes into the working response, which is the payload sent to the service.
        this.vendaResposta.setValorCashback(cashBack);
        if (this.config.getCodFinCashback() != 0) {
            resposta = this.crm.resgateCashback(this.vendaResposta, pdvDaldanor.getPdv());
            // When the service returns null, both branches are skipped, and the tags are written
            // with cashbackIdTransacao still null.
            if (resposta != null) {
                if (resposta.getMensagemErro() != null) {
                    this.controller.msgErro("Falha ao tentar realizar o resgate do cashback: " + resposta.getMensagemErro());
                    // A null data value paired with false makes the partial loop ask again; the
                    // total path keeps the previous data instead.
                    return new Tuple2<>(null, false);
                } else {
                    cashbackIdTransacao = resposta.getTransacaoId();
                    // Registers the configured payment code with the redeemed amount through the
                    // controller.
                    this.controller.setDadosFinalizadoraCrm(this.config.getCodFinCashback(), cashBack);
                }
            }
        } else {
            // Without a payment code, the discount must leave a positive remainder. Since cashBack
            // is already capped, this refuses only the full amount, for example 25.00 on a 25.00
            // sale.
            if (cashBack >= venda.getValorLiquido()) {
                this.controller.mensagem("Não é possível utilizar 100% do valor do cashback como desconto de subtotal, necessário configurar uma finalizadora no Crm.");
                return new Tuple2<>(dadosComplementar, false);
            }
            resposta = this.crm.resgateCashback(this.vendaResposta, pdvDaldanor.getPdv());
            if (resposta != null) {
                if (resposta.getMensagemErro() != null) {
                    this.controller.msgErro("Falha ao tentar realizar o resgate do cashback: " + resposta.getMensagemErro());
                    return new Tuple2<>(null, false);
                } else {
                    cashbackIdTransacao = resposta.getTransacaoId();
                    if (total) {
                        this.tela.mostraMensagemProcessando("Aguarde, aplicando desconto no subtotal");
                    }
                    // Applied to the sale as a DESCONTOSUBTOTAL discount of the redeemed amount.
                    this.vendaService.setVendaDesconto(venda, cashBack, 0, false, TipoCompVendaItem.DESCONTOSUBTOTAL);
                }
            }
        }
        dadosComplementar = CrmUtil.trataDadosComplementares(dadosComplementar, CrmUtil.geraTagCrmTipo(this.crmTipo, "valorCashBack"), String.valueOf(cashBack));
        dadosComplementar = CrmUtil.trataDadosComplementares(dadosComplementar, CrmUtil.geraTagCrmTipo(this.crmTipo, "idTransacaoCashback"), cashbackIdTransacao);
        return new Tuple2<>(dadosComplementar, true);
    }

    /**
     * Asks again only when the password is empty. It returns the typed password, or null when the
     * operator cancels.
     */
    private String solicitaSenhaCashback() {

        String senhaCashback = null;

        while (true) {
            senhaCashback = this.controller.solicitaSenhaCliente();
            if (senhaCashback != null) {
                if (senhaCashback.isEmpty()) {
                    this.controller.alertaDialogo("Senha não pode ser vazia");
                    continue;
                }
            }
            break;

        }

        return senhaCashback;
    }

    /**
     * Asks again while the amount is zero or negative. It returns a positive value, or null when
     * the operator cancels.
     */
    private Double solicitaValorCashback() {
        while (true) {
            Double valorCashback = this.controller.solicitaMoeda("Informe o valor");
            if (valorCashback != null) {
                if (valorCashback <= 0) {
                    this.controller.alertaDialogo("Valor não foi informado");
                    continue;
                }
            }
            return valorCashback;
        }
    }

    /**
     * Sends the closed sale, or its reversal, to the CRM through the same enviaVendaCrm call. On
     * success it returns without calling enviarVendaServidor. After a failure the operator may
     * retry; when retrying stops, the sale goes to enviarVendaServidor with the COMUNICACAO_CRM
     * log type and this CRM type. An AbortTimeoutException reaching the outer catch sends it
     * without the CRM type.
     */
    protected void encerraEstornaVenda(Venda venda) {

        if (venda == null) {
            return;
        }

        try {
            do {
                // A COO greater than zero with no cancelled COO is a sale to send; every other
                // case reads as a reversal. For example, cooCancelado 123 gives the reversal
                // message.
                String msgDisplay = (venda.getCoo() > 0 && venda.getCooCancelado() == 0 ? "Envio para o" : "Estorno do") + " programa de fidelidade";
                DaldanorLogger.logDebugger(TagPdv.CRM, "encerra / estorna crm: " + WorkFlowGson.getGson().toJson(venda));
                this.tela.mostraMensagemProcessando(msgDisplay);

                this.controller.display(msgDisplay);
                // Runs on every attempt and may ask the operator about the digital receipt before
                // sending.
                this.resolveCupomDigital(venda);
                try {

                    String crmContexto = pdvDaldanor.getWorkCookieValorString(TipoWorkCookie.CRM_CONTEXTO);
                    if (crmContexto != null) {
                        // The context cookie, when present, is copied into dadosComplementar under
                        // listaDescontos before the sale is sent.
                        venda.setDadosComplementar(CrmUtil.trataDadosComplementares(venda.getDadosComplementar(), "listaDescontos", crmContexto));
                    }

                    CrmVenda crmVenda = this.crm.enviaVendaCrm(venda, this.crmTipo);

                    List<CrmImpressaoCupom> itensImpressao = pdvDaldanor.getWorkCookieValorList(TipoWorkCookie.CRM_IMP_CUPOM_FISCAL, CrmImpressaoCupom.class);
                    // Existing print data is kept. The response's print data is stored only when
                    // none is found.
                    if (itensImpressao == null) {
                        pdvDaldanor.addWorkCookieJson(TipoWorkCookie.CRM_IMP_CUPOM_FISCAL,
                                DaldanorGson.getGson().toJson(crmVenda.getInformacoesImpressao()));
                    }

                    return;

                } catch (Exception e) {
                    DaldanorLogger.error(e);
                } finally {
                    // The pack and identification flags are cleared after every attempt, whether
                    // it succeeded or not.
                    PromocaoService.getInstance().setAplicaPackCrm(false);
                    PromocaoMassivaService.getInstance().setClienteIdentificadoCrm(false);
                    this.tela.fechaMensagemProcessando();
                }

            } while (!naoExibeMensagemOffline && !pdvDaldanor.isPdvBloqueado() && this.controller.confirma("Falha na comunicação com o programa de fidelidade\nTentar novamente?"));
        } catch (AbortTimeoutException e) {
            VendaService.getInstance().enviarVendaServidor(venda, LogSincronizacaoTipo.COMUNICACAO_CRM);
            return;
        }
        VendaService.getInstance().enviarVendaServidor(venda, LogSincronizacaoTipo.COMUNICACAO_CRM, this.crmTipo);
    }

    /**
     * Asks the service to reverse the cashback of the active sale; a null error text means
     * success. With no active sale it does nothing. On an error the message is shown, and the
     * operator may retry unless offline messages are suppressed.
     */
    private void estornaCashback() {

        do {
            Venda venda = pdvDaldanor.getPdvLocal().getVendaAtiva();

            if (venda == null) {
                return;
            }

            String msgDisplay = "Realizando o estorno do Cashback";
            this.logDebuggerCrm("Estorno cashback: " + WorkFlowGson.getGson().toJson(venda));
            this.tela.mostraMensagemProcessando(msgDisplay);

            this.controller.display(msgDisplay);

            String erroEstornoCashback = this.crm.estornaCashback(venda, this.crmTipo);
            if (erroEstornoCashback == null) {
                this.tela.fechaMensagemProcessando();
                return;
            }
            this.controller.msgErro(erroEstornoCashback);

        } while (!naoExibeMensagemOffline && this.controller.confirma("Falha na comunicação com o programa de fidelidade\nTentar novamente?"));

    }

    /**
     * Decides from the cupomDigital flag in this CRM's context whether the receipt goes to the
     * app. If the flag is false, the operator can switch it on through the panel or a
     * confirmation. The change is made on a parsed copy and is not written back to the cookie,
     * though the sale's data records it. An absent flag counts as false. Without any context,
     * Impressoes is left untouched.
     */
    private void resolveCupomDigital(Venda venda) {
        boolean cupomDigital = false;
        boolean retorno;
        String crmContexto = pdvDaldanor.getWorkCookieValorString(this.crmTipo, TipoWorkCookie.CRM_CONTEXTO);
        if (crmContexto == null) {
            return;
        }

        JsonObject objCrm = DaldanorGson.getGson().fromJson(crmContexto, JsonObject.class);
        String tag = CrmUtil.geraTagCrmTipo(this.crmTipo, "cupomDigital");
        JsonElement elCupomDigital = objCrm.get(tag);
        if (elCupomDigital != null) {
            cupomDigital = elCupomDigital.getAsBoolean();
            if (!cupomDigital) {
                this.tela.fechaMensagemProcessando();
                if (this.temPainel(TipoStatusCliente.SYS_PAINEL_CUPOM_DIGITAL)) {
                    retorno = controller.solicitaConfirmacaoPainel(TipoStatusCliente.SYS_PAINEL_CUPOM_DIGITAL);
                } else
                    retorno = this.controller.confirma("Deseja enviar o cupom para o aplicativo?");
                if (retorno) {
                    cupomDigital = true;
                    objCrm.addProperty(tag, cupomDigital);
                }
            }
        }

        Impressoes.setEnviaCupomDigital(cupomDigital);
        if (cupomDigital) {
            Impressoes.setImprimeViasTef(this.config.isImprimeTef());
            // The tag records true in the sale; a false decision records nothing.
            venda.setDadosComplementar(CrmUtil.trataDadosComplementares(venda.getDadosComplementar(), tag, String.valueOf(cupomDigital)));

            if (StringUtil.nullOrEmpty(this.config.getMensagemDispCupomDigital()))
                controller.mensagem("Cupom disponivel no aplicativo ou site");
            else
                controller.mensagem(this.config.getMensagemDispCupomDigital());
        }
    }

    /**
     * Reads the CRM_ABERTO campaigns from the context cookie. Campaigns with isCampaignRequired
     * become dialog options; the others are pre-selected, and their ids form the initial context
     * through StringUtil.arrayListToString. With a customer CPF in context, the operator picks
     * campaigns, and ESC returns false to skip the consultation. Without a CPF, the pre-selection
     * is kept and true is returned.
     */
    private boolean selecionaCampanhasAberto() {
        JsonElement campanhasAberto = pdvDaldanor.getWorkCookieValor(this.crmTipo, TipoWorkCookie.CRM_CONTEXTO);

        if (campanhasAberto == null) {
            return true;
        }
        List<CrmAbertoCampanha> campanhasListadas = new ArrayList<>();

        List<Integer> campanhasPreSelecionadas = new ArrayList<>();
        List<Tuple2<Integer, String>> listaDlgSelecao = new ArrayList<Tuple2<Integer, String>>();
        // The cookie element is a string holding JSON, parsed here into an object. Its
        // abertoCampanhas entry is itself a JSON array kept as a string.
        String campanhasJson = campanhasAberto.getAsString();
        JsonObject objAberto = DaldanorGson.getGson().fromJson(campanhasJson, JsonObject.class);
        String retCamps = objAberto.get(CrmUtil.geraTagCrmTipo(this.crmTipo, "abertoCampanhas")).getAsString();

        JsonArray campanhas = new JsonArray();
        // Malformed campaign JSON is reported and leaves the empty array, so no campaign is listed
        // or pre-selected.
        try {
            campanhas = DaldanorGson.getGson().fromJson(retCamps, JsonArray.class);
        } catch (JsonSyntaxException e) {
            this.controller.msgErro("Retorno diferente do esperado: " + e.getMessage());
            DaldanorLogger.error("Erro no tipo de conversão: " + retCamps, e);
        }

        for (JsonElement e : campanhas) {
            CrmAbertoCampanha c = DaldanorGson.getGson().fromJson(e, CrmAbertoCampanha.class);
            campanhasListadas.add(c);
            if (c.isCampaignRequired()) {
                Tuple2<Integer, String> t = new Tuple2<>();
                t.a = c.getCampaignId();
                t.b = c.getCampaignName();
                listaDlgSelecao.add(t);
            } else {
                campanhasPreSelecionadas.add(c.getCampaignId());
            }
        }
        String ctx = StringUtil.arrayListToString(campanhasPreSelecionadas);
        vendaResposta.setContext(ctx);

        if (!StringUtil.nullOrEmpty(pdvDaldanor.getPdvLocal().getCtxCpfCnpjCliente())) {
            while (true) {
                EntradaDado.Dado dado = this.controller.solicitaMultiOpcaoDado("Selecione as campanhas", listaDlgSelecao);
                if (dado.isEsc()) {
                    return false;
                } else if (dado.isEntra()) {

                    if (!dado.asString().isEmpty())
                        vendaResposta.setContext(StringUtil.nullOrEmpty(vendaResposta.getContext()) ? dado.asString() : vendaResposta.getContext() + "," + dado.asString());

                    boolean necessitaPinCode = false;
                    boolean necessitaBin = false;

                    this.logDebuggerCrm("Campanhas selecionadas: " + vendaResposta.getContext());

                    // Integer.valueOf(c) throws on an empty part, so selected ids are appended
                    // without a leading comma when nothing was pre-selected.
                    for (String c : vendaResposta.getContext().split(",")) {
                        // Finds the listed campaign with this id that needs a card BIN or a PIN
                        // code. When a campaign needs both, the BIN request takes precedence.
                        CrmAbertoCampanha cEncontrada = Utils.forAndFind(campanhasListadas, campanha -> ((campanha.isCardBinRequired() || campanha.isPinCodeRequired()) && campanha.getCampaignId() == Integer.valueOf(c)) ? campanha : null);
                        if (cEncontrada != null) {
                            if (cEncontrada.isCardBinRequired()) {
                                necessitaBin = true;
                            } else if (cEncontrada.isPinCodeRequired()) {
                                necessitaPinCode = true;
                            }
                        }
                    }

                    if (necessitaBin) {
                        // Cancelling the BIN or PIN prompt goes back to campaign selection instead
                        // of returning.
                        if (!this.solicitaDadosObrigatorios("Bins informados", "Digite um bin", "Obrigatório informar pelo menos 1 (um) bin"))
                            continue;
                    }

                    if (necessitaPinCode) {
                        if (!this.solicitaDado("Digite um pin code", "Obrigatório informar um pin code"))
                            continue;
                    }

                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Prompts for a numeric value until a non-empty one is entered or ESC is pressed; other entry
     * results repeat the prompt. The value is stored as pins in the working response. It returns
     * false only on ESC.
     */
    public boolean solicitaDado(String descricao, String msgObrigatorio) {
        while (true) {
            EntradaDado.Dado dado = controller.solicitaDado(descricao, TipoDado.NUMERO, (String) null);
            if (dado.isEntra()) {
                if (!(dado.asString().isEmpty())) {
                    vendaResposta.setPinsInformados(dado.asString());
                    break;
                } else
                    this.controller.msgErro(msgObrigatorio);
            } else if (dado.isEsc()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same loop for a multi-value entry, whose text is stored as bins. An empty entry shows the
     * required-field message and asks again.
     */
    private boolean solicitaDadosObrigatorios(String titulo, String msg, String msgObrigatorio) {
        while (true) {
            EntradaDado.Dado dado = this.controller.solicitaMultiDado(titulo, msg);
            if (dado.isEntra()) {
                if (!StringUtil.nullOrEmpty(dado.asString())) {
                    vendaResposta.setBinsInformados(dado.asString());
                    return true;
                } else
                    this.controller.msgErro(msgObrigatorio);
            } else if (dado.isEsc()) {
                return false;
            }
        }
    }

    /**
     * Asks once. ENTRA stores whatever was typed, even an empty value, as bins and returns true;
     * any other result returns false. CRM_PET_CAMP and CRM_RETAIL_THINK use text entry, and the
     * other CRMs use the default multi-entry type.
     */
    private boolean solicitaDadosOpcionais(String titulo, String msg) {
        EntradaDado.Dado dado;

        if(!Utils.in(this.crmTipo, CrmTipo.CRM_PET_CAMP, CrmTipo.CRM_RETAIL_THINK))
            dado = this.controller.solicitaMultiDado(titulo, msg);
        else
            dado = this.controller.solicitaMultiDado(titulo, msg, TipoDado.TEXTO);

        if (dado.isEntra()) {
            vendaResposta.setBinsInformados(dado.asString());
            return true;
        } else {
            //Entrada multidado deve aceitar vazio
            return false;
        }
    }

    /**
     * Looks up the customer when the sale opens or when the customer is identified. The first
     * instance to run prompts for the CPF/CNPJ, or takes a valid one from context when confirma is
     * true, and shares it in the static fields; later instances reuse it. Without a CPF, the
     * service is consulted only if configured to. A null response counts as a communication
     * failure. If the last attempt failed, the offline price table and pack may be applied.
     */
    private void abreVenda(boolean confirma) {

        PdvLocal pdvLocal = pdvDaldanor.getPdvLocal();
        // Venda por comanda sem uso de pedido no CRM não chama a consulta
        if (!utilizaPedidoCrm && BaseController.getCarrinhoController().getPedidoComanda() > 0) {
            return;
        }

        String ctxCpfCnpjCliente = pdvLocal.getCtxCpfCnpjCliente();
        this.logDebuggerCrm("Classe 'WorkFlowCRMService'" + ", antes de perguntar se participa do CRM");
        // Without a controller, nothing is prompted or consulted.
        if (this.controller != null) {

            boolean emErroComunicacao = false;

            String cpfCnpj = null;

            // Se ja tem o CPF ele usa esse pra fazer a consulta
            if (confirma && ctxCpfCnpjCliente != null && TiposUtl.validaCpfCnpj(ctxCpfCnpjCliente)) {
                cpfCnpj = ctxCpfCnpjCliente;
            }

            // Solicita o CPF na frente de loja caso não exista no contexto
            if (cpfCnpj == null && !primeiroCRMProcessado) {
                cpfCnpj = this.solicitaCpfCnpj(cpfCnpj);
            }

            // Verifica se ja foi consultado algum cliente de alguns dos crms que faz consulta de cliente
            if (primeiroCRMProcessado)
                cpfCnpj = cpfInformadoCRM;
            else {
                // The first run records its CPF, even null when the operator skipped the prompt,
                // so later CRM instances in the same sale do not prompt again.
                primeiroCRMProcessado = true;
                cpfInformadoCRM = cpfCnpj;
            }

            // consome services para verificar se o cliente participa ou não do CRM
            if (!StringUtil.nullOrEmpty(cpfCnpj) || this.config.isConsultaSemCpfInformado()) {

                CrmCliente consulta = preparaCrmCliente(cpfCnpj, null);

                try {
                    String infoCrmNome = "";
                    // The CRM name appears in the retry message unless the order is
                    // UNICO_NO_PROCESSAMENTO.
                    if (!this.crmTipoOrdemProcessamento.equals(CrmTipoOrdemProcessamento.UNICO_NO_PROCESSAMENTO))
                        infoCrmNome = crmTipo.getDescricao();
                    do {
                        emErroComunicacao = false;
                        // The processing overlay appears only on self-checkout or on a mobile PDV
                        // without touch; other PDVs use only the display line.
                        if(pdvDaldanor.isSelfCheckout() || (pdvDaldanor.getPdv().isMobile() && !pdvDaldanor.isPdvTouch())) {
                            this.tela.mostraMensagemProcessando("Consultando o programa de fidelidade");
                        }

                        this.controller.display("Consultando o programa de fidelidade");
                        this.crmConsultaClienteResposta = this.crm.consultaCliente(consulta);

                        // The response reaches the controller before it is checked, so a null
                        // result is passed on as well.
                        armazenaInformacaoCrmCliente();

                        this.logDebuggerCrm("Resposta consulta cliente" + WorkFlowGson.getGson().toJson(this.crmConsultaClienteResposta));

                        if (this.crmConsultaClienteResposta != null) {
                            // A non-null response is processed and ends the lookup. The finally
                            // block still closes the processing message.
                            processaAbreVendaRetorno(cpfCnpj, consulta, crmConsultaClienteResposta);
                            return;
                        }
                        emErroComunicacao = true;
                        DaldanorLogger.error("CRM: Falha na comunicação com o programa de fidelidade -> " + crmTipo.getDescricao());
                        // After a failed attempt, the typed CPF still goes into context when
                        // configured to, or when offline messages are suppressed.
                        if (this.config.isEnviaCpfComErroNaConsulta() || naoExibeMensagemOffline) {
                            pdvLocal.setCtxCpfCnpjCliente(cpfCnpj);
                        }
                    } while (!naoExibeMensagemOffline && this.controller.confirma("Falha na comunicação com o programa de fidelidade " + infoCrmNome + "\nTentar novamente?"));
                } catch (Exception e) {
                    // A timeout is rethrown, and the finally block still runs the offline
                    // fallback.
                    if (e instanceof AbortTimeoutException) {
                        throw e;
                    } else if (e instanceof UserException) {
                        this.controller.msgErro(((UserException) e).getMessage());
                    }
                    DaldanorLogger.error(e);
                } finally {
                    // Em caso de falha na comunicação com o crm insere a tabela de preço offline configurada no gerenciador
                    if (emErroComunicacao) {
                        if (this.config.isUtilizaTabelaOffline() && this.config.getTabelaPrecoId() != 0) {
                            this.setCtxTabelaPreco(this.config.getTabelaPrecoId());
                        }
                        if (this.config.isAplicaPackOffLine()) {
                            aplicaPackCrmExclusive();
                        }
                    }
                    this.tela.fechaMensagemProcessando();
                }
            }
        }
    }

    /**
     * Sets the promotion service's CRM-identified flag when a CPF is present and the status is
     * CADASTRADO or CADASTRO_INCOMPLETO. This method never clears it; encerraEstornaVenda does.
     */
    private void ativaClienteIdentificado(CrmTipoCadastro situacaoCadastrado, String cpfCnpj) {
        boolean contemCpf = !StringUtil.nullOrEmpty(cpfCnpj);
        boolean contemStatusValido = Utils.in(situacaoCadastrado, CrmTipoCadastro.CADASTRADO, CrmTipoCadastro.CADASTRO_INCOMPLETO);

        if (contemCpf && !PromocaoMassivaService.getInstance().isClienteIdentificadoCrm() && contemStatusValido) {
            PromocaoMassivaService.getInstance().setClienteIdentificadoCrm(true);
        }
    }

    /**
     * Prompts for the customer's CPF/CNPJ. With the SYS_PAINEL_CLIENTE_CRM panel, the panel does
     * the asking. Otherwise either a yes/no question comes before the entry, or the question
     * itself is the entry title. An empty answer can be typed again. If the operator declines the
     * question, the argument comes back unchanged.
     */
    protected String solicitaCpfCnpj(String cpfCnpj) {
        boolean possuiPainel = this.tela.getStatusPaineisCriados().contains(TipoStatusCliente.SYS_PAINEL_CLIENTE_CRM.getDescricao());
        if (!possuiPainel) {
            String pergunta;
            pergunta = this.config.getPerguntaPdv();
            if (StringUtil.nullOrEmpty(pergunta)) {
                pergunta = "Participa Promoção?";
            }
            do {
                if (this.config.isUtilizaPerguntaPDV()) {

                    // exibe a caixa de dialogo para solicitação do CPF
                    boolean consultar = this.controller.confirma(pergunta);
                    if (consultar) {
                        cpfCnpj = this.controller.solicitaCliente("- Cliente", TipoDado.CPF_CNPJ);
                    }
                } else {
                    cpfCnpj = this.controller.solicitaCliente(pergunta, TipoDado.CPF_CNPJ);
                }
            } while (cpfCnpj != null && cpfCnpj.trim().isEmpty() &&
                    this.controller.confirma("Cliente não informado, deseja digitar novamente?"));
        } else {
            cpfCnpj = this.controller.solicitaClientePainel(TipoStatusCliente.SYS_PAINEL_CLIENTE_CRM, "- Cliente", null);
        }
        return cpfCnpj;
    }

    /**
     * Applies a lookup response. Without an error, it refreshes cookies and CPF context and then
     * branches by status. A registered customer gets context, a price table and the
     * IDENTIFICA_CLIENTE_CRM_APOS notification. An incomplete one is offered completion, only when
     * there is a single CRM. An unregistered one goes to processaClienteNaoCadastrado. The status
     * checks read the field crmConsultaClienteResposta; resp is used only to save context.
     */
    protected void processaAbreVendaRetorno(String cpfCnpj, CrmCliente consulta, CrmConsultaClienteResposta resp) {
        PdvLocal pdvLocal = PdvDaldanor.get().getPdvLocal();
        boolean multiplosCrm = PdvDaldanor.get().getWorkFlowController().getListaWorkFlowCRMService().size() > 1;
        if (this.crmConsultaClienteResposta.getMensagemErro() == null) {
            CrmTipoCadastro situacaoCadastrado = this.crmConsultaClienteResposta.getCadastrado();

            if (this.crmConsultaClienteResposta.getCadastrado() != CrmTipoCadastro.NAO_CADASTRADO) {
                // Every status except NAO_CADASTRADO enables the exclusive pack for this CRM.
                aplicaPackCrmExclusive();
            }
            String nome = this.crmConsultaClienteResposta.getNome();
            // For example, NAO_CADASTRADO with no name uses "Cliente não cadastrado" as the title
            // later shown by processaClienteNaoCadastrado.
            if((situacaoCadastrado == CrmTipoCadastro.NAO_CADASTRADO) && (StringUtil.nullOrEmpty(nome))) {
                nome = "Cliente não cadastrado";
            }
            Double valorCashBack = this.crmConsultaClienteResposta.getValorCashBack();
            if (!StringUtil.nullOrEmpty(nome) && situacaoCadastrado == CrmTipoCadastro.CADASTRADO) {

                boolean isExibeSaldoZerado = this.config.isExibeSaldoZeradoCliente();
                // The balance line is the configured label, or "Saldo: ", followed by the value
                // formatted by formataValorMonetario. With no balance, the line is left out.
                String msgSaldoCashBack = valorCashBack == null ? "" : "\n" + this.getMensagemCashback() + MathUtil.formataValorMonetario(valorCashBack);

                if (isExibeSaldoZerado || (valorCashBack != null && valorCashBack > 0)) {
                    this.controller.mensagemDialogo("Seja Bem-Vindo", nome + msgSaldoCashBack);
                } else {
                    // With no balance to show, the plain welcome appears once per sale, tracked by
                    // the static exibiuCliente.
                    if (!this.exibiuCliente) {
                        this.controller.mensagemDialogo("Seja Bem-Vindo", nome);
                        this.exibiuCliente = true;
                    }
                }

                if (this.crmConsultaClienteResposta.getConfigCrmCampoCadastroAtualiza() != null) {
                    efetuaAtualizacaoCadastro(consulta, this.crmConsultaClienteResposta);
                }
            }
            // The balance cookie is removed when absent, so totalizaVenda cannot fall back to an
            // earlier customer's balance.
            if (valorCashBack != null) {
                pdvDaldanor.addWorkCookieJson(this.crmTipo, TipoWorkCookie.CRM_VALOR_CASHBACK, String.valueOf(valorCashBack));
            } else {
                pdvDaldanor.removeWorkCookieJson(this.crmTipo, TipoWorkCookie.CRM_VALOR_CASHBACK);
            }

            // An empty context leaves any earlier context cookie in place.
            if (!StringUtil.nullOrEmpty(this.crmConsultaClienteResposta.getContext())) {
                pdvDaldanor.addWorkCookieJson(this.crmTipo, TipoWorkCookie.CRM_CONTEXTO, this.crmConsultaClienteResposta.getContext());
            }

            List<String> emailsRetorno = this.crmConsultaClienteResposta.getEmails();

            if (!Utils.nullOrEmpty(emailsRetorno)) {
                // The emails are stored as a JSON array string; with no emails, the cookie is
                // removed.
                JsonArray emails = DaldanorGson.getGson().toJsonTree(emailsRetorno).getAsJsonArray();
                String emailsAsString = emails.toString();
                pdvDaldanor.addWorkCookieJson(this.crmTipo, TipoWorkCookie.CRM_CLIENTE_RETORNO_EMAILS, emailsAsString);
            } else {
                pdvDaldanor.removeWorkCookieJson(this.crmTipo, TipoWorkCookie.CRM_CLIENTE_RETORNO_EMAILS);
            }

            setaContextoCpfCliente(situacaoCadastrado, this.crmConsultaClienteResposta.getCpfCnpj());

            ativaClienteIdentificado(situacaoCadastrado, this.crmConsultaClienteResposta.getCpfCnpj());

            if (situacaoCadastrado == CrmTipoCadastro.CADASTRADO) {
                salvaInformacoesContexto(pdvLocal, resp, nome);
                resolveTabelaPreco(this.crmConsultaClienteResposta);
                clienteIndentifiacado = true;
                // The notification carries a non-null status, so the *_APOS handler does not reset
                // the static fields.
                this.controller.notificaEvento(TipoEventoWorkFlow.IDENTIFICA_CLIENTE_CRM_APOS, situacaoCadastrado);
            } else if (situacaoCadastrado == CrmTipoCadastro.CADASTRO_INCOMPLETO && !multiplosCrm) {
                boolean solicitaAtualizacaoCadastral = this.crmConsultaClienteResposta.isSolicitaAtualizacaoCadastral();

                // An intermediate or last CRM that asks for an update registers straight away with
                // the phone already known. A first or only CRM goes through the panel and dialogs
                // below.
                if (!isProcessadoPrimeiro() && solicitaAtualizacaoCadastral) {
                    processaAtualizacaoCadastral(cpfCnpj);
                } else {
                    if (this.temPainel(TipoStatusCliente.SYS_PAINEL_CLIENTE_CADASTRO_INCOMPLETO_CRM)) {
                        pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_CLIENTE_CADASTRO_INCOMPLETO_CRM);
                        this.controller.aguardaEntra();
                        pdvDaldanor.clearStatusCliente();
                    }

                    String msgConfirma = StringUtil.nvl(this.config.getPerguntaCadastroClienteIncompleto(),
                            "Deseja finalizar o cadastro para participar do nosso clube?");
                    String msgAlerta = StringUtil.nvl(this.config.getPerguntaCadastroClienteIncompleto(),
                            "Finalize o cadastro para participar do clube");

                    // With the registration panel, the form is used without asking. Otherwise the
                    // operator confirms when the CRM asks for an update, or sees an alert that
                    // always counts as declined.
                    boolean efetuaAtualizacao = this.temPainel(TipoStatusCliente.SYS_PAINEL_CADASTRO_CRM)
                            || (solicitaAtualizacaoCadastral ? this.controller.confirma(nome + "\n" + msgConfirma) : exibeAlertaAtualizaCadastro(nome + "\n" + msgAlerta));

                    if (efetuaAtualizacao && solicitaAtualizacaoCadastral) {
                        efetuaCadastroFormulario(cpfCnpj);
                    } else {
                        resolveTabelaPreco(this.crmConsultaClienteResposta);
                    }
                }
            } else if (situacaoCadastrado == CrmTipoCadastro.NAO_CADASTRADO) {
                this.processaClienteNaoCadastrado(cpfCnpj, nome);
            }
        } else {
            // em caso de erro exibe a mensagem retornada pela consulta
            if (this.config.isEnviaCpfComErroNaConsulta()) {
                // On an error response, the typed CPF still goes into context when configured to.
                pdvLocal.setCtxCpfCnpjCliente(cpfCnpj);
            }
            this.controller.msgErro(this.crmConsultaClienteResposta.getMensagemErro());
        }
    }

    /**
     * Copies name, RG, birth date and transaction id into PdvLocal context. The name keeps only
     * its first line, cut to 120 characters; it is written back into the response and converted
     * with Utils.isoToUtf8. Empty values leave the context untouched.
     */
    protected void salvaInformacoesContexto(PdvLocal pdvLocal, CrmConsultaClienteResposta resp, String nome) {
        if (!StringUtil.nullOrEmpty(nome)) {
            nome = nome.split("\n")[0];
            if (nome.toCharArray().length > 120) {
                nome = nome.substring(0, 120);
            }
            resp.setNome(nome);
            pdvLocal.setCtxNomeCliente(Utils.isoToUtf8(nome));
        }
        if (!StringUtil.nullOrEmpty(resp.getRg())) {
            String rg = resp.getRg();
            // For example, a 20-character RG keeps only its first 15.
            rg = rg.length() > 15 ? rg.substring(0, 15) : rg;
            pdvLocal.setCtxRgCliente(rg);
        }
        if (resp.getDataNascimento() != null) {
            pdvLocal.setCtxDataNascimentoCliente(resp.getDataNascimento());
        }

        insereCtxTransacaoId(pdvLocal, resp.getTransacaoId());
    }

    /**
     * Keeps a JSON object in ctxTransacaoId that maps each CRM type name to its transaction id, so
     * several CRMs share the field. An existing entry for this CRM is replaced. Empty ids are
     * ignored.
     */
    private void insereCtxTransacaoId(PdvLocal pdvLocal, String transacaoId) {
        if (StringUtil.nullOrEmpty(transacaoId))
            return;

        String ctxTransacaoId = pdvLocal.getCtxTransacaoId();
        JsonObject cookie;
        if(!StringUtil.nullOrEmpty(ctxTransacaoId))
            cookie = DaldanorGson.getGson().fromJson(ctxTransacaoId, JsonObject.class);
        else
            cookie = new JsonObject();

        cookie.addProperty(this.getCrmTipo().toString(), transacaoId);

        pdvLocal.setCtxTransacaoId(DaldanorGson.getGson().toJson(cookie));
    }

    /**
     * Reads this CRM's entry from that object. It returns null when the field is empty or has no
     * entry for this CRM.
     */
    private String retornaCtxTransacaoId(PdvLocal pdvLocal){
        String ctxTransacaoId = pdvLocal.getCtxTransacaoId();
        if(StringUtil.nullOrEmpty(ctxTransacaoId))
            return null;

        JsonObject cookie = DaldanorGson.getGson().fromJson(ctxTransacaoId, JsonObject.class);
        JsonElement transacaoId = cookie.get(this.getCrmTipo().toString());

        if(transacaoId != null)
            return transacaoId.getAsString();
        return null;
    }

    /**
     * Fills a new or given CrmCliente with the CPF, the PDV, operator and store codes as strings,
     * and this CRM type. A passed object is modified and returned. PdvLocal must have a PDV and an
     * active operator.
     */
    private CrmCliente preparaCrmCliente(String cpfCnpj, CrmCliente crmCliente) {
        PdvLocal pdvLocal = PdvDaldanor.get().getPdvLocal();

        if (crmCliente == null) {
            crmCliente = new CrmCliente();
        }
        crmCliente.setPdvId(pdvLocal.getPdvId());
        crmCliente.setCpf(cpfCnpj);
        crmCliente.setCodPdv(pdvLocal.getPdv().getCodigo() + "");
        crmCliente.setCodOperador(pdvLocal.getOperadorAtivo().getCodigo() + "");
        crmCliente.setNroLoja(pdvLocal.getPdv().getLoja().getCodigo() + "");
        crmCliente.setTipoCRM(this.crmTipo);
        return crmCliente;
    }

    /**
     * Marks the exclusive pack in this CRM's cookie, which the constructor of a later instance
     * restores, and enables it on the promotion service. An existing cookie is left as it is.
     */
    private void aplicaPackCrmExclusive() {
        String crmContexto = pdvDaldanor.getWorkCookieValorString(crmTipo, TipoWorkCookie.APLICA_PACK_CRM_EXCLUSIVO);
        if (crmContexto == null) {
            pdvDaldanor.addWorkCookieJson(crmTipo, TipoWorkCookie.APLICA_PACK_CRM_EXCLUSIVO, "true");
        }
        PromocaoService.getInstance().setAplicaPackCrm(true);
    }

    /**
     * Only the first or only CRM writes the CPF. It is kept for registered customers and, when
     * configured, for incomplete or unregistered ones. Otherwise the context CPF is cleared.
     */
    protected void setaContextoCpfCliente(CrmTipoCadastro situacao, String cpf) {
        if (!podeInserirInfoCtxPdvLocal())
            return;

        PdvLocal pdvLocal = pdvDaldanor.getPdvLocal();
        boolean deveSalvarCpf = false;
        if (situacao == CrmTipoCadastro.CADASTRADO) {
            deveSalvarCpf = true;
        } else if (situacao == CrmTipoCadastro.CADASTRO_INCOMPLETO && this.config.isEnviaCpfClienteIncompleto()) {
            deveSalvarCpf = true;
        } else if (situacao == CrmTipoCadastro.NAO_CADASTRADO && this.config.isEnviaCpfClienteNaoCadastrado()) {
            deveSalvarCpf = true;
        }

        if (deveSalvarCpf) {
            pdvLocal.setCtxCpfCnpjCliente(cpf);
        } else {
            pdvLocal.setCtxCpfCnpjCliente(null);
        }
    }

    /**
     * Label placed before cashback amounts; "Saldo: " when none is configured.
     */
    private String getMensagemCashback() {
        return StringUtil.nullOrEmpty(this.config.getMsgSaldoCashback()) ? "Saldo: " : this.config.getMsgSaldoCashback();
    }

    /**
     * Handles an unregistered customer. With several CRMs, only the last one to process shows the
     * title, and only if no CRM identified the customer. With one CRM, an intermediate or last
     * instance may register automatically. A first or only instance offers the form, or shows the
     * not-registered panel until ENTRA, or shows a plain dialog.
     */
    private void processaClienteNaoCadastrado(String cpfCnpj, String tituloNaoCadastrado) {
        Boolean isMultiploCrm = PdvDaldanor.get().getWorkFlowController().getListaWorkFlowCRMService().size() > 1;
        boolean isUltimoCRMProcessado = PdvDaldanor.get().getWorkFlowController().isUltimoCrmProcessado(this);
        String msg = this.config.getPerguntaClienteNaoCadastrado();
        if (StringUtil.nullOrEmpty(msg)) {
            msg = "Deseja efetuar seu cadastro no clube?";
        }
        if (isMultiploCrm) {
            if (!clienteIndentifiacado && isUltimoCRMProcessado) {
                controller.mensagemDialogo(tituloNaoCadastrado);
            }
        } else if (!isProcessadoPrimeiro()) {
            if (this.config.isUtilizaFormularioCadastro() && controller.confirma("Deseja cadastrar o cliente de forma automática no " + this.crmTipo.getDescricao() + "?\n" + msg)) {
                processaAtualizacaoCadastral(cpfCnpj);
            }
        } else if (this.config.isUtilizaFormularioCadastro()) {
            boolean efetuaCadastro = this.temPainel(TipoStatusCliente.SYS_PAINEL_CADASTRO_CRM)
                    || controller.confirma(tituloNaoCadastrado + "\n" + msg);
            if (efetuaCadastro) {
                efetuaCadastroFormulario(cpfCnpj);
            }
        } else if (this.temPainel(TipoStatusCliente.SYS_PAINEL_CLIENTE_NAO_CADASTRADO_CRM)) {
            pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_CLIENTE_NAO_CADASTRADO_CRM);
            controller.aguardaEntra();
            pdvDaldanor.clearStatusCliente();
        } else {
            controller.mensagemDialogo(tituloNaoCadastrado);
        }
    }

    /**
     * A positive code from the CRM is looked up by key, and an unknown code sets id 0. A code of
     * zero or less uses the configured table id instead. For example, code 7 with no table found
     * sets 0.
     */
    protected void resolveTabelaPreco(CrmConsultaClienteResposta resp) {
        int tabelaPrecoId = 0;
        int cdg = resp.getTabelaPrecoCodigo();
        if (cdg > 0) {
            TabelaPreco tp = this.tabelaPrecoDao.findKey(cdg);
            if (tp != null) {
                tabelaPrecoId = tp.getId().intValue();
            }
        } else {
            tabelaPrecoId = this.config.getTabelaPrecoId();
        }
        setCtxTabelaPreco(tabelaPrecoId);
    }

    /**
     * Only the first or only CRM sets it. It also turns on best-price mode, both in the cart
     * controller and in a work cookie.
     */
    private void setCtxTabelaPreco(int tabelaPrecoId) {
        if (!podeInserirInfoCtxPdvLocal())
            return;

        BaseController.getCarrinhoController().setAplicaMelhorValorTabelaPreco(true);
        pdvDaldanor.addWorkCookieJson(TipoWorkCookie.APLICA_MELHOR_TABELA_PRECO, "true");
        pdvDaldanor.getPdvLocal().setCtxTabelaPrecoId(tabelaPrecoId);
    }

    /**
     * For an intermediate or last CRM with fields to update, it sends the shared customer's phone
     * as celular when known, otherwise only confirms, and returns. A first or only CRM goes
     * through each question field: yes confirms the registration, and no asks for a new value and
     * sends an update. A non-empty reply is shown and moves on to the next field; an empty reply
     * leads to the retry question.
     */
    private void efetuaAtualizacaoCadastro(CrmCliente consulta, CrmConsultaClienteResposta resp) {

        if (!isProcessadoPrimeiro() && !Utils.nullOrEmpty(resp.getConfigCrmCampoCadastroAtualiza())) {
            CrmConsultaClienteResposta clienteResposta = this.controller.getcliente();
            if (clienteResposta != null && !StringUtil.nullOrEmpty(clienteResposta.getTelefone())) {
                consulta.setCelular(clienteResposta.getTelefone());
                this.crm.atualizaCliente(consulta, resp.getConfigCrmCampoCadastroAtualiza());
            } else {
                this.crm.confirmaCrm(consulta);
            }
            return;
        }


        for (ConfigCrmCampoCadastroAtualiza campo : resp.getConfigCrmCampoCadastroAtualiza()) {
            do {
                String retornoConfirma = null;
                if (campo.isPergunta()) {
                    DaldanorTefService tefService = DaldanorTefService.getInstance();
                    boolean cadastroCorreto = false;
                    // When the pinpad is configured but not in use, cadastroCorreto stays false
                    // and the new value is requested.
                    if (this.config.isUtilizaPinPad()) {
                        if (tefService.utilizaPinpad()) {
                            String msgEntraAnula = "Sim - [ENTRA]\nNao - [ANULA]";
                            // The text is wrapped to 16 characters per line for the pinpad,
                            // followed by the ENTRA/ANULA hint.
                            cadastroCorreto = tefService.solicitaConfirmacaoPinpad(StringUtil.quebraStringEmLinhas(campo.getTexto(), 16) + msgEntraAnula);
                        }
                    } else {
                        cadastroCorreto = this.controller.confirma(campo.getTexto());
                    }

                    if (cadastroCorreto) {
                        retornoConfirma = this.crm.confirmaCrm(consulta);
                    } else {
                        EntradaDado.Dado dado = this.controller.solicitaDado("Informe " + campo.getNome(), TipoDado.fromName(campo.getTipoDado()),
                                Arrays.asList(DispositivoEntrada.TECLADO, tefService.utilizaPinpad() ? DispositivoEntrada.PIN_PAD : null));
                        // The typed value replaces the field's text, and the update then sends it
                        // with the other fields.
                        campo.setTexto(dado.asString());
                        retornoConfirma = this.crm.atualizaCliente(consulta, resp.getConfigCrmCampoCadastroAtualiza());
                    }
                }
                if (!StringUtil.nullOrEmpty(retornoConfirma)) {
                    this.controller.mensagem(retornoConfirma);
                    break;
                }
            } while (!naoExibeMensagemOffline && this.controller.confirma("Falha na comunicação com o programa de fidelidade\nTentar novamente?"));
        }
    }

    /**
     * Without the registration panel, the fields are asked one by one and registered at once. With
     * it, the CPF goes on screen, the panel opens, and the method waits in aguardaEntra.
     * cadastraCliente and cancelaCadastroCliente both end by sending an empty ENTRA entry.
     */
    private void efetuaCadastroFormulario(String cpfCnpj) {
        boolean possuiPainel = this.temPainel(TipoStatusCliente.SYS_PAINEL_CADASTRO_CRM);
        BaseIO.getInstance().limpaDados();

        if (!possuiPainel) {
            CrmCliente cadastro = this.preencheCrmCliente();
            cadastro.setCpf(cpfCnpj);
            this.doCadastraCliente(cadastro);
        } else {
            this.tela.setTexto(ComponenteSistema.CPF_CNPJ_CLIENTE, cpfCnpj);
            pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_CADASTRO_CRM);
            this.tela.fechaMensagemProcessando();
            this.controller.aguardaEntra();
        }
    }

    /**
     * Asks each configured field on its comma-separated input devices and builds a JSON object
     * keyed by field name. Gson then converts it to CrmCliente, so a field is kept only when its
     * name matches a CrmCliente field.
     */
    private CrmCliente preencheCrmCliente() {
        JsonObject crmCliente = new JsonObject();

        for (ConfigCrmCampoCadastroAtualiza campo : this.config.getCadastro()) {
            TipoDado tipo = TipoDado.fromName(campo.getTipoDado());
            List<DispositivoEntrada> dispos = new ArrayList<>();
            String[] entradas = campo.getTiposEntrada().split(",");
            for (int i = 0; i < entradas.length; i++) {
                dispos.add(DispositivoEntrada.fromName(entradas[i]));
            }
            EntradaDado.Dado dado = this.controller.solicitaDado(campo.getTexto(), tipo, dispos);
            crmCliente.addProperty(campo.getNome(), dado.valor.toString());
        }
        return DaldanorGson.getGson().fromJson(crmCliente, CrmCliente.class);
    }

    /**
     * Registers through the service, always with the shared cpfInformadoCRM, which replaces the
     * CPF set by the caller. On success, the customer is marked identified and the configured
     * price table, if found, is applied. An error message asks whether to retry, and a yes
     * collects the form again. A null response is a communication failure, offered for retry.
     */
    private void doCadastraCliente(CrmCliente cadastro) {

        if(pdvDaldanor.isSelfCheckout() || (pdvDaldanor.getPdv().isMobile() && !pdvDaldanor.isPdvTouch())) {
            this.tela.mostraMensagemProcessando("Efetuando o cadastro no programa de fidelidade");
        }

        this.controller.display("Efetuando o cadastro no programa de fidelidade");

        boolean solicitaRecadastro = false;
        try {
            do {
                PdvLocal pdvLocal = pdvDaldanor.getPdvLocal();
                cadastro = preparaCrmCliente(cpfInformadoCRM, cadastro);
                if (solicitaRecadastro) {
                    cadastro = preparaCrmCliente(cpfInformadoCRM, preencheCrmCliente());
                    solicitaRecadastro = false;
                }
                CrmConsultaClienteResposta resp = this.crm.cadastraCliente(cadastro);
                if (resp != null) {
                    if (StringUtil.nullOrEmpty(resp.getMensagemErro())) {
                        TabelaPreco preco = this.tabelaPrecoDao.findKey(this.config.getTabelaPrecoId());
                        // Identification uses the CPF from the earlier lookup response held in
                        // crmConsultaClienteResposta, not the one just registered.
                        ativaClienteIdentificado(CrmTipoCadastro.CADASTRADO, crmConsultaClienteResposta.getCpfCnpj());
                        if (preco != null) {
                            pdvLocal.setCtxTabelaPrecoId(preco.getId().intValue());
                        }
                        return;
                    } else {
                        solicitaRecadastro = this.controller.confirma(resp.getMensagemErro() + "\nTentar novamente?");
                        if (!solicitaRecadastro) {
                            return;
                        }
                    }
                } else {
                    DaldanorLogger.error("CRM: Falha na comunicação com o programa de fidelidade -> " + this.crmTipo.getDescricao());
                }
            } while (solicitaRecadastro || !this.naoExibeMensagemOffline && this.controller.confirma("Falha na comunicação com o programa de fidelidade " + this.crmTipo.getDescricao() + "\nTentar novamente?"));
        } finally {
            this.tela.fechaMensagemProcessando();
        }
    }

    private void setTempoEspera() {
        // Starts a background job that wakes every 2 seconds. It stops once a customer is
        // identified and a sale is active, or when Jobs reports termination. An interrupted sleep
        // just goes on to the next check.
        Jobs.run(
                () -> {
                    pdvDaldanor.getEntradaDado().iniciaTempoUltimaEntrada();
                    PdvLocal pdvLocal = pdvDaldanor.getPdvLocal();
                    while (!Jobs.isTerminated()) {
                        try {
                            Thread.sleep(2000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (clienteIndentifiacado && pdvLocal.getVendaAtiva() != null) {
                            return;
                        }

                        // Seconds since the last input. For example, 31 seconds is above 30, so
                        // the context is cleared and saved.
                        int decorrido = (int) ((System.currentTimeMillis() - pdvDaldanor.getEntradaDado().getTempoUltimaEntrada()) / 1000);

                        if (decorrido > 30) {
                            pdvLocal.limpaContexto();
                            Dao.getDaoMov(PdvLocalDao.class).update(pdvLocal);
                            return;
                        }
                    }
                });
    }

    private boolean temPainel(TipoStatusCliente status) {
        return this.tela.getStatusPaineisCriados().contains(status.getDescricao());
    }

    @Override
    public String getAlias() {
        return "daldanor_crm";
    }

    /**
     * Shows the alert and returns false, so the caller treats it as declined.
     */
    private boolean exibeAlertaAtualizaCadastro(String msg) {
        this.controller.alertaDialogo(msg);
        return false;
    }

    public CrmTipo getCrmTipo() {
        return crmTipo;
    }

    public CrmTipoOrdemProcessamento getCrmTipoOrdemProcessamento() {
        return crmTipoOrdemProcessamento;
    }

    /**
     * Changes what isProcessadoPrimeiro answers from then on, and with it the prompts and context
     * writes.
     */
    public void setCrmTipoOrdemProcessamento(CrmTipoOrdemProcessamento crmTipoOrdemProcessamento) {
        this.crmTipoOrdemProcessamento = crmTipoOrdemProcessamento;
    }

    private void logDebuggerCrm(String log) {
        DaldanorLogger.logDebugger(TagPdv.CRM, this.crmTipo.getDescricao() + " -> " + log);
    }

    private boolean podeInserirInfoCtxPdvLocal() {
        return isProcessadoPrimeiro();
    }

    /**
     * True for the UNICO and PRIMEIRO positions; the INTERMEDIO default is false.
     */
    private boolean isProcessadoPrimeiro() {
        return Utils.in(this.crmTipoOrdemProcessamento,
                CrmTipoOrdemProcessamento.UNICO_NO_PROCESSAMENTO,
                CrmTipoOrdemProcessamento.PRIMEIRO_NO_PROCESSAMENTO);
    }

    /**
     * Merges this CRM's lookup into the customer the controller holds. Blank text fields and the
     * birth date are filled, and cashback balances are added; for example, 10.00 held plus 5.00
     * gives 15.00. The status only moves up, and emails are merged without duplicates. With no
     * held customer, this response becomes it; with no response, nothing changes.
     */
    private void atualizaClienteCrm(CrmConsultaClienteResposta historicoConsultaCliente) {
        if (historicoConsultaCliente == null) {
            this.controller.setCrmCliente(this.crmConsultaClienteResposta);
            return;
        }

        if (this.crmConsultaClienteResposta == null) {
            return;
        }

        // Atualiza nome do cliente caso esteja vazio
        if (StringUtil.nullOrEmpty(historicoConsultaCliente.getNome()) && !StringUtil.nullOrEmpty(this.crmConsultaClienteResposta.getNome())) {
            historicoConsultaCliente.setNome(this.crmConsultaClienteResposta.getNome());
        }

        // Atualiza RG do cliente caso esteja vazio
        if (StringUtil.nullOrEmpty(historicoConsultaCliente.getRg()) && !StringUtil.nullOrEmpty(this.crmConsultaClienteResposta.getRg())) {
            historicoConsultaCliente.setRg(this.crmConsultaClienteResposta.getRg());
        }

        // Atualiza data de nascimento do cliente caso esteja  nula
        if (historicoConsultaCliente.getDataNascimento() == null && this.crmConsultaClienteResposta.getDataNascimento() != null) {
            historicoConsultaCliente.setDataNascimento(this.crmConsultaClienteResposta.getDataNascimento());
        }

        // Atualiza e/ou soma o cashBack do cliente
        if (this.crmConsultaClienteResposta.getValorCashBack() != null) {
            if (historicoConsultaCliente.getValorCashBack() == null)
                historicoConsultaCliente.setValorCashBack(this.crmConsultaClienteResposta.getValorCashBack());
            else
                historicoConsultaCliente.setValorCashBack(historicoConsultaCliente.getValorCashBack() + this.crmConsultaClienteResposta.getValorCashBack());
        }

        // Atualiza dados do endereço caso esteja vazio
        if (StringUtil.nullOrEmpty(historicoConsultaCliente.getLogradouro()) && !StringUtil.nullOrEmpty(this.crmConsultaClienteResposta.getLogradouro())) {
            historicoConsultaCliente.setLogradouro(this.crmConsultaClienteResposta.getLogradouro());
        }

        if (StringUtil.nullOrEmpty(historicoConsultaCliente.getNumero()) && !StringUtil.nullOrEmpty(this.crmConsultaClienteResposta.getNumero())) {
            historicoConsultaCliente.setNumero(this.crmConsultaClienteResposta.getNumero());
        }

        if (StringUtil.nullOrEmpty(historicoConsultaCliente.getBairro()) && !StringUtil.nullOrEmpty(this.crmConsultaClienteResposta.getBairro())) {
            historicoConsultaCliente.setBairro(this.crmConsultaClienteResposta.getBairro());
        }

        if (StringUtil.nullOrEmpty(historicoConsultaCliente.getMunicipio()) && !StringUtil.nullOrEmpty(this.crmConsultaClienteResposta.getMunicipio())) {
            historicoConsultaCliente.setMunicipio(this.crmConsultaClienteResposta.getMunicipio());
        }

        // Atualiza numero do telefone do cliente caso esteja vazio
        if (StringUtil.nullOrEmpty(historicoConsultaCliente.getTelefone()) && !StringUtil.nullOrEmpty(this.crmConsultaClienteResposta.getTelefone())) {
            historicoConsultaCliente.setTelefone(this.crmConsultaClienteResposta.getTelefone());
        }

        // Atualiza o status de cadastro do cliente
        if (historicoConsultaCliente.getCadastrado().equals(CrmTipoCadastro.NAO_CADASTRADO)
                && Utils.in(this.crmConsultaClienteResposta.getCadastrado(),
                CrmTipoCadastro.CADASTRADO,
                CrmTipoCadastro.CADASTRO_INCOMPLETO)) {
            historicoConsultaCliente.setCadastrado(this.crmConsultaClienteResposta.getCadastrado());
        } else if (historicoConsultaCliente.getCadastrado().equals(CrmTipoCadastro.CADASTRO_INCOMPLETO)
                && this.crmConsultaClienteResposta.getCadastrado().equals(CrmTipoCadastro.CADASTRADO)) {
            historicoConsultaCliente.setCadastrado(this.crmConsultaClienteResposta.getCadastrado());
        }

        // Atualiza da lista de e-mails do cliente
        if (!Utils.nullOrEmpty(historicoConsultaCliente.getEmails()) && !Utils.nullOrEmpty(this.crmConsultaClienteResposta.getEmails())) {
            List<String> emails = mergeEmailLists(historicoConsultaCliente.getEmails(), this.crmConsultaClienteResposta.getEmails());
            historicoConsultaCliente.setEmails(emails);
        } else if (Utils.nullOrEmpty(historicoConsultaCliente.getEmails()) && !Utils.nullOrEmpty(this.crmConsultaClienteResposta.getEmails())) {
            historicoConsultaCliente.setEmails(this.crmConsultaClienteResposta.getEmails());
        }

        if (!historicoConsultaCliente.isClienteColaborador() && this.crmConsultaClienteResposta.isClienteColaborador()) {
            historicoConsultaCliente.setClienteColaborador(this.crmConsultaClienteResposta.isClienteColaborador());
        }
    }

    /**
     * Union through a HashSet, so the order of the emails is not kept.
     */
    private List<String> mergeEmailLists(List<String> emailActs, List<String> emailOld) {
        Set<String> emailSet = new HashSet<>(emailActs);
        emailSet.addAll(emailOld);
        return new ArrayList<>(emailSet);
    }

    /**
     * The first or only CRM replaces the controller's customer; later CRMs merge into it.
     */
    private void armazenaInformacaoCrmCliente() {
        if (isProcessadoPrimeiro()) {
            this.controller.setCrmCliente(this.crmConsultaClienteResposta);
        } else {
            atualizaClienteCrm(this.controller.getcliente());
        }
    }

    /**
     * Builds a registration with the CPF and, when known, the controller's phone as celular, then
     * registers it. doCadastraCliente replaces this CPF with the shared one.
     */
    private void processaAtualizacaoCadastral(String cpfCnpj) {
        CrmCliente cadastro = new CrmCliente();
        cadastro.setCpf(cpfCnpj);

        CrmConsultaClienteResposta clienteResposta = controller.getcliente();

        if (clienteResposta != null && !StringUtil.nullOrEmpty(clienteResposta.getTelefone()))
            cadastro.setCelular(clienteResposta.getTelefone());

        this.doCadastraCliente(cadastro);
    }
}
