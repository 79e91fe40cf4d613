/*
 * Runs the cart of a point-of-sale terminal from the first item to the closed sale. A sale (Venda)
 * is opened lazily when the first item is registered. Items, discounts, surcharges and payments
 * (finalizadoras) are then validated and written through the DAOs. encerraVenda emits a SAT or
 * NFC-e document, confirms card payments and sends the sale to the server. Most `oper...` entry
 * points follow one pattern: ask the operator, obtain a Liberacao authorisation, apply the change
 * through a helper that returns a MsgErro, and retry while that error can be lifted by a further
 * authorisation. The current sale lives in vendaAtual, in the persisted pdvLocal record and in the
 * PDV status flags, and limpaCamposVendaAtual resets all three. initialize loads the DAOs and the
 * cached settings the other methods read, so it has to run first.
 */
package daldanor.controller;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.CrmUtil;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.FileUtil;
import daldanor.common.utils.FormattersUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.TiposUtl;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;
import daldanor.cupompromocional.CupomPromocionalService;
import daldanor.daos.CategoriaMercadoriaDao;
import daldanor.daos.ClienteDao;
import daldanor.daos.ConfigServicoDao;
import daldanor.daos.CredenciadoraTEFDao;
import daldanor.daos.FinalizadoraValorDocDao;
import daldanor.daos.LiberacaoDao;
import daldanor.daos.MercadoriaComposicaoPrecoDao;
import daldanor.daos.MercadoriaDao;
import daldanor.daos.PdvLocalDao;
import daldanor.daos.SetorImpressaoDao;
import daldanor.daos.TabelaPrecoDao;
import daldanor.daos.VendaDao;
import daldanor.daos.VendaItemCompValorDao;
import daldanor.daos.VendaItemDao;
import daldanor.daos.VendaItemElementoDao;
import daldanor.daos.VendaPedidoDao;
import daldanor.daos.VendaSATNFCeDao;
import daldanor.dispositivos.DaldanorLeitor;
import daldanor.entidades.CategoriaMercadoria;
import daldanor.entidades.Cliente;
import daldanor.entidades.CodigoGS1;
import daldanor.entidades.Configs;
import daldanor.entidades.CredenciadoraTEF;
import daldanor.entidades.CsosnIcms;
import daldanor.entidades.CstIcms;
import daldanor.entidades.CupomPromocional;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Elemento;
import daldanor.entidades.ElementoTipo;
import daldanor.entidades.EtiquetaTipo;
import daldanor.entidades.Finalizacao;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.Liberacao;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.Loja;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.MercadoriaComposicao;
import daldanor.entidades.MercadoriaComposicaoPreco;
import daldanor.entidades.MercadoriaPreco;
import daldanor.entidades.MercadoriaTribIcms;
import daldanor.entidades.Operacao;
import daldanor.entidades.OutrasOperacoes;
import daldanor.entidades.OutrasOperacoesTipo;
import daldanor.entidades.PdvBloqueioTipo;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvOpcoesFinalizacaoVenda;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.Pedido;
import daldanor.entidades.PedidoItem;
import daldanor.entidades.PedidoSituacao;
import daldanor.entidades.SetorImpressao;
import daldanor.entidades.TabelaPreco;
import daldanor.entidades.Tecla;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.TipoControlePesoSelf;
import daldanor.entidades.TipoDado;
import daldanor.entidades.TipoMercadoria;
import daldanor.entidades.TipoSolicitacaoRG;
import daldanor.entidades.Usuario;
import daldanor.entidades.UsuarioGrupo;
import daldanor.entidades.UsuarioTipo;
import daldanor.entidades.Vasilhame;
import daldanor.entidades.VasilhameItem;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemCompValor;
import daldanor.entidades.VendaItemElemento;
import daldanor.entidades.VendaPedido;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.entidades.servicos.ConfigCancela;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoPedido;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.EstacionamentoRequest;
import daldanor.integracao.EstacionamentoResponse;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmTipo;
import daldanor.integracao.cupomverde.entidade.CupomVerdeResponse;
import daldanor.integracao.cupomverde.service.CupomVerdeService;
import daldanor.integracao.voltesempre.VolteSempreService;
import daldanor.pdv.DaldanorXmlManager;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.Initializable;
import daldanor.pdv.Mensagem;
import daldanor.pdv.MsgErro;
import daldanor.pdv.impressao.Impressoes;
import daldanor.pdv.nf.DaldanorNF;
import daldanor.pdv.sat.DaldanorSat;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.pdv.workflow.WorkFlowSelfService;
import daldanor.pdv.workflow.WorkFlowSelfServiceBasico;
import daldanor.pdv.workflow.WorkFlowSelfServiceEsteira;
import daldanor.promocao.PromocaoMassivaService;
import daldanor.promocao.PromocaoService;
import daldanor.service.ConfigService;
import daldanor.service.ContraValeService;
import daldanor.service.CrmService;
import daldanor.service.EmailService;
import daldanor.service.EntregaDomicilioService;
import daldanor.service.SetorImpressaoService;
import daldanor.service.TributoItemService;
import daldanor.service.VendaService;
import daldanor.sincronizacao.DaldanorSincronizacao;
import daldanor.tef.DaldanorTefService;
import daldanor.tela.ComponenteSistema;
import daldanor.tela.Tela;
import daldanor.vasilhame.VasilhameService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import javax.xml.parsers.ParserConfigurationException;
import org.joda.time.LocalDateTime;
import org.xml.sax.SAXException;

/**
 * Controller que faz a interação entre a tela e os services dos itens do carrinho, finalizadora, etc
 * Controller responsavel por controlar as acoes nos itens da venda
 */
// Handles the sale cart: recovering sales, commissions, customer age checks, cash-drawer limits,
// self-service releases and blocking the terminal.
public class CarrinhoController extends BaseController implements Initializable {
    /**
     * Venda atual em curso
     */
    protected Venda vendaAtual;
    /**
     * Informações atuais processadas pelo pdv
     */
    private PdvLocal pdvLocal;
    // Daos
    /**
     * Persistencia da Venda
     */
    private VendaDao vendaDao;
    /**
     * Persistencia de VendaItem
     */
    private VendaItemDao vendaItemDao;
    /**
     * Persists pdvLocal. That record holds the active sale and the customer context, so it has to
     * be updated whenever either changes, or a restart would resume stale data.
     */
    private PdvLocalDao pdvLocalDao;
    /**
     * Dados da loja
     */
    private Loja loja;
    /**
     * Stores the per-sale fiscal records. Each sale gets one VendaSATNFCe row at opening, and its
     * situation is what encerraVenda and the cancellation path read to know whether a document was
     * already emitted.
     */
    private VendaSATNFCeDao vendaSATNFCeDao;
    /**
     * Used by solicitaClienteLoja to look up a store or agreement customer by card number,
     * CPF/CNPJ or dependent.
     */
    private ClienteDao clienteDao;
    /**
     * Item and sale promotions. They are reset in iniciaVenda and reapplied after every change
     * that alters quantities or prices.
     */
    private PromocaoService promocaoService;
    /**
     * Mass promotions. Like promocaoService, they are cleared and reapplied around quantity
     * changes, and applied per item only when no order is being loaded.
     */
    private PromocaoMassivaService promocaoMassivaService;
    /**
     * Performs fiscal emission and cancellation, sale-level discounts and surcharges, and sending
     * the sale to the server.
     */
    private VendaService vendaService;
    /**
     * Servico de vasilhame configurado
     */
    private VasilhameService vasilhameService;
    //Configuracoes de sistema
    // cache configs
    private double configValorMaximoItem;
    /**
     * Settings cached once in initialize. Both the item maximum and this sale maximum are capped
     * at valorMaximoCupomNfceSat, so a configured 15000 becomes 10000. A value of 0 disables the
     * check in validaVendaItem.
     */
    private double configValorMaximoCupom;
    /**
     * Minimum sale value checked by validaVenda before closing. Zero or less means there is no
     * minimum.
     */
    private double configValorMinimoCupom;
    /**
     * Maximum number of non-cancelled items per sale. insereItem only enforces it when it is above
     * 0, and initialize lowers it to 500 when a SAT device is present.
     */
    private int configNumeroMaximoDeItensNoCupom;
    private boolean configVendedorObrigatorio;
    private boolean configRevenderUltimoItem;
    /**
     * Decides what a plain ENTRA keystroke means: an item code (MERCADORIA) or an order/comanda
     * code (PEDIDO). initialize selects PEDIDO on payment terminals.
     */
    public enum EntradaPadrao {
        MERCADORIA, PEDIDO;
    }
    /**
     * Quantity typed before an item with the VEZES key. It multiplies composition children in
     * carregaItemComposicao, and it is reset to 1 after each registration or when ESC is pressed.
     */
    private double qtdeInformada = 1;
    /**
     * Number of scale-label digits and label type. Both are passed to every CodigoGS1 so that
     * scale labels decode the same way when registering, selecting and confirming items.
     */
    private int configQtdeDigitosBalanca;
    private int configGetiquetaTipoBalanca;
    /**
     * When false, registraItem refuses GS1 codes whose expiry date or consumption limit date is
     * before today.
     */
    private boolean configPermiteMercadoriaVencida;
    /**
     * Maximum weight for scale merchandise. Heavier items need a LIBERA_PROD_PES_FORA
     * authorisation in validaVendaItem.
     */
    private double configPesoMaximo;
    /**
     * When true, abreVenda asks for a store or agreement customer before each new sale.
     */
    private boolean configSolicitaClienteLoja;
    /**
     * When true, a box barcode is registered as the unit merchandise multiplied by the box
     * quantity (see registraItem).
     */
    private boolean configRegistraCaixaEmUnidade;
    /**
     * Sale value from which a customer CPF/CNPJ is mandatory. verificaValorIdentificaCliente
     * checks it, and 0 disables it.
     */
    private double configValorObrigaIdentificacao;
    /**
     * When true, cancelling a past sale also asks for its value, which must match the sale's net
     * value.
     */
    private boolean configSolicitaDadosCancCupom;
    /**
     * When true, operDescontoTotal refuses discounts typed as an amount and accepts only
     * percentages.
     */
    private boolean configProibeDescValorSubtotal;
    /**
     * When true, an order search that finds a single order still shows the selection list so the
     * operator confirms it.
     */
    private boolean configConfirmacaoPesquisaPedido;
    /**
     * Indica se o dialogo de escolha da finalizadora deve ser exibido
     */
    private boolean configExibeDialogoFinalizadora;
    /**
     * When true, age-restricted items ask for the customer's birth date and reject customers under
     * 18.
     */
    private boolean configSolicitaDataCliente;
    /**
     * Set by pacoteRegistroDadosItem when the input came from the BALANCA key. registraItem then
     * waits for a weight, and rejects merchandise that is not sold by weight.
     */
    private boolean teclaBalanca;
    /**
     * When true, closed and cancelled sales have their fiscal XML copied to a local folder by
     * armazenaXmlPdv.
     */
    private boolean configArmazenaXmlPdv;
    /**
     * When true, and a sale is active, orders already linked to it are left out of the order
     * search results.
     */
    private boolean configEscondePedidosUtilizados;
    /**
     * Merchandise actually placed on the item. It can differ from the scanned one when a box is
     * converted to its unit merchandise.
     */
    private Mercadoria mercadoriaAtual;
    /**
     * Composition parent. It is set only while carregaItemComposicao registers the children, so
     * each child records its parent and uses the composition price.
     */
    private Mercadoria mercadoriaComposicaoAtual;
    /**
     * Merchandise offered to the customer after an item is registered. registraMercadoriaSugerida
     * consumes it and clears it.
     */
    protected Mercadoria mercadoriaSugerida;
    /**
     * Code of the composition being expanded. While non-null, registraItem prices children from
     * the composition price table and skips the multiplication check.
     */
    private String mercadoriaCodigoComposicaoAtual;
    /**
     * Order or comanda whose items are being loaded. While set, items carry its auxiliary code and
     * seller, and per-item promotions and multiplication checks are skipped.
     */
    private Pedido pedido;
    private EntradaPadrao entradaPadrao;
    /**
     * Set by solicitaItem when the item was chosen by barcode. operCancelaItem then skips the
     * extra barcode confirmation.
     */
    private boolean itemSolicitadoPeloCodigoBarras;
    // Indica o registro de um item filho (vasilhame); nesse caso não bloqueia
    // o registro enquanto aguarda peso
    private boolean registrandoFilho;
    /**
     * True when an active parking-release service is configured for this PDV. It gates
     * solicitaLiberacaoEstacionamento.
     */
    private boolean temServicoEstacionamento;
    /**
     * True when a CUPOM_VERDE service configuration exists and is active. It gates every
     * CupomVerdeService call in this class.
     */
    private boolean temServicoCupomVerde;
    /**
     * Fiscal ceiling used for the cached maximums. validaVendaItem also compares against the
     * literal 10000, which no authorisation can lift.
     */
    private final double valorMaximoCupomNfceSat = 10000;
    /**
     * True only while trataTempoMaximoInatividade runs. It suppresses the delivery options after
     * cancellation and lets reimprimeViasCancTef print the TEF cancellation vouchers.
     */
    private boolean cancelamentoPorInatividade;
    /**
     * Result of the CPF lookup done when the sale opens. When true, processaCupomVerde sends the
     * receipt to cpfCupomVerde without asking the customer.
     */
    private boolean sempreVerde;
    private String cpfCupomVerde;
    /**
     * First PDV device of type SAT or NF. It selects the emission branch in encerraVenda; when
     * null, closing is refused.
     */
    private PdvDispositivo dispositivoFiscal;
    private TributoItemService tributoItemService;
    /**
     * True while the description search started from the VEZES flow runs, so items picked there
     * use qtdeInformada instead of 0.
     */
    private boolean multiplicandoItem;
    /**
     * When true, registraItem compares the sale's price table with table 1 and keeps table 1 if it
     * is cheaper. It is restored from a work cookie in initialize and reset with each sale.
     */
    private boolean aplicaMelhorValorTabelaPreco;

    /**
     * Base folder for the XML copies written by armazenaXmlPdv.
     */
    public static final String DIRPATH = FileUtil.getDirPath();

    protected CarrinhoController() {
    }

    @Override
    public void initialize() {
        opPermitidas = pdvDaldanor.getOperacoesPermitidas();
        pdvLocal = pdvDaldanor.getPdvLocal();
        vendaDao = Dao.getDaoMov(VendaDao.class);
        vendaSATNFCeDao = Dao.getDaoMov(VendaSATNFCeDao.class);
        vendaItemDao = Dao.getDaoMov(VendaItemDao.class);
        pdvLocalDao = Dao.getDaoMov(PdvLocalDao.class);
        clienteDao = Dao.getDao(ClienteDao.class);
        // Inactivity timeouts go to the input handler. When they expire it ends in
        // trataTempoMaximoInatividade.
        pdvDaldanor.getEntradaDado().setTempoInatividade(configService.asInt(Configs.GER_TEMPO_INATIVIDADE));
        pdvDaldanor.getEntradaDado().setTempoMaxInatividadeSelf(configService.asInt(Configs.SELF_TEMPO_MAXIMO_INATIVIDADE));
        configValorMaximoItem = configService.asDouble(Configs.GER_VALOR_MAXIMO_ITEM);
        // Caps the configured item maximum at the fiscal ceiling, for example 20000 becomes 10000.
        configValorMaximoItem = configValorMaximoItem > valorMaximoCupomNfceSat ? valorMaximoCupomNfceSat : configValorMaximoItem;
        configValorMaximoCupom = configService.asDouble(Configs.GER_VALOR_MAXIMO_CUPOM);
        configValorMaximoCupom = configValorMaximoCupom > valorMaximoCupomNfceSat ? valorMaximoCupomNfceSat : configValorMaximoCupom;
        configValorMinimoCupom = configService.asDouble(Configs.GER_VALOR_MINIMO_CUPOM);
        configPesoMaximo = configService.asDouble(Configs.BAL_PESO_MAXIMO);
        configVendedorObrigatorio = configService.asBoolean(Configs.GER_IDENTIFICA_VENDEDOR);
        configRevenderUltimoItem = configService.asBoolean(Configs.PER_REVENDER_ULTIMO_ITEM);
        configNumeroMaximoDeItensNoCupom = configService.asInt(Configs.GER_LIMITE_ITENS);
        // With a SAT device present, more than 500 items is lowered to 500. Limits of 500 or less
        // are kept.
        if (configNumeroMaximoDeItensNoCupom > 500 && pdvDaldanor.getSatDaldanor() != null) {
            configNumeroMaximoDeItensNoCupom = 500;
        }
        configQtdeDigitosBalanca = configService.asInt(Configs.BAL_NUMERO_DIGITOS);
        configGetiquetaTipoBalanca = configService.asInt(Configs.BAL_TIPO_ETIQUETA);
        configPermiteMercadoriaVencida = configService.asBoolean(Configs.PER_VENDA_MERC_VENCIDA);
        configSolicitaClienteLoja = configService.asBoolean(Configs.GER_SOLICITA_CLIENTE_LOJA);
        configRegistraCaixaEmUnidade = configService.asBoolean(Configs.GER_REGISTRA_CAIXA_EM_UNIDADE);
        configValorObrigaIdentificacao = configService.asDouble(Configs.NFP_VALOR_OBRIGA_IDENTIFICACAO);
        configSolicitaDadosCancCupom = configService.asBoolean(Configs.GER_SOLICITA_DADOS_CANC_CUPOM);
        configProibeDescValorSubtotal = configService.asBoolean(Configs.DES_PROIBE_DESC_VALOR_SUBTOTAL);
        configConfirmacaoPesquisaPedido = configService.asBoolean(Configs.GER_SOLICITA_CONFIRMACAO_PESQUISA_PEDIDO);
        // The dialog is shown when configured, or always on mobile non-touch terminals.
        configExibeDialogoFinalizadora = configService.asBoolean(Configs.GER_DIALOGO_FINALIZADORA) ||
                pdvDaldanor.getPdv().isMobile() && !pdvDaldanor.isPdvTouch();
        configSolicitaDataCliente = configService.asBoolean(Configs.GER_SOLICITA_DATA_MERCADORIA_MAIOR_IDADE);
        configArmazenaXmlPdv = configService.asBoolean(Configs.GER_ARMAZENA_XML_PDV);
        // A sale still active in the persisted pdvLocal becomes the current sale, so a restarted
        // terminal continues it.
        vendaAtual = pdvLocal.getVendaAtiva();
        promocaoService = PromocaoService.getInstance();
        promocaoMassivaService = PromocaoMassivaService.getInstance();
        vendaService = VendaService.getInstance();
        loja = pdvDaldanor.getPdv().getLoja();
        vasilhameService = VasilhameService.getInstance();

        if (pdvDaldanor.isTerminalPagamento()) {
            entradaPadrao = EntradaPadrao.PEDIDO;
        } else {
            entradaPadrao = EntradaPadrao.MERCADORIA;
        }
        temServicoEstacionamento = ConfigService.getInstance().buscaConfigServicoEstacionamento(pdvDaldanor.getPdv()) != null;

        ConfigServico servicoCupom = ConfigService.getInstance().buscaConfigServico(pdvDaldanor.getPdv(), TipoServico.CUPOM_VERDE);
        temServicoCupomVerde = servicoCupom != null && servicoCupom.isAtivo();
        if (temServicoCupomVerde) {
            CupomVerdeService.get(pdvDaldanor.getPdv());
        }
        ConfigServico servicoPedido = configService.buscaConfigServico(pdvDaldanor.getPdv(), TipoServico.INT_PEDIDO);
        if (servicoPedido != null && servicoPedido.isAtivo()) {
            configEscondePedidosUtilizados = ((ConfigServicoPedido) servicoPedido.getConfigs()).isEsconderComandasUtilizadas();
        }
        // forAndFind returns the first non-null mapping, so this picks the first device that is
        // SAT or NF and ignores the rest.
        dispositivoFiscal = Utils.forAndFind(pdvDaldanor.getPdv().getDispositivos(), disp -> {
            return !disp.getTipo().equals(PdvDispositivoTipo.SAT) && !disp.getTipo().equals(PdvDispositivoTipo.NF) ? null:disp;
        });

        tributoItemService = new TributoItemService(pdvDaldanor.getPdv());

        // The "best price table" choice survives in a work cookie. Without the cookie the field
        // keeps false.
        Boolean cookieAplicaMelhor = pdvDaldanor.getWorkCookieValorBoolean(TipoWorkCookie.APLICA_MELHOR_TABELA_PRECO);
        if (cookieAplicaMelhor != null) {
            aplicaMelhorValorTabelaPreco = cookieAplicaMelhor;
        }
        // A terminal that is still blocked shows the blocked panel straight away.
        if (pdvDaldanor.isPdvBloqueado()) {
            pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_PDV_BLOQUEADO);
        }
    }

    private boolean verificaPdv() {
        // Returns true, after an error message, when the till is not open. Callers read true as
        // "stop".
        if (!pdvDaldanor.contemStatus(PdvStatus.CAIXA_ABERTO)) {
            msgErro("Não é possível efetuar a venda ");
            return true;
        }
        return false;

    }

    /**
     * Asks for a Liberacao for the operation and attaches it to the item. Any earlier one of the
     * same operation is replaced, so the item keeps one per operation. Returns the authorising
     * user, or null when no authorisation was given.
     */
    private Usuario liberaItem(VendaItem item, Operacao operacao, String msg) {
        if (msg != null) {
            msgErro(msg);
        }
        Liberacao lib = solicitaLiberacao(operacao);
        if (lib == null) {
            return null;
        }
        lib.setReferenciaId(item.getId());
        if (item.getLiberacao(operacao) != null) {
            item.getLiberacoes().remove(item.getLiberacao(operacao));
        }
        item.getLiberacoes().add(lib);
        return lib.getLiberador();
    }

    private Usuario liberaItem(VendaItem item, Operacao operacao) {
        return liberaItem(item, operacao, null);
    }

    /**
     * Like liberaItem, but for the whole sale. The Liberacao is attached only when
     * adicionaLiberacao is true, and the Liberacao itself is returned so callers can read its
     * liberador and persist it later.
     */
    private Liberacao liberaVenda(Venda venda, Operacao operacao, boolean adicionaLiberacao, String textoHistorico) {
        Liberacao lib = solicitaLiberacao(operacao, textoHistorico);
        if (lib == null) {
            return null;
        }
        lib.setReferenciaId(venda.getId());
        if (adicionaLiberacao) {
            if (venda.getLiberacao(operacao) != null) {
                venda.getLiberacoes().remove(venda.getLiberacao(operacao));
            }
            venda.getLiberacoes().add(lib);
        }
        return lib;
    }

    private Liberacao liberaVenda(Venda venda, Operacao operacao) {
        return liberaVenda(venda, operacao, false, null);
    }

    /**
     * Same pattern for a payment line: one Liberacao per operation, tied to the payment id, and
     * the authoriser is returned.
     */
    private Usuario liberaFinalizadora(FinalizadoraValor fv, Operacao operacao) {
        Liberacao lib = solicitaLiberacao(operacao);
        if (lib == null) {
            return null;
        }
        lib.setReferenciaId(fv.getId());
        if (fv.getLiberacao(operacao) != null) {
            fv.getLiberacoes().remove(fv.getLiberacao(operacao));
        }
        fv.getLiberacoes().add(lib);
        return lib.getLiberador();
    }

    private Venda iniciaVenda(Usuario vendedor, String cpfCnpj, String cpfCnpjCliente, String nome, TabelaPreco tabelaPreco, PacoteDados18 dado18,
                              String transacoesId) {
        vendaAtual = Venda.newVenda();

        // Age data gathered before the sale existed (from registraItem) is copied so later
        // restricted items do not ask again.
        if (dado18 != null) {
            vendaAtual.setRgCliente(dado18.getRg());
            vendaAtual.setDataNascimentoCliente(dado18.getDataNascimento());
        }

        verificaPdv();
        vendaAtual.setSituacao(VendaSituacao.ABERTA);
        vendaAtual.setPdv(pdvDaldanor.getPdv());
        vendaAtual.setOperador(pdvDaldanor.getPdvLocal().getOperadorAtivo());
        vendaAtual.setDataHora(new Date());
        vendaAtual.setVendedor(vendedor);
        vendaAtual.setCpfCnpj(cpfCnpj);
        vendaAtual.setCpfCnpjCliente(cpfCnpjCliente);
        vendaAtual.setNome(nome);
        // CRM transaction ids arrive as a JSON object and go into dadosComplementar. Otherwise the
        // field is set to "" when empty, so later tag edits start from a non-null string.
        if (!StringUtil.nullOrEmpty(transacoesId)) {
            insereTransacoesIdNoVendaComplemento(transacoesId);
        } else if (StringUtil.nullOrEmpty(vendaAtual.getDadosComplementar())) {
            vendaAtual.setDadosComplementar("");
        }
        vendaAtual.setTabelaPreco(tabelaPreco);
        vendaAtual.setCoo(pdvDaldanor.getProximoCoo());
        vendaDao.insert(vendaAtual);
        pdvLocal.setVendaAtiva(vendaAtual);
        pdvDaldanor.adicionaStatus(PdvStatus.CUPOM_ABERTO);

        // The fiscal record starts with the sale's situation (ABERTA). encerraVenda and
        // cancelaVenda use its situation to tell whether a document was emitted.
        VendaSATNFCe vendaSATNFCe = new VendaSATNFCe();
        vendaSATNFCe.setVenda(vendaAtual);
        vendaSATNFCe.setSituacao(vendaAtual.getSituacao());
        vendaSATNFCeDao.insert(vendaSATNFCe);
        vendaAtual.getSatNFCe().add(vendaSATNFCe);
        pdvLocalDao.update(pdvLocal);
        pdvDaldanor.adicionaStatus(PdvStatus.REGISTRANDO_ITEM);
        promocaoService.iniciaVenda();
        promocaoMassivaService.iniciaVenda();
        return vendaAtual;
    }

    private void insereTransacoesIdNoVendaComplemento(String transacoesId) {
        // Each key of the JSON object that names a CrmTipo has its value stored under that type's
        // "transactionId" tag. Keys that are not CrmTipo names are skipped. For example,
        // {"A":"77"} stores 77 only if A is a CrmTipo.
        JsonObject cookie = DaldanorGson.getGson().fromJson(transacoesId, JsonObject.class);
        for (Map.Entry<String, JsonElement> entry : cookie.entrySet()) {
            CrmTipo crmTipo;
            try {
                crmTipo = CrmTipo.valueOf(entry.getKey());
            } catch (IllegalArgumentException e) {
                // ignora chaves que não correspondem a um CrmTipo
                continue;
            }
            vendaAtual.setDadosComplementar(CrmUtil.trataDadosComplementares(vendaAtual.getDadosComplementar(),
                    CrmUtil.geraTagCrmTipo(crmTipo, "transactionId"), entry.getValue().getAsString()));
        }
    }

    private void alteraVenda() {
        // Only open sales are persisted. The sale's liberations are written afterwards because
        // they reference its id.
        if (vendaAtual.getSituacao() != VendaSituacao.ABERTA) {
            msgErro("Não é possível alterar uma venda " + vendaAtual.getSituacao().toString());
            return;
        }

        vendaDao.update(vendaAtual);

        if (!vendaAtual.getLiberacoes().isEmpty()) {
            liberacaoDao.persiteLiberacoes(vendaAtual.getLiberacoes(), vendaAtual.getId(), vendaAtual.getPdv().getId().intValue());
        }
    }

    private void removeVenda(Venda venda) {
        // A null argument means the current sale. The active-sale pointer in pdvLocal is cleared
        // in memory either way, and callers persist pdvLocal later.
        Venda venda2 = venda == null ? vendaAtual : venda;
        if (venda2 != null) {
            vendaDao.delete(venda2);
        }
        pdvLocal.setVendaAtiva(null);
    }

    private void abreGaveta() {
        // Opens the drawer at most once, as soon as any payment line uses a payment method flagged
        // to open it. Cancelled lines are not excluded.
        if (pdvDaldanor.getGaveta() != null) {
            for (FinalizadoraValor item : vendaAtual.getFinalizadoras()) {
                if (item.getFinalizadora().isAbreGaveta()) {
                    pdvDaldanor.getGaveta().abre();
                    return;
                }
            }
        }
    }

    /**
     * Encerra a venda de acordo com o valor lançado, chamando diretamente o NFCe se o tipo não for SAT
     */
    public boolean encerraVenda(Object cfeEmitido) {
        // Closing requires a current sale. A null cfeEmitido means no fiscal document exists yet,
        // so the 24-hour check applies. A non-null one is a SAT/NFC-e result found earlier, whose
        // emission is finished here.
        if (vendaAtual == null) {
            throw new ApplicationException("Venda atual não definida.");
        }

        if (cfeEmitido == null && !valida24Horas()) {
            return false;
        }

        // Vouchers are marked used and the change on the last payment is adjusted before any
        // validation can abort, so those are already applied even when closing fails later.
        ContraValeService.getInstance().marcaContraValeUtilizado(vendaAtual);

        atualizaTrocoUltimaFinalizadora(vendaAtual);

        try {
            notificaEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_ANTES);

            String cpfCnpjCliente = pdvLocal.getCtxCpfCnpjCliente();
            String cpfCnpjNota = pdvLocal.getCtxCpfCnpj();

            // Setting 3 asks for the invoice CPF/CNPJ at closing; abreVenda handles setting 2 at
            // opening. The question is skipped when the context or the sale already has one.
            if( cpfCnpjNota == null && StringUtil.nullOrEmpty(vendaAtual.getCpfCnpj())) {

                // solicita o cliente na nota quando configurado
                boolean pedeClienteNota = configService.asInt(Configs.NFP_SOLICITAR_AUTO_CLIENTE) == 3;
                if (pedeClienteNota) {
                    cpfCnpjNota = solicitaCpfCnpjClienteNota(cpfCnpjCliente);
                    // A CNPJ with the store's own root is rejected and closing stops so another
                    // can be given.
                    if (! validaCnpjClienteNota(cpfCnpjNota)) {
                        msgErro("Deverá ser informado outro CNPJ.");
                        return false;
                    }

                    if(! StringUtil.nullOrEmpty(cpfCnpjNota)) {
                        vendaAtual.setCpfCnpj(cpfCnpjNota);
                    }
                }
            }

            mostraMsgProcessandoDisplay("Aguarde, encerrando o cupom...");

            // validaVenda needs an open till and an open sale with items, payments, nothing left
            // to pay and the minimum value reached.
            if (!validaVenda()) {
                return false;
            }

            vendaAtual.setPdv(pdvDaldanor.getPdv());
            vendaAtual.setOperador(pdvDaldanor.getPdvLocal().getOperadorAtivo());

            boolean retFiscal = true;

            tela.atualizaFinalizacao(vendaAtual);
            tela.atualizaItens(vendaAtual);

            abreGaveta();

            // Items and payments are renumbered 1..n, skipping cancelled ones, before emission so
            // the fiscal document has contiguous numbers.
            reincrementaNumItem(vendaAtual);

            // Taxes and seller commissions are recomputed for every item, because discounts and
            // promotions may have changed the net values.
            recalculaTributos();

            // se tem cartão sem credenciadora TEF, usa o tipo da finalizadora como credenciadora
            if (vendaAtual.temFinalizadoraCartao() && !vendaAtual.temCredenciadoraTEF()) {
                for (FinalizadoraValor finalizadora : vendaAtual.getFinalizadoras()) {
                    if (!finalizadora.isCancelado() && finalizadora.getFinalizadora().isUtilizaTEF() && finalizadora.isPago()) {
                        finalizadora.setCredenciadoraTEF(finalizadora.getFinalizadora().getTipo());
                    }
                }
            }

            if (dispositivoFiscal == null) {
                msgErro("Ambiente fiscal, não configurado");
                return false;
            }

            // Example: a sale with TEF started at 10:00 and closed at 10:02 keeps 10:00; closed at
            // 10:05, it takes the current time.
            Date dataAtual = LocalDateTime.now().toDate();
            // sem pagamentos em TEF, usa a data atual
            if (!vendaAtual.temPagtoTEF()) {
                vendaAtual.setDataHora(dataAtual);
            } else {
                // Se o intervalo for maior que 3 minutos, a data e ajustada para o horario do PDV.
                if (DateUtils.minutsInterval(vendaAtual.getDataHora(), dataAtual) > 3) {
                    vendaAtual.setDataHora(dataAtual);
                }
            }

            if (dispositivoFiscal.getTipo() == PdvDispositivoTipo.SAT) {
                DaldanorLogger.info("Emissão cupom por sat");
                boolean emitirCupom = true;
                // A record already FECHADA while the sale is still ABERTA means the SAT was
                // emitted earlier, so the sale takes that situation. emitirCupom ends up
                // reflecting the last record in the list.
                for (VendaSATNFCe sat : vendaAtual.getSatNFCe()) {
                    if (sat.getSituacao().equivalente(VendaSituacao.FECHADA) && vendaAtual.getSituacao().equivalente(VendaSituacao.ABERTA)) {
                        vendaAtual.setSituacao(sat.getSituacao());
                    }
                    emitirCupom = !sat.getSituacao().equivalente(VendaSituacao.FECHADA);
                }
                if (emitirCupom) {
                    mostraMsgProcessandoDisplay("Aguarde a emissão do S@T...");

                    if( vendaAtual.temFinalizadoraCartao()) {
                        for (FinalizadoraValor valor : vendaAtual.getFinalizadoras()) {
                            // garante o código SAT da credenciadora: da tabela de credenciadoras ou, se não houver, 999
                            if (FinalizadoraTipo.isTipoTEF(valor.getFinalizadora().getTipo())) {
                                String cnpjCred = valor.getDocumentoString(FinalizadoraDocTipo.TEF_CNPJ_CREDENCIADORA_NFCE);
                                FinalizadoraValorDoc codSatCred = valor.getFinalizadoraDocValor(FinalizadoraDocTipo.TEF_COD_CREDENCIADORA_SAT);

                                // Looks up the acquirer by the CNPJ stored on the payment.
                                // literalSql doubles quotes in the value so it fits the quoted SQL
                                // literal.
                                CredenciadoraTEF cred = Dao.getDao(CredenciadoraTEFDao.class).firstResult("cnpj = '" + literalSql(cnpjCred) + "'");

                                // A missing CNPJ or a missing SAT-code document creates a new
                                // document. An existing one with an empty value is filled in place
                                // instead.
                                if( StringUtil.nullOrEmpty(cnpjCred) || codSatCred == null) {
                                    codSatCred = new FinalizadoraValorDoc();
                                    codSatCred.setFinalizadoraValor(valor);
                                    codSatCred.setDocTipo(FinalizadoraDocTipo.TEF_COD_CREDENCIADORA_SAT);
                                    codSatCred.setValor(cred != null && ! StringUtil.nullOrEmpty(cred.getCodigoSat()) ? cred.getCodigoSat() : "999");
                                    valor.getDocumentos().add(codSatCred);
                                    Dao.getDaoMov(FinalizadoraValorDocDao.class).insert(codSatCred);
                                } else if (StringUtil.nullOrEmpty(codSatCred.getValor())) {
                                    codSatCred.setValor(cred != null && ! StringUtil.nullOrEmpty(cred.getCodigoSat()) ? cred.getCodigoSat() : "999");
                                    Dao.getDaoMov(FinalizadoraValorDocDao.class).update(codSatCred);
                                }
                            }
                        }
                    }
                    // no self checkout com painel de bloqueio, a falha fiscal cancela a compra e bloqueia o pdv
                    try {
                        // In the SAT branch the earlier result, if any, is a RetornoSAT. Errors
                        // outside self-checkout are rethrown to the caller.
                        retFiscal = vendaService.emitirSAT(vendaAtual, (DaldanorSat.RetornoSAT) cfeEmitido);
                    } catch (Exception e) {
                        boolean temPainel = Tela.get().temPainelStatusCliente(TipoStatusCliente.SYS_PAINEL_PDV_BLOQUEADO.getDescricao());
                        if (pdvDaldanor.isSelfCheckout() && temPainel) {
                            DaldanorLogger.error(e);
                            msgErro("Ocorreu uma falha interna."
                                    + "\nSeu pagamento foi estornado e a compra foi cancelada."
                                    + " Desculpe o transtorno!");
                            bloqueiaPdvSelf("Venda cancelada por erro/rejeição fiscal, consultar logs para mais detalhes");
                            return false;
                        } else {
                            throw e;
                        }
                    }
                } else {
                    // Nothing to emit: success depends on an emission time having been recorded on
                    // the sale.
                    retFiscal = vendaAtual.getDataHoraEmissaoCFe() != null;
                }
            } else {
                DaldanorLogger.info("Emissão cupom por NFCe");
                boolean emitirCupom = true;
                VendaSATNFCe vendaSATNFCe = null;
                // The last fiscal record decides whether to emit, and it is the one that gets the
                // NFC-e number.
                for (VendaSATNFCe nf : vendaAtual.getSatNFCe()) {
                    emitirCupom = !nf.getSituacao().equivalente(VendaSituacao.FECHADA);
                    vendaSATNFCe = nf;
                }
                if (emitirCupom) {
                    mostraMsgProcessandoDisplay("Aguarde a emissão da NFC-e...");

                    // The number is taken from the PDV counter plus one when the record has none
                    // or the counter is ahead. For example, counter 41 gives 42.
                    if (vendaSATNFCe.getnNf() == 0 || pdvDaldanor.getNumeroNF() > vendaAtual.getnNF()) {
                        DaldanorLogger.logDebugger(TagPdv.NF, "Capturando Numéro NF = " + pdvDaldanor.getNumeroNF());
                        vendaSATNFCe.setnNf(pdvDaldanor.getNumeroNF() + 1);
                    }

                    // An NFC-e with card payments needs an identified acquirer. Otherwise closing
                    // stops with the network and brand codes of every paid line, one per line.
                    if( vendaAtual.temFinalizadoraCartao() && ! vendaAtual.temCredenciadoraTEF() ) {
                        String msgCredenciadora = "";
                        int aux = 0;
                        for (FinalizadoraValor finalizadora : vendaAtual.getFinalizadoras()) {
                            if (finalizadora.isPago()) {
                                aux++;
                                msgCredenciadora += (aux > 1 ? "\n" : "")
                                        + "Código Rede: " + finalizadora.getDocumentoString(FinalizadoraDocTipo.TEF_REDE)
                                        + " / Código Bandeira: " + finalizadora.getDocumentoString(FinalizadoraDocTipo.TEF_BANDEIRA_NFCE);
                            }
                        }
                        String txtNF = "Credenciadora TEF não encontrada = " + msgCredenciadora + ", não foi possível enviar a NF";
                        msgErro(txtNF);
                        return false;

                    }
                    // no self checkout com painel de bloqueio, a falha fiscal cancela a compra e bloqueia o pdv
                    try {
                        // In the NFC-e branch the earlier result, if any, is a DaldanorNF.
                        retFiscal = vendaService.emitirNF(vendaAtual, (DaldanorNF) cfeEmitido);
                    } catch (Exception e) {
                        boolean temPainel = Tela.get().temPainelStatusCliente(TipoStatusCliente.SYS_PAINEL_PDV_BLOQUEADO.getDescricao());
                        if (pdvDaldanor.isSelfCheckout() && temPainel) {
                            DaldanorLogger.error(e);
                            msgErro("Ocorreu uma falha interna."
                                    + "\nSeu pagamento foi estornado e a compra foi cancelada."
                                    + " Desculpe o transtorno!");
                            bloqueiaPdvSelf("Venda cancelada por erro/rejeição fiscal, consultar logs para mais detalhes");
                            return false;
                        } else {
                            throw e;
                        }
                    }

                }
            }

            // se a emissão fiscal falhar, a venda não é encerrada
            if (!retFiscal) {
                msgErro("Falha no módulo fiscal, Tentar novamente");
                return false;
            }

            // Looked up after emission. When found, its emission time replaces the sale time
            // below.
            VendaSATNFCe encerrada = vendaAtual.getVendaSATNFCe(VendaSituacao.FECHADA);
            DaldanorTefService tefService = DaldanorTefService.getInstance();

            // Confirma pagamentos de cartões na TEF
            if (tefService.temTef() && vendaAtual.temFinalizadoraCartao() && temFinalizadoraSemLiberacaoTef()) {
                mostraMsgProcessandoDisplay("Aguarde, confirmando cartões...");
                tefService.confirmaPendencias(vendaAtual);
            }

            if (encerrada != null) {
                vendaAtual.setDataHora(encerrada.getDataHoraEmissaoCFe());
            }

            // The sale is marked FECHADA and the promotional coupon codes are written into
            // dadosComplementar before the single update, so both are saved together.
            vendaAtual.setSituacao(VendaSituacao.FECHADA);
            impressaoDoacaoCupomPromocional();
            vendaDao.update(vendaAtual);

            // armazena o xml da venda em pasta local
            armazenaXmlPdv(vendaAtual.getSituacao() == VendaSituacao.FECHADA);

            // Promotions, liberations and the server copy are written only after the sale is
            // persisted as closed.
            promocaoService.persistePromocao(vendaAtual);

            persisteLiberacoes(vendaAtual);

            //Método responsável por enviar a venda para o servidor
            vendaService.enviarVendaServidor(vendaAtual, LogSincronizacaoTipo.SINC_VENDA_SERVIDOR);

            // Everything after this point is best effort. The inner finally makes preparaNovaVenda
            // run even if printing or the workflow throws, and the outer finally always closes the
            // processing message.
            try {
                imprimeSaldoVasilhame(vendaAtual);

                notificaEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_APOS, vendaAtual);
                // falhas aqui são apenas registradas, a venda já foi gravada
                try {
                    EntregaDomicilioService.getInstance().informaCaixas();
                    processaOpcaoFinalizacaoVenda();

                    if (!Utils.nullOrEmpty(SetorImpressaoService.getVendaItemElementos(vendaAtual))) {
                        imprimeElementos(vendaAtual);
                    }
                } catch (Exception e) {
                    DaldanorLogger.error(e);
                }
                // The loaded order is dropped so the next sale registers items without order
                // rules.
                pedido = null;
                notificaEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_APOS_2, vendaAtual);
                // consome o crédito do volte sempre bloqueado para a venda
                if( temServicoVolteSempre ) {
                    consomeCreditoVolteSempre(true);
                }
            } finally {
                preparaNovaVenda();
            }
        } finally {
            tela.fechaMensagemProcessando();
        }

        return true;
    }

    private void armazenaXmlPdv(boolean situacaoValida) {
        // Writes the fiscal XML under DIRPATH/xml/<sale date with its slashes removed>/. It is
        // skipped on Android VMs, and errors are only logged.
        String s = File.separator;
        if (configArmazenaXmlPdv && situacaoValida && !isSOAndroid()) {
            String caminhoArquivo = DIRPATH.concat(s).concat("xml").concat(s).concat(DateUtils.dateToStr(vendaAtual.getDataHora()).replace("/", "")).concat(s);
            try {
                new DaldanorXmlManager(caminhoArquivo, vendaAtual.getVendaSATNFCe(vendaAtual.getSituacao()));
            } catch (IOException | ParserConfigurationException | SAXException e) {
                DaldanorLogger.error(e);
            }
        }
    }

    private static String literalSql(String valor) {
        // Doubles every single quote so the value can sit inside a quoted SQL literal, for example
        // O'B becomes O''B. Null stays null.
        return valor == null ? null : valor.replace("'", "''");
    }

    private boolean isSOAndroid() {
        // Android VMs report names such as "Dalvik". Utils.in compares the property against the
        // two listed names.
        String prop = System.getProperty("java.vm.name");

        return Utils.in(prop, "android", "Dalvik");
    }

    /**
     * Consome ou desbloqueia o crédito do volte sempre guardado no cookie de trabalho e o remove do cookie
     */
    public void consomeCreditoVolteSempre(boolean consome) {
        JsonElement codigoCredito = pdvDaldanor.getWorkCookieValor(TipoWorkCookie.VOLTE_SEMPRE_COD_BLOQUEIO);
        if( codigoCredito != null) {
            String codigo = codigoCredito.getAsString();
            if( consome) {
                VolteSempreService.get().consomeCredito(codigo);
            } else {
                VolteSempreService.get().desbloqueiaCredito(codigo);
            }
            // The cookie is removed after consuming or unlocking, so the same blocked credit is
            // handled once.
            pdvDaldanor.removeWorkCookieJson(TipoWorkCookie.VOLTE_SEMPRE_COD_BLOQUEIO);
        }
    }

    private void imprimeSaldoVasilhame(Venda venda) {
        // Prints container balances only when an active INT_ERP_FRENTE service exists. For each
        // container with a positive balance item, the id becomes the PDV code followed by the COO
        // padded to 6 digits (PDV 3 with COO 125 gives 3000125), and that item's quantity is set
        // to its balance. Errors are only logged.
        try {
            // só imprime com a integração ERP frente ativa
            ConfigServico config = Dao.getDao(ConfigServicoDao.class).firstResult(" tiposervico = " + TipoServico.INT_ERP_FRENTE.getCodigo() + " and ativo = 1");
            if ((venda.getVasilhames() != null) && (config != null)) {
                for (Map.Entry<Integer, Vasilhame> val : venda.getVasilhames().entrySet()) {
                    boolean imprime = false;
                    for (VasilhameItem i : val.getValue().getItens()) {
                        if (i.getSaldo() > 0) {
                            imprime = true;
                            // id do vasilhame formado pelo código do pdv e o coo da venda
                            val.getValue().setId(Integer.valueOf(String.valueOf(venda.getPdv().getCodigo()) +
                                    StringUtil.lpad(String.valueOf(venda.getCoo()), '0', 6)));
                            i.setQtde(i.getSaldo());
                            i.setQtdeUtilizada(0);
                        }
                    }
                    if (imprime) {
                        vasilhameService.imprimeVasilhame(val.getValue());
                        imprime = false;
                    }
                }
            }
        } catch (Exception e) {
            DaldanorLogger.error("Erro ao imprimir saldo vasilhame", e);
        }
    }

    private void processaOpcaoFinalizacaoVenda() {
        // Picks how the customer gets the receipt from the PDV's closing option. The CUPOM_VERDE
        // service runs first unless the option is OPCOES or the sale is cancelled. When it already
        // handled the receipt, email and printing are skipped.
        boolean processadoCupomVerde = false;

        PdvOpcoesFinalizacaoVenda tipoFinalizacao = pdvDaldanor.getPdv().getOpcoesFinalizacaoVenda();

        boolean cupomDigital = Impressoes.isEnviaCupomDigital();
        boolean imprimeViasTef = Impressoes.isImprimeViasTef();

        // Se o serviço cupom verde está ativo, e não encerrou com status de cancelada
        if (temServicoCupomVerde && tipoFinalizacao != PdvOpcoesFinalizacaoVenda.OPCOES && ! vendaAtual.getSituacao().equivalente(VendaSituacao.CANCELADA)) {
            processadoCupomVerde = processaCupomVerde(vendaAtual);
        }

        if (pdvDaldanor.getPdv().getOpcoesFinalizacaoVenda() == PdvOpcoesFinalizacaoVenda.OPCOES) {
            processaListaOpcoes();
        } else if (tipoFinalizacao == PdvOpcoesFinalizacaoVenda.EMAIL) {
            if (!processadoCupomVerde) {
                enviaEmail(vendaAtual);
            }
        } else if (tipoFinalizacao == PdvOpcoesFinalizacaoVenda.IMPRESSAO) {
            // cupom digital não emite nada
            if (!processadoCupomVerde && !cupomDigital) {
                imprimeCupom(vendaAtual);
            }
            // se parametrizado para imprimir as vias TEF, essa eh a chance de imprimir.
            else if (imprimeViasTef) {
                Impressoes.getInstance().reimpressaoTEF(vendaAtual);
            }
        }
    }

    public void processaListaOpcoes() {
        // Uses the customer panel when one is defined, otherwise a list dialog.
        Venda venda = vendaAtual;
        if (!Tela.get().getStatusPaineisCriados().contains(TipoStatusCliente.SYS_PAINEL_LISTA_OPCOES.getDescricao())) {
            doProcessaListaOpcoes(venda);
        } else {
            doProcessaPainelOpcoes(venda);
        }
    }

    private void doProcessaListaOpcoes(Venda venda) {
        // Builds the option list. Labels may gain a "(Com erro)" suffix, which is why the choice
        // is matched with contains below. On self-checkout, a channel that has failed is left out,
        // and "Não Receber" is always added.
        String opImprimir = "Imprimir";
        String opEmail = "E-mail";
        String opCupomVerde = "Cupom Verde";

        boolean pdvConvencional = !pdvDaldanor.isSelfCheckout();

        List<String> lista = new ArrayList<>();

        if (pdvConvencional) {
            lista.add("Nova Venda");
        }

        try {
            // A UserException from the email config check just leaves email out of the list.
            EmailService.getInstance().validaConfigsObrigatorias();
            boolean envioComErro = EmailService.getInstance().isErroEnvio();

            opEmail = envioComErro ? opEmail + " (Com erro)" : opEmail;

            if (pdvConvencional || !envioComErro) {
                lista.add(opEmail);
            }
        } catch (UserException ex) {
        }

        // somente com impressora configurada e sem cupom digital
        if (!pdvDaldanor.getDispositivosImpressao().isEmpty() && !Impressoes.isEnviaCupomDigital()) {
            boolean impressaoComErro = Impressoes.isImpressaoComErro();

            opImprimir = impressaoComErro ? opImprimir + " (Com erro)" : opImprimir;

            if (pdvConvencional || !impressaoComErro) {
                lista.add(opImprimir);
            }
        }

        // oferece o cupom verde enquanto o qrcode não estiver no cookie do pdv
        if (temServicoCupomVerde && !venda.getSituacao().equivalente(VendaSituacao.CANCELADA)) {
            String cookiePdvLocal = pdvLocal.getWorkCookie();
            JsonObject json = DaldanorGson.getGson().fromJson(cookiePdvLocal, JsonObject.class);
            if (json == null || !json.has("qrCodeCupomVerde")) {
                lista.add(opCupomVerde);
            }
        }

        // no self checkout deve ter sempre a opção de não enviar
        if (pdvDaldanor.isSelfCheckout()) {
            lista.add("Não Receber");
        }

        // Loops until a valid option is picked. "Nova Venda" and "Não Receber" match none of the
        // branches, so they return without doing anything.
        while (true) {
            Integer ret = null;

            if (pdvDaldanor.isSelfCheckout()) {
                String msg = "";
                if (EmailService.getInstance().isErroEnvio()) {
                    msg = "Envio de e-mail com erro.\n";
                }
                if (Impressoes.isImpressaoComErro()) {
                    msg += "Impressão com erro.\n";
                }
                msg += "Como deseja receber o cupom?";

                ret = confirma(msg, lista.toArray(new String[0]));
                // confirma returns the pressed button counted from 1, and the list index starts at
                // 0.
                ret--; // igualando ao index do list
            } else {
                ret = solicitaOpcaoLista("Opções de finalização", lista);
            }

            if (ret == null || (ret < 0 || ret > lista.size())) {
                msgErro("Obrigatório selecionar uma opção");
                continue;
            }

            String opSel = lista.get(ret);

            if (opSel.contains(opEmail)) {
                executaOpcaoEmail(venda);
            } else if (opSel.contains(opImprimir)) {
                imprimeCupom(venda);
            } else if (opSel.contains(opCupomVerde)) {
                executaOpcaoCupomVerde(venda);
            }

            return;

        }
    }

    private void doProcessaPainelOpcoes(Venda venda) {
        // Keys 1, 2 and 3 print, email or send to CUPOM_VERDE (the last not for cancelled sales).
        // ESC leaves, and any other key repeats the request. The panel is cleared on every exit.
        try {
            if (!venda.getSituacao().equivalente(VendaSituacao.CANCELADA)) {
                pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_LISTA_OPCOES);
            } else {
                pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_LISTA_OPCOES_VENDA_CANCELADA);
            }

            while (true) {
                EntradaDado.Dado dado = leEntrada();
                Tecla tecla = Tecla.fromDescricao((String) dado.valor);

                if (tecla != null) {
                    switch (tecla) {
                        case UM:
                            imprimeCupom(venda);
                            return;
                        case DOIS:
                            executaOpcaoEmail(venda);
                            return;
                        case TRES:
                            if (!venda.getSituacao().equivalente(VendaSituacao.CANCELADA)) {
                                executaOpcaoCupomVerde(venda);
                            }
                            return;
                        default:
                            break;
                    }
                }

                if (dado.isEsc()) {
                    return;
                }

                msgErro("Obrigatório selecionar uma opção");
            }
        } finally {
            pdvDaldanor.clearStatusCliente();
        }
    }

    private void executaOpcaoEmail(Venda venda) {
        // Emails the receipt and, when configured, also prints the package pickup voucher.
        enviaEmail(venda);
        if (ConfigService.getInstance().asBoolean(Configs.GER_IMP_COMPROVANTE_PACOTE)) {
            imprimeRetiradas();
        }
    }

    private void executaOpcaoCupomVerde(Venda venda) {
        // Prints when the CUPOM_VERDE service did not handle the receipt and the digital-receipt
        // mode is off. Otherwise it only reprints the TEF vouchers, if configured.
        boolean cupomDigital = Impressoes.isEnviaCupomDigital();
        boolean imprimeViasTef = Impressoes.isImprimeViasTef();
        boolean processaCupomVerde = processaCupomVerde(venda);
        if (!processaCupomVerde && !cupomDigital) {
            imprimeCupom(venda);
        } else if (imprimeViasTef) {
            Impressoes.getInstance().reimpressaoTEF(vendaAtual);
        }
    }

    private boolean processaCupomVerde(Venda venda) {
        // When the CPF lookup at opening returned "always green", the receipt goes to that CPF
        // without asking. Otherwise answer 1 asks which CPF to use from the sale's CPFs, 3 skips,
        // and any other answer sends with the stored CPF.
        boolean abandonar = false;
        String cpfEnvio = cpfCupomVerde;
        if (!sempreVerde) {
            int retCupomVerde = solicitaCupomVerde();
            if (retCupomVerde == 1) {// Informa CPF
                Tuple2<String, Boolean> ret = informaCpfDesejado(new HashSet<>(Arrays.asList(venda.getCpfCnpj(), venda.getCpfCnpjCliente(), cpfEnvio)),
                        TipoServico.CUPOM_VERDE);
                cpfEnvio = ret.a;
                abandonar = ret.b;
            } else if (retCupomVerde == 3) {
                return false;
            }
        }
        if (!abandonar) {
            return enviaVendaCupomVerde(venda, cpfEnvio);
        }
        return false;
    }

    private boolean enviaVendaCupomVerde(Venda venda, String cpfEnvio) {
        // Returns true only when the service fully replaces the printed receipt. That needs a
        // successful send (or "Cupom já registrado"), no NFC-e still waiting in contingency, and
        // either the EMAIL option or no reduced print. For reduced print it sets the static flag
        // and returns false so the caller prints the short version.
        try {
            mostraMsgProcessandoDisplay("Aguarde, enviando venda ao Cupom Verde...");
            CupomVerdeService cupomVerdeService = CupomVerdeService.getInstance();
            CupomVerdeResponse response = cupomVerdeService.enviaCupom(cpfEnvio, venda);
            String msgErro = response.getMsgErro();
            String msgCupomVerde = response.getMensagem();
            if (StringUtil.nullOrEmpty(msgErro) || msgErro.contains("Cupom já registrado")) {
                if (!StringUtil.nullOrEmpty(msgCupomVerde)) {
                    pdvDaldanor.addWorkCookieJson(TipoWorkCookie.CUPOM_VERDE_MSG_CUPOM, msgCupomVerde);
                    if (cupomVerdeService.informarMsgCupomVerdeTela()) {
                        mensagem("Cupom Verde", msgCupomVerde);
                    }
                }
                pdvDaldanor.addWorkCookieJson(TipoWorkCookie.CUPOM_VERDE_QR_CODE, response.getQrCode());
                // A sale counts as SAT here when flagged SAT or when it has no CF-e key yet.
                boolean isSAT = venda.isSat() || StringUtil.nullOrEmpty(venda.getChaveCFe());
                if (!isSAT) {
                    VendaSATNFCe vndSatNfce = venda.getVendaSATNFCe(VendaSituacao.AGUARDANDO_ENVIO);
                    if (vndSatNfce != null) {
                        msgErro("Cupom Verde", "Cupom emitido em contigência");
                        return false;
                    }
                }
                if (Utils.in(pdvDaldanor.getPdv().getOpcoesFinalizacaoVenda(), PdvOpcoesFinalizacaoVenda.EMAIL) || !response.isImpressaoReduzida()) {
                    return true;
                } else {
                    Impressoes.setImpressaoReduzidaCupomVerde(true);
                    return false;
                }
            } else {
                // Ocorreu algum erro
                msgErro("Cupom Verde", "Falha no serviço do Cupom Verde");
                return false;
            }
        } catch (Exception e) {
            DaldanorLogger.error(e);
            return false;
        } finally {
            tela.fechaMensagemProcessando();
        }
    }

    private void enviaEmail(Venda venda) {
        // Sales cancelled while open get no email. E-mails the CRM services left in work cookies
        // are collected into a set, which removes duplicates.
        if (venda.isCanceladoAberto()) {
            return;
        }
        final Set<String> selectEmail = new HashSet<>();
        final List<CrmTipo> crmTipoTemp = new ArrayList<>();

        CrmService.getInstance().executaTodosAtivosServicos(pdvDaldanor.getPdv(), (CrmTipo crmTipo) -> {
            crmTipoTemp.add(crmTipo);
            String emails = pdvDaldanor.getWorkCookieValorString(crmTipo, TipoWorkCookie.CRM_CLIENTE_RETORNO_EMAILS);
            if (!StringUtil.nullOrEmpty(emails)) {
                JsonArray eml = DaldanorGson.getGson().fromJson(emails, JsonArray.class);
                for (JsonElement e : eml) {
                    selectEmail.add(e.getAsString());
                }
            }
        });

        String email = null;
        if (!Utils.nullOrEmpty(selectEmail) && confirma("O CRM retornou e-mail(s). Deseja utilizar?")) {
            List<String> listaEmails = new ArrayList<>(selectEmail);
            // A single address is used directly. With several, the operator picks one
            // (self-checkout buttons are counted from 1).
            if (listaEmails.size() == 1) {
                email = listaEmails.get(0);
            } else {
                Integer retorno = null;
                String msg = "Escolha um E-mail para envio do cupom";

                if (pdvDaldanor.isSelfCheckout()) {
                    retorno = confirma(msg, listaEmails.toArray(new String[] {}));
                    retorno--;
                } else {
                    retorno = solicitaOpcaoLista(msg, listaEmails);
                }
                if (retorno != null && retorno >= 0 && retorno <= listaEmails.size()) {
                    email = listaEmails.get(retorno);
                }
            }
        } else {
            email = solicitaTexto("Informe o e-mail", TipoDado.EMAIL, pdvLocal.getCtxEmailCliente());
        }
        if (!StringUtil.nullOrEmpty(email)) {
            mostraMsgProcessandoDisplay("Aguarde, enviando e-mail...");
            try {
                EmailService.getInstance().geraCupom(email, venda);
                if (EmailService.getInstance().isErroEnvio()) {
                    // A failed send offers a retry, which calls this method again from the start.
                    int retEnvio = confirma("Problema no Envio de e-mail", "Repetir", "Cancelar");
                    if (retEnvio == 1) {
                        enviaEmail(venda);
                    }
                } else {
                    mensagem("Envio de e-mail", "Envio de e-mail com sucesso:\n" + email);
                }
                if (configService.asBoolean(Configs.GER_UTL_DIALOGO_OP_FINALIZACAO_PDV) && EmailService.getInstance().isErroEnvio()) {
                    processaListaOpcoes();
                }
            } finally {
                tela.fechaMensagemProcessando();
                // The CRM email cookies are removed once a send was attempted, so the next sale
                // does not offer them.
                for (CrmTipo crmTipo : crmTipoTemp) {
                    pdvDaldanor.removeWorkCookieJson(crmTipo, TipoWorkCookie.CRM_CLIENTE_RETORNO_EMAILS);
                }
            }
        } else {
            // An empty address offers another try, again by calling this method again.
            int retEnvio = confirma("E-mail não foi informado", "Repetir", "Cancelar");
            if (retEnvio == 1) {
                enviaEmail(venda);
            }
        }
    }

    private void imprimeCupom(Venda venda) {
        // Print errors are logged and shown, not rethrown.
        mostraMsgProcessandoDisplay("Aguarde, imprimindo o cupom...");
        try {
            Impressoes.getInstance().imprimirCupom(venda);
        } catch (Exception e) {
            DaldanorLogger.error(e);
            msgErro("Erro interno ao imprimir o cupom\n" + e.getMessage());
        } finally {
            tela.fechaMensagemProcessando();
        }
    }

    private void imprimeElementos(Venda venda) {
        imprimeElementos(venda, null);
    }

    private void imprimeElementos(Venda venda, List<SetorImpressao> setores) {
        // Sends the kitchen/prep elements to print sectors and loops while the print error flag
        // stays set. The first pass with no sectors uses every sector of the sale. A retry after
        // an error shows a multi-select dialog preloaded with all sectors. On self-checkout during
        // a sale it gives up silently, and ESC or declining the retry clears the error state.
        SetorImpressaoService service = SetorImpressaoService.getInstance();
        List<SetorImpressao> todosSetores = setores;
        // @formatter:off
		do {
			if (Impressoes.isImpressaoComErro() && !Utils.nullOrEmpty(service.getSetoresComErro())) {
				setores = todosSetores;
				if (vendaAtual != null && pdvDaldanor.isSelfCheckout()) {
					return;
				} else if (!confirma("Erro ao realizar a impressão de um ou mais Setores de Impressões. Deseja tentar novamente?")) {
					Impressoes.setImpressaoComErro(false);
					service.limpaSetoresComErro();
					return;
				}
			}
			if (Utils.nullOrEmpty(setores)) {
				setores = SetorImpressaoService.getSetoresImpressoes(venda);
				todosSetores = setores;
			} else {
				EntradaDado.Dado dado = solicitaMultiOpcaoDado("Selecione os Setores de Impressões", service.getOpcoesDlgSetores(setores));
				if (dado.isEntra() && !dado.asString().isEmpty()) {
					setores = Dao.getDao(SetorImpressaoDao.class).listByIds(dado.asString());
				}
				if (dado.isEsc()) {
					Impressoes.setImpressaoComErro(false);
					service.limpaSetoresComErro();
					return;
				}
			}
			if (Utils.nullOrEmpty(setores)) {
				msgErro("Não foi encontrado nenhum Setor de Impressões para realizar a impressão dos Elementos da Venda");
				return;
			} else {
				mostraMsgProcessandoDisplay("Aguarde, enviando dados para o preparo...");
				Impressoes.imprimirElementos(venda, setores);
				tela.fechaMensagemProcessando();

				if (Utils.nullOrEmpty(service.getSetoresComErro())) {
					Impressoes.setImpressaoComErro(false);
				}
			}
		} while (Impressoes.isImpressaoComErro());
		// @formatter:on
    }

    private void imprimeRetiradas() {
        // Errors are logged and shown, not rethrown.
        try {
            Impressoes.getInstance().imprimirComprovanteRetirada(vendaAtual);
        } catch (Exception e) {
            DaldanorLogger.error(e.getMessage());
            msgErro("Erro interno ao imprimir a retirada\n" + e.getMessage());
        }
    }

    public void limpaCamposVendaAtual() {
        // Ends the sale on this terminal. It clears the sale fields, persists a pdvLocal with no
        // active sale, no SAT session and an empty context, resets screen, print and email state,
        // and sets the status to CAIXA_ABERTO.
        this.vendaAtual = null;
        this.mercadoriaAtual = null;
        this.mercadoriaComposicaoAtual = null;
        this.cancelamentoPorInatividade = false;
        this.mercadoriaSugerida = null;
        this.aplicaMelhorValorTabelaPreco = false;
        this.pdvLocal.setUltimaSessaoSat(0);
        this.pdvLocal.setVendaAtiva(null);
        this.pdvLocal.limpaContexto();
        pdvLocalDao.update(pdvLocal);

        tela.limpaNotificacao();
        tela.limpaControlesVenda();
        Impressoes.retornaDefaultVariaviesEstaticas();
        EmailService.getInstance().setErroEnvio(false);
        EntregaDomicilioService.getInstance().limpaCtxEntregaDomicilio();
        pdvDaldanor.defineStatus(PdvStatus.CAIXA_ABERTO);
    }

    private void cancelaVenda(Usuario autorizador, Venda venda) {
        // Cancels a sale: first its fiscal document if one was sent, then either the local delete
        // or the CANCELADA path, then TEF and extra services. Fields are reset only when
        // canceladoSucesso was reached.
        boolean canceladoSucesso = false;
        opPermitida(Operacao.CANCELA_VENDA, autorizador);
        boolean cupomCancelado = true;
        try {
            notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_ANTES, vendaAtual);
            // Stops on a missing sale, an already cancelled one, or an expired cancellation
            // window.
            if (!vendaPodeSerCancelada(venda)) {
                return;
            }
            mostraMsgProcessandoDisplay("Aguarde, cancelando o cupom...");
            VendaSATNFCe vendaSat = venda.getUltimoEnviadoSefaz();
            abreGaveta();
            if (vendaSat != null) {
                cupomCancelado = canceladoRegistroFiscal(venda, vendaSat);
            }
            if (cupomCancelado) {
                // With removal configured and no fiscal key, the sale is deleted. TEF is cancelled
                // first unless already confirmed, and the COO counter is moved back.
                if (configService.asBoolean(Configs.GER_REMOVE_VENDA_CANCELAMENTO) && vendaAtual.getChaveCFe() == null) {
                    if (!vendaAtual.isCanceladaConfirmada()) {
                        cancelaVendaTef(cupomCancelado);
                    }
                    pdvDaldanor.setCooAnterior();
                    removeVenda(vendaAtual);
                } else {
                    if (vendaAtual != null) {
                        if (!vendaAtual.getSituacao().equals(VendaSituacao.CANCELADA)) {
                            vendaAtual.setSituacao(VendaSituacao.CANCELADA);
                        }
                        // If no fiscal record was sent, the sale gives up its COO (moved to
                        // cooCancelado, COO 0). Otherwise the cancellation takes the next COO.
                        if (!temRegistroEnvioSefaz()) {
                            vendaAtual.setCooCancelado(vendaAtual.getCoo());
                            vendaAtual.setCoo(0);
                        } else {
                            vendaAtual.setCooCancelado(pdvDaldanor.getProximoCoo());
                        }
                        // Keeps the sale time when it is on the current fiscal date, otherwise
                        // uses now.
                        vendaAtual.setDataHora(
                                DateUtils.sameDateIgnoreTime(vendaAtual.getDataHora(), pdvLocal.getDataFiscal()) ? vendaAtual.getDataHora() : new Date());
                        vendaDao.update(vendaAtual);
                        vendaService.enviarVendaServidor(vendaAtual, LogSincronizacaoTipo.SINC_VENDA_SERVIDOR);
                        // A CUPOM_VERDE receipt is cancelled only for sales that were closed. A
                        // credit held for a sale cancelled while open is unlocked instead of
                        // consumed.
                        if (temServicoCupomVerde && !venda.isCanceladoAberto()) {
                            CupomVerdeService.getInstance().cancelaCupom(vendaSat);
                        }
                        if (temServicoVolteSempre && venda.isCanceladoAberto()) {
                            consomeCreditoVolteSempre(false);
                        }
                        // After a successful TEF cancel the sale is sent again so the server sees
                        // the reversal.
                        if (cancelaVendaTef(cupomCancelado)) {
                            vendaService.enviarVendaServidor(vendaAtual, LogSincronizacaoTipo.SINC_VENDA_SERVIDOR);
                        }
                        if (!cancelamentoPorInatividade && !pdvDaldanor.isPdvBloqueado()) {
                            processaOpcaoFinalizacaoVenda();
                        }
                        persisteLiberacoes(venda);
                    }
                    ContraValeService.getInstance().desmarcaContraValeUtilizado(venda);
                }
                pedido = null;
                canceladoSucesso = true;
            } else if (cancelaVendaTef(cupomCancelado)) {
                reimprimeViasCancTef();
            }
        } catch (Exception e) {
            reimprimeViasCancTef();
            trataErro(e);
        } finally {
            // An open coupon resets everything. Otherwise only the XML of the cancelled sale is
            // stored and print state is reset.
            if (canceladoSucesso) {
                if (pdvDaldanor.contemStatus(PdvStatus.CUPOM_ABERTO)) {
                    limpaCamposVendaAtual();
                    tela.limpaControlesVenda();
                } else {
                    armazenaXmlPdv(vendaAtual.getSituacao() == VendaSituacao.CANCELADA);
                    Impressoes.retornaDefaultVariaviesEstaticas();
                }
                vendaAtual = null;
                pdvLocal.setUltimaSessaoSat(0);
                Dao.getDaoMov(PdvLocalDao.class).update(pdvLocal);
                notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_APOS, venda);
            }
            tela.fechaMensagemProcessando();
        }
    }

    private boolean canceladoRegistroFiscal(Venda venda, VendaSATNFCe vendaSat) {
        // Returns whether the fiscal side is cancelled. For a FECHADA record it cancels the SAT or
        // NFC-e. The exception is an NFC-e found emitted while the sale is still ABERTA, which is
        // closed instead and that result is returned. For other records there is nothing to cancel
        // unless the sale has no fiscal key yet but has payments; then the fiscal device is
        // queried for a document emitted behind the sale's back.
        boolean cupomCancelado = false;
        boolean cupomEmitido = false;
        if (vendaSat.getSituacao().equivalente(VendaSituacao.FECHADA)) {
            boolean isSat = vendaSat.getVenda().isSat() || vendaSat.getChaveCFe().contains("CFe") && venda.getSituacao().equivalente(VendaSituacao.ABERTA);
            vendaAtual = venda;
            Tuple2<DaldanorSat.RetornoSAT, DaldanorNF> analise = VendaService.getInstance().verificaFiscalVenda(vendaAtual, true);
            if (isSat) {
                mostraMsgProcessandoDisplay("Aguarde, cancelando o S@T...");
                cupomCancelado = vendaService.cancelarSAT(venda, analise.a);
            } else {
                mostraMsgProcessandoDisplay("Aguarde, cancelando o NFC-e...");
                DaldanorNF ultimoFiscalNF = null;
                if (vendaAtual.getVendaSATNFCe(VendaSituacao.FECHADA) != null) {
                    ultimoFiscalNF = analise.b;
                }
                if (ultimoFiscalNF != null && vendaAtual.getSituacao() == VendaSituacao.ABERTA) {
                    mensagemDialogo("O cupom já foi emitido, o mesmo será encerrado.");
                    cupomEmitido = encerraVenda(ultimoFiscalNF);
                    cupomCancelado = cupomEmitido;
                } else {
                    cupomCancelado = vendaService.emitirNF(venda, ultimoFiscalNF);
                }
            }
        } else {
            cupomCancelado = true;
            if (vendaSat.getVenda().getChaveCFe() == null) {// Venda ainda sem chave CF-e
                // Without payments nothing can have been emitted, so the record is just marked
                // CANCELADA.
                if (vendaAtual.getFinalizadoras().isEmpty()) { // Sem finalizadoras
                    vendaSat.setSituacao(VendaSituacao.CANCELADA);
                    vendaSATNFCeDao.update(vendaSat);
                } else {
                    if (dispositivoFiscal != null) {
                        DaldanorSat.RetornoSAT ultimoFiscalSat = null;
                        DaldanorNF ultimoFiscalNF = null;
                        Tuple2<DaldanorSat.RetornoSAT, DaldanorNF> analise = vendaService.verificaFiscalVenda(vendaAtual, false);
                        if (dispositivoFiscal.getTipo() == PdvDispositivoTipo.SAT) {
                            ultimoFiscalSat = analise.a;
                        } else {
                            VendaSATNFCe vendaSATNFCe = Utils.forAndFind(vendaAtual.getSatNFCe(),
                                    vndSat -> vndSat.getSituacao() == VendaSituacao.ABERTA ? vndSat : null);

                            // As in encerraVenda, the open record gets the PDV's next NFC-e number
                            // when it has none or the counter is ahead.
                            if (vendaSATNFCe != null) {
                                if (vendaSATNFCe.getnNf() == 0 || pdvDaldanor.getNumeroNF() > vendaAtual.getnNF()) {
                                    DaldanorLogger.logDebugger(TagPdv.NF, "Capturando Número NF = " + pdvDaldanor.getNumeroNF());
                                    vendaSATNFCe.setnNf(pdvDaldanor.getNumeroNF() + 1);
                                }
                            }
                            ultimoFiscalNF = analise.b;
                        }
                        // The device reports no document, so the record is only marked cancelled.
                        if (ultimoFiscalSat == null && ultimoFiscalNF == null) {
                            vendaSat.setSituacao(VendaSituacao.CANCELADA);
                            vendaSATNFCeDao.update(vendaSat);
                        } else if (!vendaSat.getSituacao().equivalente(VendaSituacao.CANCELADA)) {
                            boolean temTef = false;
                            // A document exists. Paid lines that were flagged cancelled are
                            // restored so the sale balances and can be closed. The customer is
                            // told the payment will be reversed when any line was restored.
                            if (venda.getValorRestante() > 0) {
                                for (FinalizadoraValor valor : venda.getFinalizadoras()) {
                                    if (valor.isCancelado() && valor.isPago()) {
                                        valor.setCancelado(false);
                                        finalizadoraValorDao.update(valor);
                                        temTef = true;
                                    }
                                }
                            }
                            mensagemDialogo("O cupom já foi emitido, o mesmo será cancelado, " + (temTef ? "o pagamento será estornado," : "") + " refaça sua compra ou entre em contato com o SAC.");
                            // The emitted document is closed first. An automatic CANCELA_VENDA
                            // liberation by the current operator is recorded, and cancellation is
                            // attempted again on the same record.
                            cupomEmitido = encerraVenda(ultimoFiscalSat != null ? ultimoFiscalSat : ultimoFiscalNF);
                            if (cupomEmitido) {
                                Liberacao lib = new Liberacao();
                                lib.setTipo(Operacao.CANCELA_VENDA);
                                lib.setLiberador(pdvDaldanor.getPdvLocal().getOperadorAtivo());
                                lib.setDataHora(new Date());
                                lib.setOperador(pdvDaldanor.getPdvLocal().getOperadorAtivo());
                                lib.setPdv(pdvDaldanor.getPdv());
                                lib.setReferenciaId(venda.getId().longValue());
                                lib.setComplemento("Cancelamento de venda automático");

                                venda.getLiberacoes().add(lib);

                                // Com a venda encerrada, repete o cancelamento do registro fiscal
                                cupomCancelado = canceladoRegistroFiscal(venda, vendaSat);
                            } else {
                                cupomCancelado = cupomEmitido;
                            }
                        } else {
                            mensagemDialogo("O cupom já foi cancelado.");
                        }
                    }
                }
            }
        }
        return cupomCancelado;
    }

	private boolean vendaPodeSerCancelada(Venda venda) {
		// Cancelling an already cancelled sale notifies the workflow and clears the sale fields. A
		// closed sale can be cancelled only within FIS_TEMPO_LIMITE_CANCELAMENTO minutes of
		// emission (0 means no limit); with a 30-minute limit, a sale emitted 45 minutes ago is
		// refused.
		if (venda == null) {
			msgErro("Venda não encontrada para cancelamento.");
			return false;
		}

		if (venda.getSituacao() == VendaSituacao.CANCELADA) {
			msgErro("Venda já está cancelada");
			notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_APOS, vendaAtual);
			limpaCamposVendaAtual();
			return false;
		}

		if (venda.getSituacao() == VendaSituacao.FECHADA) {
			int tempoCancelamento = ConfigService.getInstance().asInt(Configs.FIS_TEMPO_LIMITE_CANCELAMENTO);
			VendaSATNFCe vndSatNfce = venda.getVendaSATNFCe(VendaSituacao.FECHADA);
			if (tempoCancelamento > 0) {
				if (DateUtils.minutsInterval(vndSatNfce.getDataHoraEmissaoCFe(), new Date()) > tempoCancelamento) {
					msgErro("Excedido o tempo limite de cancelamento da venda");
					return false;
				}
			}
		}

		return true;
	}

	private void reimprimeViasCancTef() {
		// Prints only during an inactivity cancellation or on a blocked PDV. Every payment with
		// cancellation vouchers is printed, or just its first voucher when imprimeApenasViaCliente
		// is set, and the sale is then sent to the server once.
		if (!cancelamentoPorInatividade && !pdvDaldanor.isPdvBloqueado()) {
			return;
		}

		boolean enviaServidor = false;
		for (FinalizadoraValor valor : vendaAtual.getFinalizadoras()) {
			if (!valor.getViasCancTef().isEmpty()) {
				if (imprimeApenasViaCliente) {
					Impressoes.getInstance().reimpressaoTEF(valor.getViaCancelamento1());
				} else {
					for (String vias : valor.getViasCancTef()) {
						Impressoes.getInstance().reimpressaoTEF(vias);
					}
				}
				if (!enviaServidor) {
					enviaServidor = true;
				}
			}
		}

		if (enviaServidor) {
			vendaService.enviarVendaServidor(vendaAtual, LogSincronizacaoTipo.SINC_VENDA_SERVIDOR);
		}
	}

	private boolean cancelaVendaTef(boolean cupomFiscalCancelado) {
		// Acts only when some TEF line lacks a LIBERA_VENDA_TEF authorisation. Without a fiscal
		// cancellation the operator must confirm. Returns true when cancelaTEF finished without
		// throwing.
		if (vendaAtual != null && vendaAtual.temFinalizadoraCartao() && temFinalizadoraSemLiberacaoTef()) {
			if (cupomFiscalCancelado || confirma("Cancelamento fiscal não ocorrido, deseja mesmo assim cancelar o tef?")) {
				boolean voltarCoo = false;
				try {
					// The cancel needs a COO. A sale that gave its COO up takes cooCancelado for
					// the call, and finally sets it back to 0.
					if (vendaAtual.getCoo() == 0) {
						vendaAtual.setCoo(vendaAtual.getCooCancelado());
						voltarCoo = true;
					}
					cancelaTEF(vendaAtual);
					return true;
				} catch (Exception e) {
					String msg = !StringUtil.nullOrEmpty(e.getMessage()) ? "\n" + e.getMessage() : "";
					msgErro("Erro no cancelamento do TEF " + msg);
					DaldanorLogger.error(e);
				} finally {
					if (voltarCoo) {
						vendaAtual.setCoo(0);
						voltarCoo = false;
					}
				}
			}
		}
		return false;
	}

	private boolean temRegistroEnvioSefaz() {
		// Verifica se algum registro SAT/NFC-e da venda já foi ou está para ser enviado
		for (VendaSATNFCe vendaSATNFCe : vendaAtual.getSatNFCe()) {
			if (Utils.in(vendaSATNFCe.getSituacao(),
					VendaSituacao.FECHADA,
					VendaSituacao.AGUARDANDO_ENVIO,
					VendaSituacao.AGUARDANDO_CANCELAMENTO,
					VendaSituacao.ENVIADA_CONTINGENCIA,
					VendaSituacao.CANCELADA_CONTIGENCIA,
					VendaSituacao.INUTILIZADA_CONTIGENCIA,
					VendaSituacao.ENVIADA_CONTINGENCIA_CANC,
					VendaSituacao.AGUARDANDO_CANC_INUT)) {
				return true;
			}
		}
		return false;
	}

	private void aplicaDescontoVenda(Usuario autorizador, double desconto, double percentual) {
		// The percentage is rounded to 2 places and wins over an amount when both are given. For
		// example, 10% on items worth 200.00 gives 20.00. The amount may not exceed what the
		// rating allows minus what is already paid. Promotions, items on offer and item discounts
		// block it unless the matching settings allow it.
		percentual = MathUtil.round2(percentual);
		// Com desconto e percentual informados, vale o percentual
		desconto = desconto > 0 && percentual > 0 ? 0 : desconto;
		opPermitida(Operacao.DESCONTO_TOTAL, autorizador);
		if (desconto < 0) {
			msgErro("O desconto não pode ser menor que zero!");
			return;
		}
		double valorDesc =  desconto > 0 ? desconto : MathUtil.round2(vendaAtual.getValorLiquidoItens() * percentual / 100);
		double descontoPermitido = vendaService.valorVendaPermitidoRateio(vendaAtual) - vendaAtual.getValorPago();
		if (valorDesc > descontoPermitido) {
			msgErro("Valor do desconto não pode ser maior que: " + Utl.formataMoeda(descontoPermitido));
			return;
		}

		if (!configService.asBoolean(Configs.PER_DESCONTO_PROMOCAO) && vendaAtual.temPromocao()) {
			msgErro("Proibido aplicar descontos em vendas com promoção!");
			return;
		} else if (vendaAtual.isMercadoriaOferta() && !configService.asBoolean(Configs.PER_DESCONTO_VENDA_COM_MERCADORIA_OFERTA)) {
			msgErro("Proibido aplicar descontos em vendas com uma ou mais mercadorias em oferta!");
			return;
		} else if (!configService.asBoolean(Configs.PER_BLOQ_SUB_ITEM_COM_DESC) && vendaAtual.temDescontosItens()) {
			msgErro("Desconto(s) não permitido no total em venda com item(s) que contém desconto(s)!");
			return;
		}
		if (percentual > 0) {
			desconto = valorDesc;
		}
		vendaService.setVendaDesconto(vendaAtual, desconto, percentual, true, TipoCompVendaItem.DESCONTOSUBTOTAL);
	}

	private void aplicaAcrescimoVenda(Usuario autorizador, double acrescimo, double percentual) {
		// Both zero clears the subtotal surcharge. A percentage is turned into an amount on the
		// net item value, for example 5% of 80.00 gives 4.00. The change is undone if saving the
		// sale throws.
		if (acrescimo == 0 && percentual == 0) {
			vendaService.setVendaAcrescimo(vendaAtual, 0, 0, TipoCompVendaItem.ACRESCIMOSUBTOTAL);
		} else {
			// Com acréscimo e percentual informados, vale o percentual
			acrescimo = acrescimo > 0 && percentual > 0 ? 0 : acrescimo;
			opPermitida(Operacao.ACRESCIMO_TOTAL, autorizador);
			if (acrescimo < 0) {
				msgErro("O acréscimo não pode ser menor que zero!");
				return;
			}
			if (percentual > 0) {
				acrescimo = MathUtil.round2(vendaAtual.getValorLiquidoItens() * percentual / 100);
			}
			vendaService.setVendaAcrescimo(vendaAtual, acrescimo, percentual, TipoCompVendaItem.ACRESCIMOSUBTOTAL);
		}
		try {
			alteraVenda();
		} catch (Exception e) {
			vendaService.setVendaAcrescimo(vendaAtual, 0, 0, TipoCompVendaItem.ACRESCIMOSUBTOTAL);
			throw e;
		}
	}

	private void identificaCliente(String cpfCnpj) {
		// Clearing an existing CPF/CNPJ with empty input needs confirmation; declining keeps the
		// old value. Without a sale, the value waits in the pdvLocal context for abreVenda.
		opValida(Operacao.INDENTIFICA_CLIENTE);

		if (vendaAtual != null) {
			if (!StringUtil.nullOrEmpty(vendaAtual.getCpfCnpj()) && cpfCnpj.isEmpty() && !confirma("Deseja limpar o CPF/CNPJ?")) {
				cpfCnpj = vendaAtual.getCpfCnpj();
			}
			vendaAtual.setCpfCnpj(cpfCnpj);
			alteraVenda();
		} else {
			pdvLocal.setCtxCpfCnpj(cpfCnpj);
			pdvLocal.setCtxUtilizaCpfCnpjNota(1);
		}

		tela.setTexto(ComponenteSistema.CPF_CNPJ_NOTA, cpfCnpj);
	}

	private boolean validaVendaAberta() {
		// Returns true, after an error message, when the sale is not ABERTA. true means "stop".
		if (vendaAtual.getSituacao() != VendaSituacao.ABERTA) {
			msgErro("Não é possível alterar uma venda " + vendaAtual.getSituacao().toString());
			return true;
		}
		return false;
	}

	private boolean validaVenda() {
		// Checks run in this order, each showing its own message; the first failure returns false.
		if (vendaAtual == null) {
			return false;
		}

		if (verificaPdv()) {
			return false;
		}

		if (validaVendaAberta()) {
			return false;
		}

		if (vendaAtual.getItens().isEmpty()) {
			msgErro("Venda sem item!");
			return false;
		}

		if (vendaAtual.getFinalizadoras().isEmpty()) {
			msgErro("Venda sem finalizadora!");
			return false;
		}

		if (vendaAtual.getValorRestante() > 0) {
			msgErro("Valor restante para finalizar a venda " + MathUtil.formataValorMonetario(vendaAtual.getValorRestante()));
			return false;
		}

		if (configValorMinimoCupom > 0 && vendaAtual.getValorLiquido() < configValorMinimoCupom) {
			msgErro("Valor mínimo da venda não atingido! " + MathUtil.formataValorMonetario(configValorMinimoCupom));
			return false;
		}

		return true;
	}

	private MsgErro insereItem(VendaItem item) {
		// Returns null on success or the first error. An error without a message means the
		// workflow vetoed the item, and registraItem then stops silently.
		opValida(Operacao.REGISTRA_ITEM);

		// For example, with a limit of 3 and 3 non-cancelled items, a fourth is refused. A limit
		// of 0 or less disables the check.
		if (vendaAtual.getNumItensNaoCancelados() + 1 > configNumeroMaximoDeItensNoCupom && configNumeroMaximoDeItensNoCupom > 0) {
			return new MsgErro("Número máximo de itens atingido: " + configNumeroMaximoDeItensNoCupom);
		}

		// Registra item, mas antes verifica se está vindo de um pedido com comanda
		item.setPedidoComanda(pedido == null ? 0 : pedido.getCodigoAuxiliar());
		if (pedido != null && pedido.getOperador() != null) {
			// Usando pedido com comanda, o vendedor é o operador do pedido
			item.setVendedor(pedido.getOperador());
		} else {
			item.setVendedor(vendaAtual.getVendedor());
		}

		MsgErro erro = validaVendaItem(item, false);
		if (erro != null) {
			return erro;
		}

		// The number counts cancelled lines too. reincrementaNumItem makes them contiguous again
		// at closing.
		item.setNumItem(vendaAtual.getItens().size() + 1);

		// Workflow. Registro do item
		if (!notificaEvento(TipoEventoWorkFlow.REGISTRO_ITEM_ANTES, item)) {
			return new MsgErro();
		}

		// The item is inserted first because the commission complement and liberations need its
		// id.
		vendaItemDao.insert(item);

		// Aplica a comissão do vendedor ao item quando houver percentual
		Usuario vendedor = item.getVendedor() == null ? vendaAtual.getVendedor() : item.getVendedor();
		// Commission is the rounded share of the item's total net value. For example, 50.00 at 2%
		// gives 1.00.
		if (vendedor != null && vendedor.getComissao() > 0) {
			double comissao = MathUtil.roundAbnt(item.getValorLiquidoTotal() * (vendedor.getComissao() / 100));
			aplicaComissaoItem(item, comissao, vendedor.getComissao());
		}

		// Garante que o item não seja adicionado em duplicidade aos itens da venda
		final VendaItem vItemAux = Utils.forAndFind(vendaAtual.getItens(), vItem -> vItem.getId().equals(item.getId()) ? vItem : null);
		if (vItemAux == null) {
			vendaAtual.getItens().add(item);
		}

		// Liberations already granted for the item are saved now that it has an id.
		if (item.getLiberacoes().size() > 0) {
			liberacaoDao.persiteLiberacoes(item.getLiberacoes(), item.getId(), vendaAtual.getPdv().getId().intValue());
		}

		return null;
	}

	/** Altera item e, se for o último, atualiza na tela */
	public MsgErro alteraItem(VendaItem item) {

		// Validated as a change (alterando = true), so the sale total counts only the item's
		// surcharge. Taxes are recomputed before saving, and only the last item refreshes its
		// screen row.
		MsgErro erro = validaVendaItem(item, true);
		if (erro != null) {
			return erro;
		}

		if (item.getVenda() == null) {
			item.setVenda(vendaAtual);
		}

		setTributosItem(item);
		vendaItemDao.update(item);

		if (item.getLiberacoes().size() > 0) {
			liberacaoDao.persiteLiberacoes(item.getLiberacoes(), item.getId(), vendaAtual.getPdv().getId().intValue());
		}

		if (Objects.equals(item.getId(), vendaAtual.getUltimoItem().getId())) {
			tela.atualizaItem(item);
		}

		return null;
	}

	private MsgErro validaVendaItem(VendaItem item, boolean alterando) {

		Mercadoria mercadoria = item.getMercadoria();

		if (mercadoria == null) {
			return new MsgErro("A mercadoria deve ser informado!");
		}

		if (mercadoria != null && mercadoria.getUnidadeMedida() == null) {
			return new MsgErro("Unidade da mercadoria não configurada!");
		}

		// A new item adds its net value to the sale total. A changed item is already counted, so
		// only its surcharge is added. For example, a sale of 9990.00 plus a new 20.00 item gives
		// 10010.00.
		double valorLiquidoVenda = vendaAtual.getValorLiquido() + (alterando ? item.getAcrescimo() : item.getValorLiquido());

		if (configValorMaximoCupom > 0 && valorLiquidoVenda > configValorMaximoCupom) {
			// An authorisation lifts the configured maximum only up to 10000. Above that the
			// fiscal message is returned regardless.
			if (!temLiberacaoOperador(Operacao.LIBERA_VALOR_MAXIMO_CUPOM, vendaAtual.getLiberacoes()) || valorLiquidoVenda > 10000) {
				return valorLiquidoVenda > 10000
						? new MsgErro("Valor Máximo Fiscal Atingido.")
						: new MsgErro(Mensagem.VALOR_MAXIMO_VENDA_ATINGIDO);
			}
		}

		if (item.getQtde() <= 0) {
			return new MsgErro("Quantidade deve ser maior que zero");
		}
		if (item.getQtde() > 100000) {
			return new MsgErro("Quantidade máxima do item atingida");
		}
		if (item.getDesconto() < 0) {
			return new MsgErro("O desconto deve ser maior ou igual a zero!");
		}

		if (item.getAcrescimo() < 0) {
			return new MsgErro("O acrescimo deve ser maior ou igual a zero!");
		}

		// Only fractional or scale merchandise accepts quantities such as 1.5.
		if (!mercadoria.isFracionada() && !mercadoria.isBalanca() && Utl.fracionado(item.getQtde())) {
			return new MsgErro("Mercadoria não aceita quantidade fracionada");
		}

		// For example, an item of 30.00 with a 2.00 surcharge accepts discounts up to 32.00.
		if (item.getTotaisDescontos() > (item.getValorTotal() + item.getAcrescimo())) {
			return new MsgErro("Valor desconto maior que valor do item");
		}

		if (item.getValorLiquido() < 0) {
			return new MsgErro("Valor líq deve ser maior ou igual a zero");
		}

		if (configVendedorObrigatorio && item.getVendedor() == null) {
			return new MsgErro("Obrigatório informar o vendedor");
		}

		// A zero net value needs a LIBERA_VALOR_ZERO authorisation on the item.
		if (item.getValorLiquido() == 0 && !temLiberacaoOperador(Operacao.LIBERA_VALOR_ZERO, item.getLiberacoes())) {
			return new MsgErro(Mensagem.VALOR_LIQUIDO_ZERO);
		}

		if (mercadoria.isBalanca()) {
			if (item.getQtde() > configPesoMaximo && !temLiberacaoOperador(Operacao.LIBERA_PROD_PES_FORA, item.getLiberacoes())) {
				return new MsgErro(Mensagem.PESO_MAXIMO_ATINGIDO);
			}
		}

		if (configValorMaximoItem > 0 && item.getValorTotal() > configValorMaximoItem) {
			if (!temLiberacaoOperador(Operacao.LIBERA_VALOR_MAXIMO_ITEM, item.getLiberacoes()) || item.getValorTotal() > 10000) {
				return valorLiquidoVenda > 10000
						? new MsgErro("Valor Máximo Fiscal Atingido.")
						: new MsgErro(Mensagem.VALOR_MAXIMO_ITEM_ATINGIDO);
			}
		}

		// The per-sale maximum for this merchandise sums all its non-cancelled lines; see
		// atingiuQtdeMaximaItemVenda.
		if (mercadoria.getMaximoItemCupom() > 0) {
			if (atingiuQtdeMaximaItemVenda(item)) {
				return new MsgErro("O item atingiu a quantidade máxima permitida no cupom");
			}
		}

		// Scale labels must pass the EAN check digit.
		final boolean isEtiquetaBalanca = TiposUtl.isEtiquetaBalanca(item.getCodigoInformado());
		if (isEtiquetaBalanca) {
			if (!CodigoGS1.isEanValido(item.getCodigoInformado())) {
				return new MsgErro("Informe um EAN válido!");
			}
		}

		// The ICMS taxation of the store's fiscal group needs: a CEST of at least 7 characters
		// when present, a non-zero rate for CST 00, and a CEST for CSOSN 900.
		final MercadoriaTribIcms tribIcms = mercadoria.getTribEstadual(loja.getGrupoFiscalIcms());
		if (!StringUtil.nullOrEmpty(tribIcms.getCest()) && tribIcms.getCest().length() < 7) {
			return new MsgErro("CEST da mercadoria inválida!");
		}

		if (tribIcms.getCstIcms() == CstIcms.CST_ICMS_00) {
			if (tribIcms.getAliqIcms().doubleValue() == 0) {
				return new MsgErro("Alíquota ICMS obrigatória!");
			}
		}

		if (tribIcms.getCsosn() == CsosnIcms.CSOSN_ICMS_900) {
			if (StringUtil.nullOrEmpty(tribIcms.getCest())) {
				return new MsgErro("Informe um CEST!");
			}
		}

		return null;
	}

	private boolean validaVendaItemVasilhame(VendaItem item) {
		// Returns true when the item can stay without further action; false leads registraItem to
		// register the associated container item. With VAS_FLUXO_VASILHAME set to 1, container
		// processing is skipped. On self-service the weight control is suspended and the reader
		// unblocked meanwhile, and both are restored in finally.
		boolean procVasilhameNoItem = configService.asInt(Configs.VAS_FLUXO_VASILHAME) != 1;

		final WorkFlowSelfService wf = obterWorkFlowSelfService();
		final DaldanorLeitor leitor = pdvDaldanor.getLeitor();
		boolean leitorBloqueado = false;
		try {
			// No self-service, suspende o controle e libera o leitor durante o processamento
			if (wf != null) {
				wf.desativaControleSelf();
				if (leitor != null && leitor.isBloqueado()) {
					leitorBloqueado = true;
					leitor.desbloqueiaLeitor();
				}
			}
			if (!procVasilhameNoItem || vasilhameService.processaVasilhame(item)) {
				return true;
			} else if (temLiberacaoOperador(Operacao.LIBERA_ITEM_SEM_VASILHAME, item.getLiberacoes())) {
				return true;
			} else {
				// Solicita autorização para registrar o item sem vasilhame
				final Usuario u = solicitaAutorizador(Operacao.LIBERA_ITEM_SEM_VASILHAME);
				return u != null;
			}
		} finally {
			if (wf != null) {
				wf.ativaControleSelf();
				if (leitor != null && leitorBloqueado) {
					leitorBloqueado = false;
					leitor.bloqueiaLeitor();
				}
			}
		}
	}

	private boolean atingiuQtdeMaximaItemVenda(VendaItem item) {
		// Adds this item's quantity to the other non-cancelled lines of the same merchandise. For
		// example, with a maximum of 5, lines of 3 and 1 (the 1 cancelled) plus a new 2 make 5,
		// which is not above 5 and so is allowed.
		double qtdeAcumulada = item.getQtde();
		for (VendaItem i : item.getVenda().getItens()) {
			if (i.getMercadoria().getId().equals(item.getMercadoria().getId()) && !i.isCancelado() && !i.getId().equals(item.getId())) {
				qtdeAcumulada += i.getQtde();
			}
		}

		return qtdeAcumulada > item.getMercadoria().getMaximoItemCupom();
	}

	private void aplicaComissaoItem(VendaItem item, double comissao, double percentual) {
		// Sets the COMISSAOVENDEDOR complement and saves the first complement of that type,
		// inserting it when it has no id yet.
		item.setComissao(comissao, percentual, TipoCompVendaItem.COMISSAOVENDEDOR);
		try {
			if (item.getValores() == null) return;
			for (VendaItemCompValor valor : item.getValores()) {
				VendaItemCompValorDao vendaItemCompValorDao = Dao.getDaoMov(VendaItemCompValorDao.class);
				if (valor.getTipoComplemento() == TipoCompVendaItem.COMISSAOVENDEDOR) {
					if (valor.getId() == null) {
						vendaItemCompValorDao.insert(valor);
					} else {
						vendaItemCompValorDao.update(valor);
					}
					break;
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	private MsgErro aplicaDescontoItem(Usuario autorizador, VendaItem item, double desconto, double percentual) {
		// Sets the item discount, validates and saves the item, then saves the first DESCONTOITEM
		// complement. On an error, or an exception, the in-memory discount goes back to zero.
		final TipoCompVendaItem tipo = TipoCompVendaItem.DESCONTOITEM;

		opPermitida(Operacao.DESCONTO_ITEM, autorizador);

		item.setDesconto(desconto, percentual, tipo);
		try {
			final MsgErro erro = alteraItem(item);

			if (erro == null) {
				if (item.getValores() == null) return erro;
				for (VendaItemCompValor valor : item.getValores()) {
					final VendaItemCompValorDao vendaItemCompValorDao = Dao.getDaoMov(VendaItemCompValorDao.class);
					if (valor.getTipoComplemento() == TipoCompVendaItem.DESCONTOITEM) {
						if (valor.getId() == null) {
							vendaItemCompValorDao.insert(valor);
						} else {
							vendaItemCompValorDao.update(valor);
						}
						break;
					}
				}
			} else {
				item.setDesconto(0, 0, tipo);
			}
			return erro;
		} catch (Exception e) {
			item.setDesconto(0, 0, tipo);
			throw e;
		}
	}

	/**
	 * A aplicacao do desconto nos itens deve ser por tabela de precos
	 * 
	 * @param item
	 *            Item a ser descontado
	 * @param desconto
	 *            Valor do desconto
	 * @param descontoPercentual
	 *            Percentual do desconto
	 * @return Mensagem de erro caso nao consiga atualizar o item
	 */
	private MsgErro aplicaDescontoTabelaPreco(VendaItem item, double desconto, double descontoPercentual) {
		TipoCompVendaItem complemento = TipoCompVendaItem.DESCONTOTABELAPRECOITEM;
		// Same flow as aplicaDescontoItem but with the DESCONTOTABELAPRECOITEM complement. The
		// discount is reset in memory when alteraItem fails.
		item.setDesconto(desconto, descontoPercentual, complemento);
		try {
			MsgErro erro = alteraItem(item);
			if (erro == null) {
				if (item.getValores() != null) {
					for (VendaItemCompValor vic : item.getValores()) {
						VendaItemCompValorDao daoVic = Dao.getDaoMov(VendaItemCompValorDao.class);
						if (vic.getTipoComplemento() == TipoCompVendaItem.DESCONTOTABELAPRECOITEM) {
							if (vic.getId() == null)
								daoVic.insert(vic);
							else
								daoVic.update(vic);
							// somente o primeiro complemento do tipo e persistido
							break;
						}
					}
				}
			} else {
				item.setDesconto(0D, 0D, complemento);
			}
			return erro;

		} catch (Exception e) {
			item.setDesconto(0D, 0D, complemento);
			throw e;
		}
	}

	/**
	 * Aplica o acrescimo no item desejado
	 * 
	 * @param autorizador
	 * @param item
	 * @param acrescimo
	 * @param acrescimoPercentual
	 */
	private MsgErro aplicaAcrescimoItem(Usuario autorizador, VendaItem item, double acrescimo,
			double acrescimoPercentual) {
		opPermitida(Operacao.ACRESCIMO_ITEM, null);
		// Sets the item surcharge and saves the first ACRESCIMOITEM complement. An error from
		// alteraItem zeroes the surcharge in memory.
		item.setAcrescimo(acrescimo, acrescimoPercentual);
		try {
			MsgErro erro = alteraItem(item);
			if (item.getValores() != null) {
				for (VendaItemCompValor vic : item.getValores()) {
					VendaItemCompValorDao daoVic = Dao.getDaoMov(VendaItemCompValorDao.class);
					if (vic.getTipoComplemento() == TipoCompVendaItem.ACRESCIMOITEM) {
						if (vic.getId() == null)
							daoVic.insert(vic);
						else
							daoVic.update(vic);
						// somente o primeiro complemento do tipo e persistido
						break;
					}
				}
			}
			if (erro != null)
				item.setAcrescimo(0D, 0D);
			return erro;
		} catch (Exception e) {
			item.setAcrescimo(0D, 0D);
			throw e;
		}
	}

	/**
	 * Permite ajustar o valor unitario do item
	 * 
	 * @param autorizador
	 *            Usuario que autoriza o ajuste de preco
	 * @param item
	 *            Dados do item a sofrer alteracao
	 * @param novoValor
	 *            Novo valor desejado para o item
	 * @return Mensagem de erro caso houve na alteracao de item
	 */
	private MsgErro acertaValorItem(Usuario autorizador, VendaItem item, double novoValor) {
		opPermitida(Operacao.ACERTA_VALOR_ITEM, autorizador);
		double valorAnterior = item.getValorTotal();
		// The new total is quantity times the new unit price, rounded to 2 places; 3 at 4.99 gives
		// 14.97. Earlier discounts and surcharges are removed with a notice, and the old total is
		// restored if validation fails.
		item.setValorTotal(MathUtil.round2(item.getQtde() * novoValor));
		item.setValorUnitarioDisplay(novoValor);

		vendaDao.update(vendaAtual);
		tela.atualizaVenda(vendaAtual);

		if (item.getDesconto() > 0) {
			item.setDesconto(0D, 0D, TipoCompVendaItem.DESCONTOITEM);
			mensagem("Desconto aplicado anteriormente removido pois o pre\u00e7o da mercadoria foi atualizado");
		}

		if (item.getAcrescimo() > 0) {
			item.setAcrescimo(0D, 0D);
			mensagem("Acr\u00e9scimo aplicado anteriormente removido pois o pre\u00e7o da mercadoria foi atualizado");
		}

		item.setValorUnitarioDisplay(novoValor);
		vendaDao.update(vendaAtual);
		tela.atualizaVenda(vendaAtual);
		try {
			MsgErro erro = alteraItem(item);
			if (erro != null) {
				item.setValorTotal(valorAnterior);
			}
			return erro;
		} catch (Exception e) {
			item.setValorTotal(valorAnterior);
			throw e;
		}
	}

	/**
	 * Cancela o item em curso
	 * 
	 * @param autorizador
	 * @param item
	 */
	public void cancelaItem(Usuario autorizador, VendaItem item) {
		// A sale with a closed fiscal record is first resolved (closed or cancelled), and the item
		// cancel is dropped.
		if (resolveVendaFechada())
			return;
		
		removeAssociacaoItem(item);
		
		opPermitida(Operacao.CANCELA_ITEM, autorizador);

		if (item.getVenda() == null) {
			item.setVenda(vendaAtual);
		}
		// The setting chooses between deleting rows and flagging them cancelled. Element heads
		// cancel their associated lines and composition lines cancel their whole group. A flagged
		// plain line also loses its offer/promotion marks and its number.
		boolean removeItens = configService.asBoolean(Configs.GER_REMOVE_ITEM_CANCELAMENTO);
		if (item.getElementoPrincipalId() > 0) {
			cancelaItensElemento(item, removeItens);
		} else if (!StringUtil.nullOrEmpty(item.getCompostoInformado())) {
			cancelaItensComposicao(item, removeItens);
		} else {
			if (removeItens) {
				vendaItemDao.delete(item);
				vendaAtual.getItens().remove(item);
			} else {
				item.setCancelado(true);
				item.setMercadoriaOferta(false);
				item.setMercadoriaPromocaoMassiva(false);
				item.setNumItem(0);
				vendaItemDao.update(item);
			}
		}
		persisteLiberacoes(item.getLiberacoes(), item.getId(), vendaAtual.getPdv().getId());
	}

	
	private void removeAssociacaoItem(VendaItem item) {
		// Lines pointing at a cancelled container item are detached and saved, and the container
		// service drops its own reference.
		if (vendaAtual != null && item.getMercadoria().getTipo() == TipoMercadoria.VASILHAME) {
			for (VendaItem vi : vendaAtual.getItens()) {
				if (vi.getVendaItemAssociadoId() == item.getId()) {
					vi.setVendaItemAssociadoId(0);
					this.alteraItem(vi);
				}
			}
		}
		vasilhameService.removeReferenciaVasilhame(item);
	}

	/**
	 * O usuario que cancelou algum item e este deve ser composicao, assim deve
	 * ser percorrido todo carrinho e os filhos compostos pelo elemento
	 * principal sao cancelados
	 * 
	 * @param item
	 *            Item da composicao
	 * @param remove
	 *            true para que seja feito a exclusao do banco
	 */
	private void cancelaItensElemento(VendaItem item, boolean remove) {
		// Walks backwards so removing by index does not skip the next line. It touches the head
		// and every line associated with it.
		for (int i = vendaAtual.getItens().size() - 1; 0 <= i; i--) {
			VendaItem itemCancel = vendaAtual.getItens().get(i);
			if (Objects.equals(itemCancel.getId(), item.getId()) || itemCancel.getVendaItemAssociadoId() == item.getId()) {
				if (!remove) {
					itemCancel.setCancelado(true);
					itemCancel.setMercadoriaOferta(false);
					itemCancel.setMercadoriaPromocaoMassiva(false);
					vendaItemDao.update(itemCancel);
				} else {
					vendaItemDao.delete(itemCancel);
					vendaAtual.getItens().remove(i);
				}
			}
		}
	}

	/**
	 * O usuario que cancelou um item composto e este deve ser composicao
	 * 
	 * @param item
	 *            Item da composicao
	 * @param remove
	 *            true para que seja feito a exclusao do banco
	 */
	private void cancelaItensComposicao(VendaItem item, boolean remove) {
		Mercadoria mercadoria = Dao.getDao(MercadoriaDao.class).findKey(item.getCompostoInformado());
		List<MercadoriaComposicao> lstPai = mercadoria.carregaMercadoriasComposicoesFilhos(loja, item.getTabelaPreco());
		Mercadoria primeira = lstPai.get(0).getMercadoria();
		Mercadoria ultima = lstPai.get(lstPai.size() - 1).getMercadoria();
		boolean trabalhando = false;
		for (int i = vendaAtual.getItens().size() - 1; 0 <= i; i--) {
			VendaItem itemCancel = vendaAtual.getItens().get(i);
			if (!item.isCancelado() && !StringUtil.nullOrEmpty(itemCancel.getCompostoInformado())
					&& itemCancel.getCompostoInformado().equals(item.getCompostoInformado())
					&& ultima.getCodigo().equals(itemCancel.getCodigoInformado())
					&& itemCancel.getNumItem() >= item.getNumItem()
					&& itemCancel.getNumItem() - lstPai.size() + 1 <= item.getNumItem()) {
				trabalhando = true;
			}
			if (trabalhando) {
				if (!remove) {
					itemCancel.setCancelado(true);
					itemCancel.setMercadoriaOferta(false);
					itemCancel.setMercadoriaPromocaoMassiva(false);
					vendaItemDao.update(itemCancel);
				} else {
					vendaItemDao.delete(itemCancel);
					vendaAtual.getItens().remove(i);
				}
			}
			if (trabalhando)
				if (primeira.getCodigo().equals(itemCancel.getCodigoInformado())) {
					break;
				}
		}
	}

	/**
	 * Operacao que procura a finalizadora informada no pacote entrada
	 * @param pct
	 */
	private Tuple2<Boolean, Finalizadora> extraiFinalizadora(EntradaDado.Dado pct) {
		// Repeats the payment dialog until one is chosen or the last input was ESC. The Boolean is
		// true only when a payment was picked.
		if (pct.operacao == Operacao.REGISTRA_FINALIZADORA) {
			Finalizadora finalizadora = solicitaFinalizadora();
			if (finalizadora == null && (ultimoPacoteEntrada == null || ultimoPacoteEntrada.operacao != Operacao.ESC)) {
				return extraiFinalizadora(pct);
			} else {
				return new Tuple2<>(finalizadora != null, finalizadora);
			}
		}
		return new Tuple2<>(false, null);
	}

	/**
	 * Verifica se o pacote causa o registro de uma finalizadora
	 * @param pct
	 */
	public boolean pacoteRegistroFinalizadora(EntradaDado.Dado pct) {
		// Returns true when the packet was used for payment handling. While a weight is awaited it
		// is always consumed. An empty ENTRA without the dialog is consumed with no effect.
		if (contemStatus(PdvStatus.AGUARDANDO_PESO))
			return true;
		if (pct.operacao == Operacao.ENTRA) {
			if (pct.valor.toString().equals("") && !configExibeDialogoFinalizadora) {
				return true;
			}
			if (verificaStatus(PdvStatus.REGISTRANDO_FINALIZADORA)
					|| contemStatus(PdvStatus.TOTALIZANDO_CUPOM)) {
				// While paying, code 0 or negative opens the dialog (0 shows an error instead when
				// the dialog is off). A positive code is a payment id; TROCO_PIX gets payment 1 as
				// its change method.
				int codigo = pct.asInt();
				if (codigo <= 0) {
					if (codigo != 0 || configExibeDialogoFinalizadora) {
						pct.operacao = Operacao.REGISTRA_FINALIZADORA;
						Tuple2<Boolean, Finalizadora> finPct = extraiFinalizadora(pct);
						if (finPct.b != null)
							operRegistraFinalizadora(finPct.b);
						return finPct.a;
					} else {
						msgErro("Informe uma finalizadora valida ");
						return true;
					}
				} else {
					Finalizadora finalizadora = this.finalizadoraDao.findKey(codigo);
					if (finalizadora == null) {
						msgErro("Finalizadora n\u00e3o cadastrada: " + codigo);
						return true;
					} else {
						if (finalizadora.getTipo() == FinalizadoraTipo.TROCO_PIX) {
							finalizadora.setFinalizadoraTroco(this.finalizadoraDao.findKey(1));
						}
						operRegistraFinalizadora(finalizadora);
					}
				}
			}
		} else {
			Operacao operAux = null;
			// Other keys are mapped to an operation. Sale cancellation and the function key are
			// left to other handlers. A decoded code above 0 registers that payment, -1 becomes
			// ESC, and anything else opens the dialog.
			EntradaDado.Dado dado = extraiOperacao(pct, false);
			if (dado != null) {
				operAux = dado.operacao;
			}

			if (operAux != null && (operAux.equals(Operacao.CANCELA_VENDA) || operAux.equals(Operacao.FUNCAO))) {
				return false;
			}

			if (operAux != null && pct != null) {
				if (pct.operacao.equals(Operacao.REGISTRA_FINALIZADORA)) {
					int codigo = decodificaFinalizadora(pct);
					if (codigo > 0) {
						Finalizadora finalizadora = this.finalizadoraDao.findKey(codigo);
						if (finalizadora == null) {
							msgErro("Finalizadora n\u00e3o cadastrada: " + codigo);
							return false;
						} else {
							operRegistraFinalizadora(finalizadora);
							return true;
						}
					} else if (codigo == -1) {
						pct.operacao = Operacao.ESC;
						pct.valor = null;
						return false;
					} else {
						Tuple2<Boolean, Finalizadora> finPct = extraiFinalizadora(pct);
						if (finPct.b != null) {
							operRegistraFinalizadora(finPct.b);
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Valida se a venda esta paga e verifica se precisa finalizar
	 */
	public void verificaVendaPaga() {
		// While paying with nothing left to pay, the fiscal device is checked first. An emitted
		// document is closed directly, otherwise the operator confirms. Outside that state the
		// sale is closed right away.
		if (this.vendaAtual != null && verificaStatus(PdvStatus.REGISTRANDO_FINALIZADORA)
				&& this.vendaAtual.getValorRestante() <= 0) {

			Tuple2<DaldanorSat.RetornoSAT, DaldanorNF> retornoCunsultaSatNfce = VendaService.getInstance()
					.verificaFiscalVenda(this.vendaAtual, false); 
			DaldanorSat.RetornoSAT retornoSat = retornoCunsultaSatNfce.a; 
			DaldanorNF retornoNfce = retornoCunsultaSatNfce.b; 

			if (retornoSat == null && retornoNfce == null) {
				if (confirma("Venda atual est\u00e1 paga, finalizar cupom?")) {
					DaldanorLogger.info("Venda atual est\u00e1 paga, finalizar cupom? COO=" + this.vendaAtual.getCoo());
					encerraVenda(null);
				}
			} else {
				encerraVenda(retornoSat != null ? retornoSat : retornoNfce);
			}
		} else {
			encerraVenda(null);
		}
	}

	private MsgErro alteraFinalizadora(FinalizadoraValor finalizadoraValor) {
		return alteraFinalizadora(finalizadoraValor, true);
	}

	/**
	 * Atualiza uma finalizadora da venda
	 * 
	 * @param finalizadoraValor
	 * @param validaCompleto
	 */
	private MsgErro alteraFinalizadora(FinalizadoraValor finalizadoraValor, boolean validaCompleto) {
		validaVendaAberta();
		// validaCompleto false (used by operLiberaVendaComTef) runs the lighter payment
		// validation. Liberations are saved after the payment row.
		MsgErro erro = validaFinalizadora(finalizadoraValor, validaCompleto);
		if (erro != null) {
			return erro;
		}
		this.finalizadoraValorDao.update(finalizadoraValor);
		if (finalizadoraValor.getLiberacoes().size() > 0) {
			this.liberacaoDao.persiteLiberacoes(finalizadoraValor.getLiberacoes(), finalizadoraValor.getId(),
					this.vendaAtual.getPdv().getId());
		}
		return null;
	}

	/**
	 * Aplica desconto a finalizadora
	 * 
	 * @param autorizador
	 * @param finalizadoraValor
	 * @param desconto
	 * @param descontoPercentual
	 */
	private MsgErro aplicaDescontoFinalizadora(Usuario autorizador, FinalizadoraValor finalizadoraValor,
			double desconto, double descontoPercentual) {
		// A paid TEF line cannot be discounted, and the discount may not exceed the line's value.
		// Both fields go back to zero if saving fails.
		opPermitida(Operacao.DESCONTO_FINALIZADORA, autorizador);

		if (finalizadoraValor.getFinalizadora().isUtilizaTEF() && finalizadoraValor.isPago()) {
			return new MsgErro("N\u00e3o \u00e9 poss\u00edvel aplicar o desconto porque existe pend\u00eancias de tef");
		}
		if (desconto > finalizadoraValor.getValor()) {
			return new MsgErro("O desconto n\u00e3o pode ser maior que o valor da finalizadora");
		}
		finalizadoraValor.setDesconto(desconto);
		finalizadoraValor.setDescontoPercentual(descontoPercentual);

		try {
			MsgErro erro = alteraFinalizadora(finalizadoraValor);
			if (erro != null) {
				finalizadoraValor.setDesconto(0D);
				finalizadoraValor.setDescontoPercentual(0D);
			}
			return erro;
		} catch (Exception e) {
			finalizadoraValor.setDesconto(0D);
			finalizadoraValor.setDescontoPercentual(0D);
			throw e;
		}
	}

	/**
	 * Aplica acrescimo na finalizadora
	 * 
	 * @param autorizador
	 * @param finalizadoraValor
	 * @param acrescimo
	 * @param acrescimoPercentual
	 */
	private MsgErro aplicaAcrescimoFinalizadora(Usuario autorizador, FinalizadoraValor finalizadoraValor,
			double acrescimo, double acrescimoPercentual) {
		// A paid TEF line cannot take a surcharge. Both fields go back to zero if saving fails.
		opPermitida(Operacao.ACRESCIMO_FINALIZADORA, autorizador);
		if (finalizadoraValor.getFinalizadora().isUtilizaTEF() && finalizadoraValor.isPago()) {
			return new MsgErro("N\u00e3o \u00e9 poss\u00edvel aplicar o acr\u00e9scimo porque existe pend\u00eancias de tef");
		}
		finalizadoraValor.setJuro(acrescimo);
		finalizadoraValor.setJuroPercentual(acrescimoPercentual);
		try {
			MsgErro erro = alteraFinalizadora(finalizadoraValor);
			if (erro != null) {
				finalizadoraValor.setJuro(0D);
				finalizadoraValor.setJuroPercentual(0D);
			}
			return erro;
		} catch (Exception e) {
			finalizadoraValor.setJuro(0D);
			finalizadoraValor.setJuroPercentual(0D);
			throw e;
		}
	}

	/**
	 * Procura a tabela de preco da finalizadora de cada item para descontar o valor
	 * pago
	 * @param tabelaPrecoId 
	 */
	public void aplicaDescontoFinalizadoraTabela(int tabelaPrecoId) {
		// Items dearer than their price in the payment's table get the difference as a
		// DESCONTOTABELAFINALIZADORA complement. For example, qty 3 with total 30.00 and table
		// price 9.00 gives 3.00 off. The previous table id is kept so
		// removeDescontoAcrescimoFinalizadora can restore it.
		boolean teveDesconto = false;
		for (VendaItem item : this.vendaAtual.getItens()) {
			if (!item.isCancelado()) {
				double valorTabela = MathUtil.round2(item.getMercadoria().getPrecoPorTabelaId(tabelaPrecoId) * item.getQtde());
				double valorItem = item.getValorTotal() - item.getTodosDescontos();
				double dif = MathUtil.round2(valorItem - valorTabela);
				if (dif > 0) {
					VendaItemCompValor valor = new VendaItemCompValor();
					item.getValores().add(valor);
					valor.setVendaItem(item);
					valor.setValor(dif);
					valor.setTipoComplemento(TipoCompVendaItem.DESCONTOTABELAFINALIZADORA);
					Dao.getDaoMov(VendaItemCompValorDao.class).insert(valor);
					item.setTabelaPrecoIdAnterior(item.getTabelaPrecoId());
					item.setTabelaPrecoId(tabelaPrecoId);
					this.vendaItemDao.update(item);
					teveDesconto = true;
				}
			}
		}
		if (teveDesconto) {
			this.tela.atualizaFinalizacao(this.vendaAtual);
		}
	}

	/**
	 * Remove o desconto da finalizadora
	 * @param dadosComplementar
	 */
	public void removeDescontoAcrescimoFinalizadora(String dadosComplementar) {
		// Removes payment-related complements from non-cancelled items. With a filter, only those
		// whose dadosComplementar equals it go; cancelaFinalizadora passes the payment id. Matches
		// are collected first so the list is not changed while it is iterated. A saved previous
		// price table is then restored.
		PromocaoService.getInstance().limpaPromocaoMemoriaPorBins(vendaAtual);
		boolean temDadosComplementar = !StringUtil.nullOrEmpty(dadosComplementar);

		for (VendaItem item : this.vendaAtual.getItens()) {
			if (!item.isCancelado() && !item.getValores().isEmpty()) {
				List<VendaItemCompValor> toRemove = new ArrayList<>();
				for (VendaItemCompValor vic : item.getValores()) {
					if (vic.getTipoComplemento().isFinalizadora()
							&& (!temDadosComplementar || vic.getDadosComplementar().equals(dadosComplementar))) {
						toRemove.add(vic);
					}
				}
				for (VendaItemCompValor vic : toRemove) {
					item.getValores().remove(vic);
					Dao.getDaoMov(VendaItemCompValorDao.class).delete(vic);
				}
				if (item.getTabelaPrecoIdAnterior() > 0) {
					item.setTabelaPrecoId(item.getTabelaPrecoIdAnterior());
					this.vendaItemDao.update(item);
					item.setTabelaPrecoIdAnterior(0);
				}
			}
		}
		this.tela.atualizaVenda(vendaAtual);
	}

	public void removeDescontoAcrescimoFinalizadora() {
		removeDescontoAcrescimoFinalizadora(null);
	}

	/**
	 * Cancela um pagamento efetuado
	 * 
	 * @param autorizador
	 * @param finalizadoraValor
	 */
	protected void cancelaFinalizadora(Usuario autorizador, FinalizadoraValor finalizadoraValor) {
		cancelaFinalizadora(autorizador, finalizadoraValor, true);
	}

	/**
	 * Cancela um pagamento efetuado
	 * 
	 * @param autorizador
	 * @param finalizadoraValor
	 */
	protected void cancelaFinalizadora(Usuario autorizador, FinalizadoraValor finalizadoraValor,
			boolean validaOperacaoPermitida) {
		// An existing closed fiscal record is resolved first. The workflow can veto with an
		// exception, and a failed TEF reversal stops here. Without a TEF BIN and with removal
		// configured the row is deleted. Otherwise it keeps its place with its adjustments and
		// number zeroed. Last, complements tagged with this payment's id are removed.
		if (resolveVendaFechada())
			return;
		
		MsgErro erro;
		if (finalizadoraValor == null) {
			throw new ApplicationException("\u00c9 obrigat\u00f3rio informar uma finalizadora valor para cancelar");
		}
		if (validaOperacaoPermitida) {
			opPermitida(Operacao.CANCELA_FINALIZADORA, autorizador);
		}
		
		if (!notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_FINALIZADORA_ANTES, finalizadoraValor)) {
			throw new ApplicationException("Cancelamento da finalizadora bloqueado por WorkFlow");
		}
		
		if (finalizadoraValor.isTef()) {
			if (!DaldanorTefService.getInstance().cancelaTransacao(finalizadoraValor)) {
				return;
			}
		}

		if (this.configService.asBoolean(Configs.GER_REMOVE_FINALIZ_CANCELAMENTO) && (finalizadoraValor
				.getDocumentoString(FinalizadoraDocTipo.TEF_BIN) == null
				|| (finalizadoraValor != null
						&& finalizadoraValor.getDocumentoString(FinalizadoraDocTipo.TEF_BIN).trim().length() == 0))) {
			this.finalizadoraValorDao.delete(finalizadoraValor);
			this.vendaAtual.getFinalizadoras().remove(finalizadoraValor);
		} else {
			/* com finalizadora de cartao na venda a finalizadora
			 * nao recebe a flag de cancelado
			 */
			if (!this.vendaAtual.temFinalizadoraCartao()) {	
				finalizadoraValor.setCancelado(true);
			}
			
			finalizadoraValor.setDesconto(0D);
			finalizadoraValor.setDescontoPercentual(0D);
			finalizadoraValor.setJuro(0D);
			finalizadoraValor.setJuroPercentual(0D);
			finalizadoraValor.setNumItem(0);
			erro = alteraFinalizadora(finalizadoraValor);
			if (erro != null) {
				msgErro(erro.getComplemento());
				return;
			}
		}
		
		removeDescontoAcrescimoFinalizadora(String.valueOf(finalizadoraValor.getId()));
		
		notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_FINALIZADORA_APOS, finalizadoraValor);
	}

	public void liberaCliente(Usuario autorizador, FinalizadoraValor finalizadoraValor) {
		// Only checks that the operation is allowed for the authoriser.
		opPermitida(Operacao.LIBERA_CLIENTE, autorizador);
	}

	/**
	 * Operacao para reimprimir o cupom de uma venda pesquisada
	 */
	public void operReimprimeCupom() {
		// The authorisation is asked before the search, and it is saved and sent only when a sale
		// was found and printed.
		Liberacao lib = solicitaLiberacao(Operacao.REIMPRIME_CUPOM);
		if (lib == null)
			return;

		Venda vndImprimir = pesquisaVenda(true, true);
		if (vndImprimir != null) {
			imprimeCupom(vndImprimir);
			lib.setReferenciaId(vndImprimir.getId());

			persisteEnviaLiberacao(lib);
		}
	}

	
	public void operReimprimeElementos() {
		// Sales without elements show a message and keep the authorisation unsaved.
		Liberacao lib = solicitaLiberacao(Operacao.REIMPRIME_ELEMENTOS);
		if(lib == null) {
			return;
		}
		Venda vndImprimir = pesquisaVenda(true, true);
		if(vndImprimir != null) {
			if(Utils.nullOrEmpty(SetorImpressaoService.getVendaItemElementos(vndImprimir))) {
				msgErro("A Venda informada não possui elementos associados");
			}else {
				imprimeElementos(vndImprimir, SetorImpressaoService.getSetoresImpressoes(vndImprimir));
				lib.setReferenciaId(vndImprimir.getId().longValue());
				persisteEnviaLiberacao(lib);
			}
		}
	}

	public void reimprimeCupomTef(Usuario autorizador, Venda venda) {
		// Only checks that the operation is allowed for the authoriser.
		opPermitida(Operacao.REIMPRIME_TEF, autorizador);
	}

	
	


	/**
	 * Returns false when the sale has no closed fiscal record. Otherwise it asks whether to close
	 * or cancel the sale, repeats the question for any other answer, and returns true after acting
	 * so the caller drops its operation.
	 */
	private boolean resolveVendaFechada() {
		while (true) {
			boolean possuiVendaFechada = vendaAtual.getSituacao() == VendaSituacao.FECHADA || vendaAtual.getVendaSATNFCe(VendaSituacao.FECHADA) != null;
			if (!possuiVendaFechada) {
				return false;
			}
			//tratamento para a existencia de registros fiscais
			int respDialog = confirma("Existe um registro fiscal da venda aberta no PDV\nDeseja:", "Encerrar a venda", " Cancelar a venda");
			switch (respDialog) {
			case 1:
				encerraVenda(null);
				return true;
			case 2:
				operCancelaVenda(true, null);
				return true;
			default:
			}
		}
	}

	private boolean validaVendaAtiva() {
		if (vendaAtual == null) {
			msgErro("Não existe venda ativa.");
			return true;
		}
		// With no active sale the message is shown and true is returned, so resolveVendaFechada
		// only runs when there is a sale.
		return resolveVendaFechada();
	}

	public void operIdentificaCliente(){
		// A null answer from the invoice prompt aborts. An empty string clears the CPF/CNPJ
		// through identificaCliente.
		String cpfCnpjCliente = pdvLocal.getCtxCpfCnpjCliente();
		
		String cpfCnpj = validaClienteNota(cpfCnpjCliente);
		if (cpfCnpj == null) {
			return;
		}
		identificaCliente(cpfCnpj);
	}


	public void operIdentificaClienteCRM() {
		// Copies the CRM customer from the context into the sale. A changed customer CPF reapplies
		// mass promotions. A context price table that is found recalculates all items.
		opValida(Operacao.INDENTIFICA_CLIENTE_CRM);
		notificaEvento(TipoEventoWorkFlow.IDENTIFICA_CLIENTE_CRM_ANTES);

		if (vendaAtual != null) {
			boolean aplicarPromocaoMassivaeAtualizaVenda = !Objects.equals(vendaAtual.getCpfCnpjCliente(), pdvLocal.getCtxCpfCnpjCliente());
			vendaAtual.setCpfCnpjCliente(pdvLocal.getCtxCpfCnpjCliente());
			vendaAtual.setNome(pdvLocal.getCtxNomeCliente());
			vendaAtual.setRgCliente(pdvLocal.getCtxRgCliente());
			vendaAtual.setDataNascimentoCliente(pdvLocal.getCtxDataNascimentoCliente());
			String transacoesId = pdvLocal.getCtxTransacaoId();
			if (!StringUtil.nullOrEmpty(transacoesId)) {
				insereTransacoesIdNoVendaComplemento(transacoesId);
			}
			if (pdvLocal.getCtxTabelaPrecoId() != 0) {
				vendaAtual.setTabelaPrecoId(pdvLocal.getCtxTabelaPrecoId());
			}

			alteraVenda();

			TabelaPreco tabela = Dao.getDao(TabelaPrecoDao.class).find(pdvLocal.getCtxTabelaPrecoId());
			if(tabela != null){
				recalculaItemVendaTabelaNova(vendaAtual, tabela);
			}
			promocaoMassivaService.limpaPromocaoMemoria(vendaAtual);
			if (aplicarPromocaoMassivaeAtualizaVenda) {
				promocaoMassivaService.aplicaPromocaoVenda(vendaAtual);
				tela.atualizaVenda(vendaAtual);
				tela.atualizaControlesStatus();
			}
			tela.setTexto(ComponenteSistema.NOME_CLIENTE, vendaAtual.getNome());
			notificaEvento(TipoEventoWorkFlow.IDENTIFICA_CLIENTE_CRM_APOS);

		}
	}



	private Venda abreVenda(PacoteDados18 rgData) {

		if(qtdeLicencaExcedida()){
			return null;
		}
		notificaEvento(TipoEventoWorkFlow.ABERTURA_VENDA_ANTES);
		if(configSolicitaClienteLoja){
			solicitaClienteLoja();
		}
		sempreVerde =  false;
		cpfCupomVerde = null;
		String cpfCnpjCliente = pdvLocal.getCtxCpfCnpjCliente();
		String cpfCnpjNota = pdvLocal.getCtxCpfCnpj();
		String transacoesId = pdvLocal.getCtxTransacaoId();

		Usuario vendedor = null;
		
		//reinicia os dados para abrir nova venda
		limpaDados();
		
		if (cpfCnpjNota == null) {
			boolean pedeClienteNota = configService.asInt(Configs.NFP_SOLICITAR_AUTO_CLIENTE) == 2;
			if (pedeClienteNota) {
				cpfCnpjNota = solicitaCpfCnpjClienteNota(cpfCnpjCliente);
			}
		}
		if (!validaCnpjClienteNota(cpfCnpjNota)) {
			return null;
		}

		if (temServicoCupomVerde && CupomVerdeService.getInstance().opcaoCupomSempreVerde()){
			Tuple2<String, Boolean> ret = informaCpfDesejado(cpfCnpjNota, cpfCnpjCliente, TipoServico.CUPOM_VERDE);
			String cpfEnvio = ret.a;
			boolean abandonar = ret.b;
			if (!StringUtil.nullOrEmpty(cpfEnvio) && !abandonar) {
				CupomVerdeResponse cupomVerdeResponse = CupomVerdeService.getInstance().consultaCpf(cpfEnvio);
				sempreVerde = cupomVerdeResponse.isCupomSempreVerde();
				cpfCupomVerde = cupomVerdeResponse.getCpf();
			}
		}

		int pedeVendedor = configService.asInt(Configs.GER_IDENTIFICA_VENDEDOR);
		// A loaded order supplies the seller: its operator, otherwise the seller of its first
		// item.
		if(pedido != null) {
			vendedor= pedido.getOperador();
			if(vendedor == null) {
				for(PedidoItem itensPedido: pedido.getItens()) {
					if(Integer.valueOf(itensPedido.getVendedorId()) != null) {
						vendedor = usuarioDao.find(itensPedido.getVendedorId());
						break;
					}
				}
			}
		}
		// Setting above 0 asks for a seller. Setting 2 makes it mandatory, so a missing answer
		// aborts the opening.
		if (pedeVendedor > 0 && vendedor == null) {
			limpaDados();
			vendedor = solicitaVendedor();
			if (vendedor==null && (pedeVendedor==2)) {
				msgErro("Obrigatório informar o vendedor.");
				return null;
			}
		}
		int tabelaPrecoId = pdvLocal.getCtxTabelaPrecoId();
		if (tabelaPrecoId == 0) {
			tabelaPrecoId = 1;
		}
		TabelaPreco tabelaPreco = tabelaPrecoDao.find(tabelaPrecoId);
		Venda venda = iniciaVenda(vendedor, cpfCnpjNota, pdvLocal.getCtxCpfCnpjCliente(), pdvLocal.getCtxNomeCliente(),
				tabelaPreco, rgData, transacoesId);
		
		tela.setTexto(ComponenteSistema.NOME_CLIENTE, venda.getNome());
		tela.setTexto(ComponenteSistema.CPF_CNPJ_NOTA, venda.getCpfCnpj());
		
		// Setting 1 loads the suggested merchandise as soon as the sale opens.
		if (momentoSugereMercadoria == 1) {
			preencheMercadoriaSugerida();
		}
		return venda;
	}

	private String solicitaCpfCnpjClienteNota(String cpfCnpjCliente) {
		// Uses the state-invoice panel when defined, otherwise the question dialog.
		String cpfCnpjNota;
		if(Tela.get().getStatusPaineisCriados().contains(TipoStatusCliente.SYS_PAINEL_NOTA_ESTADO.getDescricao())) {
			cpfCnpjNota = solicitaClientePainel(TipoStatusCliente.SYS_PAINEL_NOTA_ESTADO, "", cpfCnpjCliente);
		} else {
			cpfCnpjNota = validaClienteNota(cpfCnpjCliente);
			if (cpfCnpjNota == null) {
				return null;
			}
		}
		return cpfCnpjNota;
	}

	private boolean validaCnpjClienteNota(String cnpj) {
		// Only values longer than 12 characters (a CNPJ) are checked. "12345678000199" is rejected
		// when the store's CNPJ contains "12345678".
		if (!StringUtil.nullOrEmpty(cnpj) && cnpj.length() > 12) {
			// compara a raiz do CNPJ (8 primeiros dígitos) com o CNPJ da loja
			String cnpjAux = cnpj.substring(0, 8);
			String cnpjLojaPdv = pdvLocal.getPdv().getLoja().getCnpj();
			if (cnpjLojaPdv.contains(cnpjAux)) {
				msgErro("CNPJ para a nota do estado não pode ser igual o CNPJ da loja.");
				return false;
			}
		}
		return true;
	}


	private void solicitaClienteLoja(){

		boolean resp = confirma("Cliente Loja/Convênio?");
		if(resp){
			do{
				String cdg = solicitaClienteB();
				if(!StringUtil.nullOrEmpty(cdg)){
					Cliente cli = null;
					cli = clienteDao.findByAttribute("nroCartao", cdg);
					if(cli == null){
						cli = clienteDao.findByAttribute("cpfCnpj", cdg);
						if(cli == null){
							cli =  clienteDao.firstResult("'"+ cdg.replace("'", "''") +"' in (dependente1, dependente2, dependente3)");
						}
					}
					if(cli != null){
						if(confirma(cli.getNomeFantasia()+"?")){
							if(cli.getTabelaPrecoId() > 0){
								pdvLocal.setCtxTabelaPrecoId(cli.getTabelaPrecoId());
								pdvLocal.setCtxCpfCnpjCliente(cli.getCpfCnpj());
								pdvLocal.setCtxNomeCliente(cli.getNomeFantasia());
							}
							break;
						}
					}else{
						msgErro("Cliente não encontrado.");
					}
				}
			}while (confirma("Informar cliente novamente?"));
		}
	}

	private String validaClienteNota(String cpfCnpjCliente){
		// A context CPF/CNPJ of at least 11 characters can be reused; the configured question
		// loses its "Deseja " prefix, so "Deseja Nota do Estado?" becomes "Deseja reaproveitar
		// CPF/CNPJ Nota do Estado?". Returns "" when the typed CNPJ is the store's own.
		String cpfCnpjNota = null;
		String config = configService.asString(Configs.NFP_PERGUNTA_NOTA_ESTADO);
		String pergunta = !StringUtil.nullOrEmpty(config)? config: "Deseja Nota do Estado?";
		if(!StringUtil.nullOrEmpty(cpfCnpjCliente) && cpfCnpjCliente.length() >= 11){
			if (confirma("Deseja reaproveitar CPF/CNPJ "+ pergunta.replace("Deseja ", ""))) {
				cpfCnpjNota = cpfCnpjCliente;
			}
		}
		if(cpfCnpjNota == null){
			cpfCnpjNota = solicitaNotaEstado(pergunta);
			if (!validaCnpjClienteNota(cpfCnpjNota)) {
				return "";
			}
		}
		return cpfCnpjNota;
	}

	
	
	/**
	 * Input of up to 3 characters is a position counted from 1, so "7" is the seventh line. Longer
	 * input is decoded as a barcode and matched against non-cancelled lines; several matches open
	 * a choice by position.
	 */
	private VendaItem solicitaItem() {
		List<VendaItem> itens = vendaAtual.getItens();
		EntradaDado.Dado dado = solicitaDado("Posição item ou cód. barras", TipoDado.INTEIRO,
				String.valueOf(vendaAtual.sugereUltimoItemVendido()));
		if (dado.isEsc()) {
			return null;
		}
		String itemCod = dado.asString();
		VendaItem item = null;
		int pos = 0;
		if (itemCod.length() <= 3) {
			pos = Integer.valueOf(itemCod);
			if (pos == 0 || pos > itens.size()) {
				msgErro("Posição informada é inválida: " + pos);
				return null;
			}
		} else {  // Código barras
			CodigoGS1 codigoGS1 = new CodigoGS1(itemCod, configQtdeDigitosBalanca, configGetiquetaTipoBalanca);

			if (codigoGS1.getCodigo() == null) {
				msgErro("Código informado não é válido: " + itemCod);
			}

			itemCod = codigoGS1.getCodigoInformado();

			List<VendaItem> itensCod = new ArrayList<>();
			for (VendaItem i : itens) {
				if (!i.isCancelado() && i.getCodigoInformado().equals(itemCod)) {
					itensCod.add(i);
				}
			}
			if (itensCod.isEmpty()) {
				msgErro("Código barras informado não encontrado");
				return null;
			} else if (itensCod.size() != 1) {
				List<Tuple2<Integer, String>> opcoes = new ArrayList<>();
				for (VendaItem i : itensCod) {
					if (!i.isCancelado()) {
						int p = itens.indexOf(i) + 1;
						String qtde = Utl.formataQtde(i.getQtde());
						String valor = Utl.formataMoeda(i.getValorTotal());
						String txt = "seq: " + p + "qtde: " + qtde + " valor: " + valor;
						Tuple2<Integer, String> op = new Tuple2<>(p, txt);
						opcoes.add(op);
					}
				}
				Integer sel = null;
				do {
					sel = solicitaOpcao("Escolha uma posição", opcoes);
					if (sel == null) {
						return null;
					} else {
						if (sel > 0 && itens.get(sel-1) != null) {
							item = itens.get(sel-1);
							break;
						}
					}
					msgErro("O item selecionado não está na lista.");
				} while (sel != null);
			} else {
				pos = itens.indexOf(itensCod.get(0)) + 1;
			}
			itemSolicitadoPeloCodigoBarras = true;
		}
		if (item==null) {
			item = itens.get(pos-1);
		}
		// Lines tied to another line through a non-container association cannot be picked on their
		// own.
		if (validaPosicaoItem(item)) {
			msgErro("Posição informada é inválida: " + pos);
			return null;
		}
		if (item.isCancelado()) {
			msgErro("Item informado está cancelado: " + pos);
			return null;
		}

		return item;
	}

	private boolean validaPosicaoItem(VendaItem item){
		return item.getVendaItemAssociadoId() > 0 && item.getMercadoria().getMercadoriaAssociada() != null && item.getMercadoria().getMercadoriaAssociada().getTipo() != TipoMercadoria.VASILHAME;
	}

	// retrocede até a última finalizadora não cancelada (posição a partir de 1, 0 quando não há)
	private int sugereUltimaFinalizadoraValida(int ultimaFinalizadora) {
		if (ultimaFinalizadora == 0) {
			return 0;
		}
		// For example, with three payments and the third cancelled, 3 becomes 2.
		if (vendaAtual.getFinalizadoras().get(ultimaFinalizadora - 1).isCancelado()) {
			ultimaFinalizadora--;
			return sugereUltimaFinalizadoraValida(ultimaFinalizadora);
		}
		return ultimaFinalizadora;
	}

	/**
	 * Maps the validation message to the authorisation that lifts it. The sale maximum is attached
	 * to the sale, the rest to the item. Returns true when one was granted so the caller retries.
	 * A missing message returns false and an unmapped one throws.
	 */
	private boolean solicitaLiberacoesItem(VendaItem item, MsgErro erro) {
		if(erro.getMensagem() == null)
			return false;
		Liberacao lib;
		switch (erro.getMensagem()){
		case VALOR_LIQUIDO_ZERO:
			lib = solicitaLiberacao(Operacao.LIBERA_VALOR_ZERO);
			if(lib == null){
				return false;
			}else{
				item.getLiberacoes().add(lib);
			}
			break;
		case PESO_MAXIMO_ATINGIDO:
			lib = solicitaLiberacao(Operacao.LIBERA_PROD_PES_FORA);
			if(lib == null){
				return false;
			}else{
				item.getLiberacoes().add(lib);
			}
			break;
		case VALOR_MAXIMO_ITEM_ATINGIDO:
			lib = solicitaLiberacao(Operacao.LIBERA_VALOR_MAXIMO_ITEM);
			if(lib == null){
				return false;
			}else{
				item.getLiberacoes().add(lib);
			}
			break;
		case VALOR_MAXIMO_VENDA_ATINGIDO:
			lib = solicitaLiberacao(Operacao.LIBERA_VALOR_MAXIMO_CUPOM);
			if (lib == null) {
				return false;
			} else {
				vendaAtual.getLiberacoes().add(lib);
			}
			break;
		case LIBERA_ITEM_VASILHAME:
			lib = solicitaLiberacao(Operacao.LIBERA_ITEM_SEM_VASILHAME);
			if (lib == null) {
				return false;
			} else {
				item.getLiberacoes().add(lib);
			}
			break;
		default: throw new ApplicationException("Tipo de mensagem não mapeada: " + erro.getMensagem());
		}
		return true;
	}

	private void preparaNovaVenda() {
		// Shows pending service messages and waits the configured seconds: for ESC on attended
		// terminals, on the closing panel or a thank-you message on self-checkout. Then it clears
		// CRM and sale state and warns about cash thresholds.
		if (vendaService.getMensagens() != null) {
			mensagemDialogo(vendaService.getMensagens());
		}
		int tempoEspera = configService.asInt(Configs.GER_TEMPO_ESPERA_AGUARD_RETORNO);
		if (!pdvDaldanor.isSelfCheckout()) {
			aguardaEscMsg(tempoEspera);
		} else {
			String painel = TipoStatusCliente.SYS_PAINEL_ENCERRA_VENDA.getDescricao();
			if (Tela.get().temPainelStatusCliente(painel)) {
				pdvDaldanor.setStatusCliente(painel);
				aguardaEsc(tempoEspera);
				pdvDaldanor.clearStatusCliente();
			} else {
				try {
					tela.mostraMensagemProcessando("volte_sempre", "Obrigado pela preferência, volte sempre");
					Utils.sleep(tempoEspera * 1000);
				} finally {
					tela.fechaMensagemProcessando("volte_sempre");
				}
			}
		}
		setCrmCliente(null);
		limpaCamposVendaAtual();
		tela.limpaControlesVenda();
		notificaEvento(TipoEventoWorkFlow.PREPARA_NOVA_VENDA, null);

		if (atingiuValorBloqueioSangria()) {
			String bloqueioSangria = configService.asString(Configs.GER_MSG_BLOQUEIO_SANGRIA);
			mensagemDialogo(bloqueioSangria);
		} else if(atingiuValorAvisoSangria()) {
			String avisoSangria = configService.asString(Configs.GER_MSG_AVISO_SANGRIA);
			mensagemDialogo(avisoSangria);
		}
		if (pdvDaldanor.isRedeAtiva()) {
			checaCompatibilidade();
		}
	}

	public void operCancelaVenda() {
		operCancelaVenda(true, null);
		if (pdvDaldanor.isRedeAtiva()) {
			checaCompatibilidade();
		}
	}

	/**
	 * With a current sale the operator confirms; otherwise a past sale is searched, optionally
	 * checked against the typed value, and made current for the duration. Unsaved liberations are
	 * dropped afterwards, and a searched sale is released again.
	 */
	public void operCancelaVenda(boolean confirmacao, String textoHistorico) {
		Venda venda ;
		boolean cupomAtual = vendaAtual != null;
		if (cupomAtual) {
			if(confirmacao){
				if(!confirma("Cancela venda atual?")) {
					return;
				}
			}
			venda = vendaAtual;
		} else {
			venda = pesquisaVenda(false, !configSolicitaDadosCancCupom);
			if (venda == null) {
				return;
			}
			if(configSolicitaDadosCancCupom){
				Double valor = solicitaMoeda("Informe o valor do cupom:");
				if(valor == null){
					msgErro("Obrigado informar valor do cupom para cancelamento!");
					return;
				}
				if(valor != venda.getValorLiquido()){
					msgErro("Valor informado não é igual ao valor da venda!");
					return;
				}
			}
			vendaAtual = venda;
		}
		try {
			Liberacao lib = liberaVenda(venda, Operacao.CANCELA_VENDA, true, textoHistorico);
			if (lib == null) {
				return;
			} else {
				cancelaVenda(lib.getLiberador(), venda);
			}
		} finally {
			limpaLiberacoesPendentes(venda.getLiberacoes());
			if (!cupomAtual) {
				vendaAtual = null;
			}
		}
	}

	
	/**
	 * Discounts cannot be applied to element lines, to pack promotions unless allowed, or to
	 * offers unless allowed. A percentage becomes an amount on the item total (10% of 80.00 gives
	 * 8.00), and an amount becomes a percentage (8.00 gives 10%). Above the authoriser's limit a
	 * further authorisation is needed.
	 */
	public void operDescontoItem(long vendaItemId) {
		VendaItem item = null;
		Double desconto = null;

		if (validaVendaAtiva())
			return;

		if (vendaItemId != 0)
			item = retornaItem(vendaItemId);
		else
			item = solicitaItem();

		if (item == null)
			return;

		try {
			if (item.getElementoPrincipalId() > 0) {
				msgErro("Não é possível aplicar descontos em item associado a um elemento.");
				return;
			}

			if (item.getItemCompValor(TipoCompVendaItem.DESCONTOPACK) != null && !configService.asBoolean(Configs.PER_PAK_DESCONTO_PRODUTO_OFERTA)) {
				msgErro("Não é possível aplicar descontos em item com promoção.");
				return;
			}
			
			if (item.isMercadoriaOferta() && !configService.asBoolean(Configs.PER_DESCONTO_MERCADORIA_OFERTA)){
				msgErro("Não é possível aplicar descontos em mercadoria em oferta.");
				return;
			}

			Usuario autorizador = liberaItem(item, Operacao.DESCONTO_ITEM);
			if (autorizador == null)
				return;
			String formaDesconto = solicitaFormaAcresDesc(true);
			double percentual = 0;
			boolean descontoPercentual = false;
			if (tipoAcresDesc == 2)
				descontoPercentual = true;
			desconto = solicitaMoeda(formaDesconto);
			if (desconto == null)
				return;
			if (desconto <= 0) {
				msgErro("Desconto deve ser maior que zero");
				return;
			}

			if (descontoPercentual && desconto > 100 || (!descontoPercentual && desconto > item.getValorTotal())) {
				msgErro("Desconto não pode ser maior que o valor do item");
				return;
			}
			if (descontoPercentual) {
				percentual = desconto;
				
				desconto = MathUtil.round2(item.getValorTotal() * (desconto / 100));
			}
			else
				percentual = MathUtil.round2HalfUp((desconto / item.getValorTotal()) * 100);
			
			if (!validaDescPercentualMaximo(percentual, autorizador)) {
				msgErro("Desconto maior que o permitido");
				if (!validaDescItemMaiorPermitido(percentual, autorizador, item))
					return;
			}
			MsgErro erro;
			// Retries while a validation error can be lifted by a new authorisation on the item.
			do {
				erro = aplicaDescontoItem(autorizador, item, desconto, percentual);
				if (erro == null) {
					notificaEvento(TipoEventoWorkFlow.DESCONTO_ITEM_APOS, item);
					break;
				}
				msgErro(erro.toString());
			} while (solicitaLiberacoesItem(item, erro));
			// desconto não aplicado e liberações não concedidas
			if (erro != null)
				return;
		} finally {
			limpaLiberacoesPendentes(item);
		}
		tela.atualizaVenda(vendaAtual);
	}

	/**
	 * Takes the highest discount limit among the authoriser's groups, falling back to the
	 * DES_PERCENTUAL_MAXIMO setting. Groups with 5 and 12 allow up to 12%. A limit of 0 allows
	 * nothing.
	 */
	private boolean validaDescPercentualMaximo(double desconto, Usuario autorizador) {
		double descontoMaximo = 0;
		for (UsuarioGrupo g : autorizador.getUsuarioGrupos()) {
			double descontoMax = Utils.ubx(g.getGrupoUsuario().getLimiteDesconto());
			if (descontoMax > descontoMaximo)
				descontoMaximo = descontoMax;
		}
		if (descontoMaximo == 0)
			descontoMaximo = configService.asDouble(Configs.DES_PERCENTUAL_MAXIMO);
		
		if (descontoMaximo == 0)
			return false;
			
		return desconto <= descontoMaximo;
	}

	private boolean validaDescItemMaiorPermitido(double desconto, Usuario autorizador, VendaItem item) {
		// Asks for a LIBERA_DESCONTO_MAIOR_QUE_LIMITE authoriser. If that one's limit is still too
		// low, it keeps asking for other authorisers until one suffices or the operator gives up.
		if (!validaDescPercentualMaximo(desconto, autorizador)) {
			autorizador = liberaItem(item, Operacao.LIBERA_DESCONTO_MAIOR_QUE_LIMITE);
			if (autorizador == null)
				return false;

			if (!validaDescPercentualMaximo(desconto, autorizador)) {
				msgErro("Desconto maior que o limite do autorizador atual, informe um novo autorizador.");
				Usuario novoAutorizador = solicitaUsuario(UsuarioTipo.AUTORIZADOR, true);
				autorizador = novoAutorizador;
				if (autorizador == null)
					return false;
				if (!validaDescItemMaiorPermitido(desconto, autorizador, item))
					return false;
			}
		}
		return true;
	}

	private boolean validaDescTotalMaiorPermitido(double desconto, Usuario autorizador, Venda venda) {
		// Same escalation as for items, with the liberation tied to the sale.
		if (!validaDescPercentualMaximo(desconto, autorizador)) {
			Liberacao lib = liberaVenda(venda, Operacao.LIBERA_DESCONTO_TOTAL_MAIOR_QUE_LIMITE);
			if (lib == null)
				return false;
			autorizador = lib.getLiberador();
			if (!validaDescPercentualMaximo(desconto, autorizador)) {
				msgErro("Desconto maior que o limite do autorizador atual, informe um novo autorizador.");
				Usuario novoAutorizador = solicitaUsuario(UsuarioTipo.AUTORIZADOR, true);
				autorizador = novoAutorizador;
				if (autorizador == null)
					return false;
				if (!validaDescTotalMaiorPermitido(desconto, autorizador, venda))
					return false;
			}
		}
		return true;
	}

	/**
	 * A typed value containing "%" is a percentage; otherwise it is an amount parsed by
	 * Utl.formataMoeda. Amounts are checked against the limit as a share of the gross value, so
	 * 20.00 on 200.00 counts as 10%.
	 */
	public void operDescontoTotal(String valorDesconto) {
		Liberacao lib = solicitaLiberacao(Operacao.DESCONTO_TOTAL);
		if (lib == null)
			return;
		lib.setReferenciaId(vendaAtual.getId());
		vendaAtual.getLiberacoes().add(lib);
		Usuario autorizador = lib.getLiberador();
		validaVendaAtiva();
		Double desconto = null;
		double percentual = 0;
		
		if (StringUtil.nullOrEmpty(valorDesconto)) {
			String texto = solicitaFormaAcresDesc(true);
			desconto = solicitaMoeda(texto);
			if (desconto == null)
				return;
		} else {
			tipoAcresDesc = valorDesconto.contains("%") ? 2 : 1;
			desconto = Utl.formataMoeda(valorDesconto.replace("%", ""));
		}
		if (tipoAcresDesc == 1 && configProibeDescValorSubtotal) {
			msgErro("Proibido desconto em valor no subtotal");
			return;
		}
		
		if (desconto < 0) {
			msgErro("Valor do desconto deve ser maior que zero");
			return;
		}
		double percValidacao;
		if (tipoAcresDesc == 2) {
			percentual = desconto;
			percValidacao = desconto;
			if (desconto > 100) {
				msgErro("Desconto não pode ser maior que 100%");
				return;
			}
		} else
			percValidacao = MathUtil.round2HalfUp((desconto / vendaAtual.getValorBruto()) * 100);

		if (!validaDescPercentualMaximo(percValidacao, autorizador)) {
			msgErro("Desconto maior que o permitido");
			if (!validaDescTotalMaiorPermitido(percValidacao, autorizador, vendaAtual))
				return;
		}

		aplicaDescontoVenda(autorizador, desconto, percentual);
		if (vendaAtual.getLiberacao(Operacao.DESCONTO_TOTAL) != null)
			vendaAtual.getLiberacoes().remove(vendaAtual.getLiberacao(Operacao.DESCONTO_TOTAL));
		vendaAtual.getLiberacoes().add(lib);
		
		persisteLiberacoes(vendaAtual);
		
		tela.atualizaFinalizacao(vendaAtual);
		notificaEvento(TipoEventoWorkFlow.DESCONTO_TOTAL_APOS, vendaAtual);
	}

	/**
	 * The entered value is a percentage when tipoAcresDesc is 2. The liberation is added to the
	 * sale and saved after the surcharge is applied.
	 */
	public void operAcrescimoTotal() {
		Liberacao lib = solicitaLiberacao(Operacao.ACRESCIMO_TOTAL);
		if (lib == null)
			return;
		String texto = solicitaFormaAcresDesc(false);
		Double acrescimo = solicitaMoeda(texto);
		double percentual = 0;
		if (tipoAcresDesc == 2 && acrescimo != null)
			percentual = acrescimo;
		
		if (acrescimo == null)
			return;
		if (acrescimo < 0) {
			msgErro("Valor do acréscimo deve ser maior que zero");
			return;
		}
		aplicaAcrescimoVenda(lib.getLiberador(), acrescimo, percentual);
		vendaAtual.getLiberacoes().add(lib);
		
		persisteLiberacoes(vendaAtual);
		
		tela.atualizaFinalizacao(vendaAtual);
		notificaEvento(TipoEventoWorkFlow.ACRESCIMO_TOTAL_APOS, vendaAtual);
	}

	/**
	 * Lines chosen by id need a yes/no; lines typed by barcode remember the code. When configured,
	 * other lines must be confirmed by scanning a code, which is normalised through CodigoGS1 so
	 * scale labels compare by product code.
	 */
	public void operCancelaItem(long vendaItemId) {
		if (validaVendaAtiva())
			return;

		VendaItem item = null;
		String codBarraDigitado = null;

		if (vendaItemId == 0) {
			item = solicitaItem();
			if (item == null)
				return;
			// Se o item foi informado pelo código de barras, guarda o código
			// informado

			if (itemSolicitadoPeloCodigoBarras) {
				codBarraDigitado = item.getCodigoInformado();
			}
		} else {
			boolean confirma = confirma("Deseja realmente cancelar o item?");
			if (!confirma)
				return;
			item = retornaItem(vendaItemId);
		}

		if (!notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_ITEM_ANTES, item)) {
			return;
		}

		try {
			Usuario autorizador = liberaItem(item, Operacao.CANCELA_ITEM);
			if (autorizador == null)
				return;

			boolean necessitaConfirmacao = configService.asBoolean(Configs.GER_CONFIRMA_CANCEL_ITEM_COM_CODIGO);

			if (necessitaConfirmacao && codBarraDigitado == null) {
				while (true) {
					String itemCod = "";
					EntradaDado.Dado dado = solicitaDado("Passe o código no leitor ou digite", TipoDado.NUMERO, "");
					itemCod = dado.asString();

					if (StringUtil.nullOrEmpty(itemCod)) {
						msgErro("Informar um código para a validação do item.");
						continue;
					}

					CodigoGS1 codigoGS1 = new CodigoGS1(itemCod, configQtdeDigitosBalanca,
							configGetiquetaTipoBalanca);

					if (codigoGS1.getCodigo() == null) {
						msgErro("Código informado não é válido: " + itemCod);
						return;
					}

					String cod = codigoGS1.getCodigoInformado();

					if (cod.equals(item.getCodigoInformado())) {
						break;
					}
					int ret = confirma("Código não bate com o esperado, deseja informar novamente ou cancelar operação?",
							"INFORMAR", "CANCELAR");
					if (ret == 2) {
						return;
					}
				}
			}

			cancelaItem(autorizador, item);
		} finally {
			limpaLiberacoesPendentes(item);
		}
		
		notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_ITEM_APOS, item);
		
		// After the cancel, item promotions are recomputed for the whole sale unless they run at
		// totalling.
		if (!aplicaPromocaoNaTotalizacao) {
			promocaoService.aplicaPromocaoVenda(vendaAtual);
		}

		if (item.isCancelado() && vendaItemId == 0) {
			tela.atualizaUltimoItemCancelado(item.getId());
		}

		tela.atualizaVenda(vendaAtual);
		tela.atualizaControlesStatus();
	}

	/**
	 * Element lines cannot take surcharges. A percentage becomes an amount on the item total (10%
	 * of 50.00 gives 5.00); an amount becomes a percentage.
	 */
	public void operAcrescimoItem(long vendaItemId) {
		if (validaVendaAtiva())
			return;

		VendaItem item = null;
		if (vendaItemId != 0)
			item = retornaItem(vendaItemId);
		else
			item = solicitaItem();

		if (item == null)
			return;

		try {
			if (item.getElementoPrincipalId() > 0) {
				msgErro("Não é possível aplicar acréscimo em item associado a um elemento.");
				return;
			}

			Usuario autorizador = liberaItem(item, Operacao.ACRESCIMO_ITEM);
			if (autorizador == null)
				return;
			String formaDesconto = solicitaFormaAcresDesc(false);
			Double acrescimo = solicitaMoeda(formaDesconto);
			boolean acrescimoPercentual = false;
			if (tipoAcresDesc == 2)
				acrescimoPercentual = true;
			double percentual = 0;
			
			if (acrescimo == null)
				return;
			
			if (acrescimo < 0) {
				msgErro("Acréscimo deve ser maior que zero");
				return;
			}
			
			if (acrescimoPercentual) {
				percentual = acrescimo;
				acrescimo = MathUtil.round2HalfUp(acrescimo * item.getValorTotal() / 100);
			}
			else
				percentual = MathUtil.round2HalfUp((acrescimo / item.getValorTotal()) * 100);
			
			MsgErro erro;
			do {
				erro = aplicaAcrescimoItem(autorizador, item, acrescimo, percentual);
				if (erro == null) {
					notificaEvento(TipoEventoWorkFlow.ACRESCIMO_ITEM_APOS, item);
					break;
				}
				msgErro(erro.toString());
			} while (solicitaLiberacoesItem(item, erro));
			// acréscimo não aplicado e liberações não concedidas
			if (erro != null)
				return;
		} finally {
			limpaLiberacoesPendentes(item);
		}

		if (!aplicaPromocaoNaTotalizacao) {
			promocaoService.aplicaPromocaoVenda(vendaAtual);
		}

		tela.atualizaVenda(vendaAtual);
	}

	/**
	 * Element lines are refused. The new unit price is asked before the authorisation.
	 */
	public void operAcertaValorItem() {
		if (validaVendaAtiva())
			return;
		VendaItem item = solicitaItem();
		if (item == null)
			return;
		
		if (item.getElementoPrincipalId() > 0) {
			msgErro("Não é possível acertar o valor em item associado a um elemento.");
			return;
		}
		
		Double novoValor = solicitaMoeda("Informe o novo valor");
		if (novoValor == null)
			return;
		
		try {
			Usuario autorizador = liberaItem(item, Operacao.ACERTA_VALOR_ITEM);
			if (autorizador == null)
				return;

			MsgErro erro;
			do {
				erro = acertaValorItem(autorizador, item, novoValor);
				if (erro == null)
					break;
				msgErro(erro.toString());
			} while (solicitaLiberacoesItem(item, erro));
			// valor não acertado e liberações não concedidas
			if (erro != null)
				return;
		} finally {
			limpaLiberacoesPendentes(item);
		}

		tela.atualizaVenda(vendaAtual);
	}

	/**
	 * Container lines with a coupon cannot change quantity. The multiplication rules may demand a
	 * liberation, which is recorded with the old and new quantity. Element heads apply the change
	 * to their associated lines.
	 */
	public void operAlteraQuantidadeItem(long vendaItemId) {
		VendaItem item = null;
		Liberacao liberacaoMultiplicacao = null;

		if (vendaItemId != 0)
			item = retornaItem(vendaItemId);
		else
			item = solicitaItem();
		
		if (item == null)
			return;

		try {
			Usuario autorizador = liberaItem(item, Operacao.ALTERA_QUANTIDADE_ITEM);
			if (autorizador == null)
				return;

			double qtdeOld = item.getQtde();
			Double qtde = solicitaNumero("Informe a quantidade", item.getQtde());
			
			if (!item.getVasilhames().isEmpty()) {
				msgErro("Não é possível alterar a quantidade de um Vasilhame com cupom!!!");
				return;
			}
			
			if (qtde == null)
				return;

			Mercadoria mercadoria = item.getMercadoria();

			Tuple2<Liberacao, Boolean> validacao = validaQtdeMultiplicacao(qtde, mercadoria);
			liberacaoMultiplicacao = validacao.a;

			if (validacao.b) {
				return;
			}

			if (item.getElementoPrincipalId() > 0) {
				alteraQtdeItensElementos(item, liberacaoMultiplicacao, qtdeOld, qtde);
			}
			else
				alteraQtdeItem(item, liberacaoMultiplicacao, qtdeOld, qtde);
			
			tela.atualizaVenda(vendaAtual);
		} finally {
			limpaLiberacoesPendentes(item.getLiberacoes());
		}
	}

	
	/**
	 * Applies the quantity to the head and each associated line. After each success the head's
	 * elements take the integer quantity and have their totals recomputed.
	 */
	private void alteraQtdeItensElementos(VendaItem item, Liberacao liberacaoMultiplicacao, Double qtdeOld, Double qtde) {
		for (int i = 0; i < vendaAtual.getItens().size(); i++) {
			VendaItem itemAlteracao = vendaAtual.getItens().get(i);
			// aplica a alteração no próprio produto, ou no associado
			if (itemAlteracao.getId() == item.getId() || itemAlteracao.getVendaItemAssociadoId() == item.getId().longValue()) {
				boolean sucesso = alteraQtdeItem(itemAlteracao, liberacaoMultiplicacao, qtdeOld, qtde);
				if (sucesso) {
					//aplica as quantidades nos elementos do produto
					for (VendaItemElemento el : item.getElementos()) {
						el.setQtde(qtde.intValue());
						el.setValorTotal(el.getQtde() * el.getValorUnitario());
						Dao.getDaoMov(VendaItemElementoDao.class).update(el);
					}
				}
			}
		}
	}

	private boolean alteraQtdeItem(VendaItem item, Liberacao liberacaoMultiplicacao, Double qtdeOld, Double qtde) {
		// Recomputes the total from the displayed unit price: 4 at 2.50 gives 10.00. Promotions
		// are cleared before validation and reapplied after. On error the old quantity and total
		// return and the message is shown.
		double precoAtual = item.getValorUnitarioDisplay();

		item.setQtde(qtde);
		item.setValorTotal(MathUtil.round2(qtde * precoAtual));

		if (!aplicaPromocaoNaTotalizacao) {
			promocaoService.limpaPromocaoMemoria(vendaAtual);
		}

		promocaoMassivaService.limpaPromocaoMemoria(vendaAtual);

		MsgErro msgErro = alteraItem(item);

		if (msgErro == null) {
			vendaDao.update(vendaAtual);
			recalculaTributos();

			if (!aplicaPromocaoNaTotalizacao) {
				promocaoService.aplicaPromocaoVenda(vendaAtual);
			}

			promocaoMassivaService.aplicaPromocaoVenda(vendaAtual);

			if (liberacaoMultiplicacao != null) {
				liberacaoMultiplicacao.setComplemento("Liberação multiplicação mercadoria. Anterior: " + qtdeOld + " | Posterior: " + qtde);
				liberacaoMultiplicacao.setReferenciaId(item.getId());
				item.getLiberacoes().add(liberacaoMultiplicacao);
				persisteLiberacoes(item.getLiberacoes(), item.getId(), vendaAtual.getPdv().getId().intValue());
			}
		}

		if (msgErro != null) {
			item.setQtde(qtdeOld);
			item.setValorTotal(MathUtil.round2(qtdeOld * precoAtual));
			vendaDao.update(vendaAtual);
			tela.atualizaVenda(vendaAtual);

			msgErro(msgErro.toString());
			return false;
		}
		return true;
	}

	/**
	 * Positions count from 1 and default to the last non-cancelled payment. Cancelled or
	 * out-of-range positions return null after a message.
	 */
	private FinalizadoraValor solicitaFinalizadoraValor() {
		List<FinalizadoraValor> finalizadoras = vendaAtual.getFinalizadoras();
		Integer num = solicitaInteiro("Posição Finalizadora",
				sugereUltimaFinalizadoraValida(finalizadoras.size()));
		if (num == null) // cancelou a solicitação
			return null;

		if (num > 0 && num <= finalizadoras.size()) {
			FinalizadoraValor fv = finalizadoras.get(num - 1);
			if (fv.isCancelado()) {
				msgErro("Finalizadora está cancelada");
				return null;
			}
			return fv;
		}
		msgErro("Posição da finalizadora inválida");
		return null;
	}

	
	/**
	 * Percentages above 999.99 are refused. A percentage becomes an amount on the payment value,
	 * so 10% of 50.00 gives 5.00. On success the discount is spread over the sale tagged with the
	 * payment id.
	 */
	public void operDescontoFinalizadora() {
		if (validaVendaAtiva())
			return;

		FinalizadoraValor fv = solicitaFinalizadoraValor();
		if (fv == null)
			return;

		String texto = solicitaFormaAcresDesc(true);
		Double desconto = solicitaMoeda(texto);
		double percentual = 0d;

		if (desconto == null)
			return;

		if (desconto < 0d) {
			msgErro("Valor do desconto deve ser maior que zero");
			return;
		}

		if (tipoAcresDesc == 2) { // desconto percentual

			percentual = desconto;
			if (desconto > 999.99) {
				msgErro("Desconto não permitido para o valor inserido");
				return;
			}

			desconto = MathUtil
					.round2((desconto / 100d) * fv.getValor());
		}

		try {

			Usuario autorizador = liberaFinalizadora(fv, Operacao.DESCONTO_FINALIZADORA);
			if (autorizador == null)
				return;

			MsgErro erro;
			do {
				erro = aplicaDescontoFinalizadora(autorizador, fv,
						desconto, percentual);
				if (erro == null)
					break;

				msgErro(erro.toString());

				// Se passou aqui (entrou no loop) é porque deu algum erro. Se o
				// usuário cancelar permissão a rotina sai.
			} while (solicitaLiberacoesFinalizadora(fv, erro));

			if (erro != null)
				return;

		} finally {
			limpaLiberacoesPendentes(fv.getLiberacoes());
		}

		vendaService.setVendaDesconto(vendaAtual, desconto, percentual, false, 
				TipoCompVendaItem.DESCONTOFINALIZADORA, String.valueOf(fv.getId()),true);
		vendaDao.update(vendaAtual);

		tela.atualizaVenda(vendaAtual);
	}

	/**
	 * Same flow as the payment discount, but the surcharge is spread over the sale.
	 */
	public void operAcrescimoFinalizadora() {
		if (validaVendaAtiva())
			return;

		FinalizadoraValor fv = solicitaFinalizadoraValor();
		if (fv == null)
			return;

		String texto = solicitaFormaAcresDesc(false);
		Double acrescimo = solicitaMoeda(texto);
		boolean acrescimoPercentual = tipoAcresDesc == 2;
		double percentual = 0d;

		if (acrescimo == null)
			return;

		if (acrescimo < 0d) {
			msgErro("Valor do acréscimo deve ser maior que zero");
			return;
		}

		if (acrescimoPercentual) {

			percentual = acrescimo;
			acrescimo = MathUtil
					.round2((acrescimo / 100d) * fv.getValor());
		}

		try {

			Usuario autorizador = liberaFinalizadora(fv, Operacao.ACRESCIMO_FINALIZADORA);
			if (autorizador == null)
				return;

			MsgErro erro;
			do {
				erro = aplicaAcrescimoFinalizadora(autorizador, fv,
						acrescimo, percentual);
				if (erro == null)
					break;

				msgErro(erro.toString());

				// Se passou aqui (entrou no loop) é porque deu algum erro. Se o
				// usuário cancelar permissão a rotina sai.
			} while (solicitaLiberacoesFinalizadora(fv, erro));

			if (erro != null)
				return;

		} finally {

			limpaLiberacoesPendentes(fv.getLiberacoes());
		}

		vendaService.setVendaAcrescimo(vendaAtual, acrescimo,
				percentual, TipoCompVendaItem.ACRESCIMOFINALIZADORA, String.valueOf(fv.getId()), true);
		vendaDao.update(vendaAtual);

		tela.atualizaVenda(vendaAtual);
	}

	/**
	 * A payment given by id needs confirmation. After the cancel, a sale without any valid payment
	 * goes back to item registration with its subtotal adjustments and CRM cashback reversed.
	 */
	public void operCancelaFinalizadora(long finalizadoraValorId) {
		PdvStatus pdvStatusAtual = null;
		
		if (validaVendaAtiva()) 
			return;


		FinalizadoraValor fv = null;
		if (finalizadoraValorId != 0) {

			boolean confirma = confirma("Deseja realmente cancelar a finalizadora?");
			if (!confirma)
				return;

			for (FinalizadoraValor vi : vendaAtual.getFinalizadoras()) {
				if (vi.getId().longValue() == finalizadoraValorId) {
					fv = vi;
					break;
				}
			}

		} else {

			fv = solicitaFinalizadoraValor();
			if (fv == null)
				return;

		}

		try {
			Usuario autorizador = liberaFinalizadora(fv, Operacao.CANCELA_FINALIZADORA);
			if (autorizador == null)
				return;
			cancelaFinalizadora(autorizador, fv);
		} finally {
			limpaLiberacoesPendentes(fv.getLiberacoes());
		}
		
		if (vendaAtual.getFinalizadoras().isEmpty() || !temFinalizadoraValida()) {
			// Caso não exista mais finalizadoras válidas, deve-se voltar para o registrando item
			
			pdvStatusAtual = PdvStatus.REGISTRANDO_FINALIZADORA;
			if(pdvDaldanor.getStatus().contains(pdvStatusAtual))
				pdvDaldanor.removeStatus(pdvStatusAtual);
			
			pdvStatusAtual = PdvStatus.REGISTRANDO_ITEM;
			if(!pdvDaldanor.getStatus().contains(pdvStatusAtual)) {
				
				zeraAcrescimoDescontoVenda();
	
				pdvDaldanor.adicionaStatus(pdvStatusAtual);
				display(pdvStatusAtual.getDescricao().toUpperCase());
				limpaDados();	
			}
		}
		
		tela.atualizaVenda(vendaAtual);
	}

	/**
	 * Indica se a venda atual possui alguma finalizadora não cancelada. 
	 * @return boolean status
	 */
	public boolean temFinalizadoraValida() {		
		for (FinalizadoraValor finalizadora : vendaAtual.getFinalizadoras()) {
			if(finalizadora.isCancelado() == false) {
				return true;
			}
		}		
		return false;
	}

	
	/**
	 * Pacote para registro de dados relacionado a gestão do registro do item. 
	 * @param pct
	 * @return boolean status
	 */
	public boolean pacoteRegistroDadosItem(EntradaDado.Dado pct) {		
		// ENTRA registers the typed code, and so does the BALANCA key when the scale is not
		// automatic. VEZES stores the quantity and waits for a code, repeating until ENTRA, ESC or
		// the description search. REGISTRA_ITEM registers with quantity 0 so registraItem decides
		// it.
		teclaBalanca = pct.operacao == Operacao.BALANCA;
		Operacao[] operacoes = new Operacao[teclaBalanca && !balancaAutomatica ? 2 : 1];
		operacoes[0] = Operacao.ENTRA;
		if(teclaBalanca && !balancaAutomatica) {
			operacoes[1] = Operacao.BALANCA;
		}
		
		if(Utils.in(pct.operacao, (Object[])operacoes)) {		

			if(!StringUtil.nullOrEmpty(pct.asString())) {
				// A quantity of 0 lets registraItem choose (weight, label or 1), except when the
				// item comes from the multiplied description search.
				operRegistraItem(pct.asString(), multiplicandoItem ? qtdeInformada : 0d, pct.dispositivo);
				return true;
			}
			
		} else if(pct.operacao == Operacao.VEZES) {
			
            qtdeInformada = pct.asDouble();					              
            do {
                pct = leEntrada(qtdeInformada + "x Cod/Mercadoria");
                if(pct.operacao == Operacao.ENTRA) {					
					PacoteRegistraItem pacoteRegistraItem = new PacoteRegistraItem();
					pacoteRegistraItem.setCodigo(pct.asString());
					pacoteRegistraItem.setQtde(qtdeInformada);
					pacoteRegistraItem.setDispositivo(pct.dispositivo);
                    doRegistraItem(pacoteRegistraItem);
                    pct.operacao = Operacao.ESC;
                    qtdeInformada = 1.0;
                    return true;
                } else if(pct.operacao == Operacao.ESC) {
					qtdeInformada = 1.0;
					return false;
				}
            } while(pct.operacao != Operacao.CONSULTA_MERCADORIA_DESCRICAO);
			
			multiplicandoItem = true;
			operacoesController.operConsultaMercadoriaDescricao();
			multiplicandoItem = false;
			return true;
            
		} else if(pct.operacao == Operacao.REGISTRA_ITEM) {
			String codigo = pct.asString();
			operRegistraItem(codigo, 0.0d, pct.dispositivo);
			return true;
		}
		
		if(pct.operacao == Operacao.ESC) {
			qtdeInformada = 1.0;
		}
		
		return false;
	}

	/**
	 * Pacote para registro de dados relacionado ao recebimento de dados da comanda. 
	 * @param pct
	 * @return boolean status
	 */
	public boolean pacoteRegistroDadosPedido(EntradaDado.Dado pct) {
		// ENTRA in order mode loads the typed order or comanda.
		if(pct.operacao == Operacao.ENTRA) {
			carrinhoController.operCarregaPedidoComanda(pct.asString());			
			return true;
		}
		return false;
	}

	public boolean operRegistraItem(String codigo, double qtde, DispositivoEntrada dispositivo) {
		// Wraps the arguments in a packet and resets qtdeInformada to 1 afterwards, whatever the
		// outcome.
		DaldanorLogger.logDebugger(TagPdv.REGISTRANDO_ITEM, "Início da rotina de registrando item.");
		boolean ret;   
		
		PacoteRegistraItem pacote = new PacoteRegistraItem();
		pacote.setCodigo(codigo);
		pacote.setQtde(qtde);
		pacote.setDispositivo(dispositivo);
		
		ret = doRegistraItem(pacote);
		
        qtde = 1.0d;
        qtdeInformada = 1.0;

		DaldanorLogger.logDebugger(TagPdv.REGISTRANDO_ITEM, "Fim da rotina de registrando item.");
		return ret;
	}

	private String solicitaMercadoria() {
		EntradaDado.Dado dado = solicitaDado(
				"Informe o código da mercadoria:",
				TipoDado.NUMERO, (List) null);

		if (dado.isEsc())
			return null;

		return dado.asString();
	}

	// retorna se o item foi registrado
	private boolean doRegistraItem(PacoteRegistraItem dadoRegistraItem) {
		// Exceptions are logged and count as failure. A failure on an empty sale deletes it, moves
		// the COO counter back and clears the cart status, so no empty sale stays open.
		boolean ret = false;

		try {

			ret = registraItem(dadoRegistraItem);							
			registraMercadoriaSugerida();
		} catch (Exception e) {
			DaldanorLogger.error(e);
		}

		if(!ret) {
			display("REGISTRANDO ITEM");
			tela.limpaCamposItem();
			if(vendaAtual == null) {
				pdvLocal.limpaContexto(); 
				notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_APOS, null);				
			} else {
				if(vendaAtual.getItens().isEmpty()) {
					pdvLocal.limpaContexto();
					removeVenda(vendaAtual);
					pdvDaldanor.setCooAnterior();
					vendaAtual = null; 
					removeStatus(PdvStatus.CUPOM_ABERTO);
					removeStatus(PdvStatus.REGISTRANDO_ITEM);				
					notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_APOS, null);
				}	
			}	
		}
		
		return ret;
	}

	private void verificaVendaAtiva() {
		// Re-links a current sale that pdvLocal lost and saves pdvLocal again.
		if (vendaAtual == null || pdvLocal.getVendaAtiva() != null)
			return;

		DaldanorLogger.error("ERRO GRAVE DETECTADO: VENDA ATIVA NULL, EFETUANDO CORREÇÃO");
		pdvLocal.setVendaAtiva(vendaAtual);
		pdvLocalDao.update(pdvLocal);
	}

	/**
	 * Turns a typed or scanned code into a validated, priced and persisted item, opening the sale
	 * if needed. Returns true only when an item line was added. The checks before the lookup stop
	 * without side effects.
	 */
	private boolean registraItem(PacoteRegistraItem pacoteRegistroItem) {
		String codigo = pacoteRegistroItem.getCodigo();
		double qtde = pacoteRegistroItem.getQtde();
		double valorTotal = pacoteRegistroItem.getValorTotal();
		DispositivoEntrada dispositivo = pacoteRegistroItem.getDispositivo();
		List<VendaItemElemento> itensElementos = pacoteRegistroItem.getItensElementos();

		// Primeira validação da licença
		if (qtdeLicencaExcedida()) {
			return false;
		}

		verificaVendaAtiva();

		if (!valida24Horas()) {
			return false;
		}

		Liberacao liberacaoMultiplicacao = null;

		// While waiting for a weight, only child items (containers, composition parts) may
		// register.
		if (!registrandoFilho && contemStatus(PdvStatus.AGUARDANDO_PESO)) {
			return false;
		}

		if (vendaAtual != null && !vendaAtual.getSituacao().equivalente(VendaSituacao.ABERTA)) {
			DaldanorLogger.error("Erro ao registrar item, situação venda - " + vendaAtual.getSituacao().getDescricao());
			return false;
		}

		if (!verificaStatus(PdvStatus.CAIXA_ABERTO) && !verificaStatus(PdvStatus.REGISTRANDO_ITEM)) {
			return false;
		}

		// The cash-withdrawal block applies only when a new sale would start.
		if (vendaAtual == null && atingiuValorBloqueioSangria()) {
			msgErro(configService.asString(Configs.GER_MSG_BLOQUEIO_SANGRIA));
			return false;
		}

		DaldanorLogger.logDebugger(TagPdv.REGISTRANDO_ITEM, "Codigo da mercadoria: " + codigo);

		if (StringUtil.nullOrEmpty(codigo)) {
			codigo = solicitaMercadoria();
			if (codigo == null) {
				return false;
			}
		}

		// An empty code reaches the resale question only when revender is enabled and the sale has
		// items; the last line's code and quantity are reused.
		if (StringUtil.nullOrEmpty(codigo) && !configRevenderUltimoItem) {
			return false;
		}

		if (configRevenderUltimoItem && StringUtil.nullOrEmpty(codigo) && vendaAtual != null
				&& vendaAtual.getItens().size() > 0) {
			if (!confirma("Deseja revender o último item?")) {
				return false;
			}
			VendaItem ultimoItem = vendaAtual.getItens().get(vendaAtual.getItens().size() - 1);
			codigo = ultimoItem.getCodigoInformado();
			qtde = ultimoItem.getQtde();
		}

		DaldanorLogger.logDebugger(TagPdv.REGISTRANDO_ITEM, "busca da mercadoria, codigo " + codigo + " / "
				+ codigo.length());
		// CodigoGS1 separates product code, embedded quantity or value, and dates from the typed
		// code. A null code means it could not be decoded.
		CodigoGS1 codigoGS1 = new CodigoGS1(codigo, configQtdeDigitosBalanca, configGetiquetaTipoBalanca);

		if (codigoGS1.getCodigo() == null) {
			msgErro("Código informado não é válido: " + codigo);
			return false;
		}

		// Leitura gsl1
		if (!configPermiteMercadoriaVencida) {
			// caso exista uma data de validade, é verificado se a data de validade e
			// menor que a data de hoje
			Date validade = codigoGS1.getDataValidade();
			if (validade != null && validade.before(DateUtils.today())) {
				msgErro("Mercadoria vencida, venda não permitida, validade: " + DateUtils.dateToStr(validade));
				return false;
			}

			// verifica também a data limite de consumo
			validade = codigoGS1.getDataLimite();
			if (validade != null && validade.before(DateUtils.today())) {
				msgErro("Mercadoria vencida, venda não permitida, validade: " + DateUtils.dateToStr(validade));
				return false;
			}
		}

		// codigo da mercadoria independente de ser ou não ser etiqueta gsl1
		codigo = codigoGS1.getCodigo();

		// For example, a decoded code of 19 characters is refused.
		if (codigo.length() > 18) {
			msgErro("Código da mercadoria não pode passar de 18 dígitos.");
			return false;
		}

		Mercadoria mercadoria = null;
		// A scale label is first looked up as a full code. When found, it is treated as an
		// ordinary barcode by clearing its embedded value and quantity.
		if (TiposUtl.isEtiquetaBalanca(codigoGS1.getCodigoInformado())) {
			mercadoria = operacoesController.buscaMercadoria(codigoGS1.getCodigoInformado(), true);
			if (mercadoria != null) {
				codigoGS1.setEtiquetaBalanca(false);
				codigoGS1.setValor(0);
				codigoGS1.setQtde(0);
			}
			if (mercadoria == null) {
				mercadoria = operacoesController.buscaMercadoria(codigoGS1.getCodigoInformado(), false);
			}
		}

		if (mercadoria == null) {
			mercadoria = operacoesController.buscaMercadoria(codigo);
			if (mercadoria == null) {
				msgErro("Mercadoria não cadastrada: " + codigo);
				notificaEvento(TipoEventoWorkFlow.ITEM_NAO_CADASTRADO, codigo);
				return false;
			}
		}

		mercadoriaAtual = mercadoria;
		String codigoInformado = codigoGS1.getCodigoInformado();
		double qtdeEmbalagem = 1D;
		// A box barcode becomes its unit merchandise. A box of 12 later multiplies the quantity by
		// 12 and displays total divided by quantity as the unit price.
		if (configRegistraCaixaEmUnidade && mercadoria.getQtdeEmbalagem() > 1 && !codigoGS1.isEtiquetaBalanca()) {
			Mercadoria tmp = operacoesController.buscaMercadoriaEmUnidade(mercadoria.getCodigoIntegracao());
			if (tmp != null) {
				mercadoriaAtual = tmp;
				qtdeEmbalagem = mercadoria.getQtdeEmbalagem();
				codigoInformado = mercadoriaAtual.getCodigo();
			}
		}

		if (pdvDaldanor.isSelfCheckout()
				&& (mercadoria.getControlePesoSelf() == TipoControlePesoSelf.NAO_CONTROLA_NAO_BALANCA_SOLICITA_LIBERACAO)) {
			Usuario autorizador = solicitaAutorizador(Operacao.LIBERA_PESO_SELF);
			if (autorizador == null) {
				return false;
			}
		}

		PacoteDados18 dados18 = null;
		// Age data is asked or reused. null means refused or abandoned.
		if (mercadoria.isDestinadoConsumidorMaior()) {
			dados18 = validaMercadoriaMaioridade(vendaAtual);
			if (dados18 == null) {
				return false;
			}

		}

		if (codigoGS1.getQtde() > 0) {
			qtde = codigoGS1.getQtde();
		}
		if (codigoGS1.getValor() > 0) {
			valorTotal = codigoGS1.getValor();
		}

		// Scale merchandise without weight or value waits for the scale (automatic or key) or
		// defaults to 1. Zero weight aborts and clears the description.
		if (balanca != null && mercadoria.isBalanca() && qtde == 0 && codigoGS1.getValor() == 0) {
			tela.setTexto(ComponenteSistema.DESCRICAO_PRODUTO, mercadoria.getDescricaoReduzida());
			tela.setTexto(ComponenteSistema.CODIGO_DESCRICAO_PRODUTO,
					codigoGS1.getCodigoInformado() + " " + mercadoria.getDescricaoReduzida());

			if (balancaAutomatica) {
				qtde = aguardaPeso();
			} else if (teclaBalanca) {
				qtde = aguardaPeso();
			} else {
				qtde = 1;
			}

			if (qtde == 0) {
				tela.setTexto(ComponenteSistema.DESCRICAO_PRODUTO, "");
				tela.setTexto(ComponenteSistema.CODIGO_DESCRICAO_PRODUTO, "");
				return false;
			}

			qtdeInformada = qtde;
		}

		if (balanca != null && !mercadoria.isBalanca() && teclaBalanca) {
			msgErro("A mercadoria digitada não é de balança");
			return false;
		}

		// With label type 1 and unit-sold merchandise, the label quantity is multiplied by 1000,
		// so 0.005 becomes 5.
		if (codigoGS1.isEtiquetaBalanca() && mercadoria.isEtqVendeEmUnidade() && configGetiquetaTipoBalanca == 1) {
			qtde = qtde * 1000;
		}

		// Fractional or scale items still without quantity or value need an authoriser and a typed
		// quantity.
		if ((mercadoria.isBalanca() || mercadoria.isFracionada()) && qtde == 0 && valorTotal == 0) {
			Usuario autorizador = solicitaAutorizador(Operacao.ALTERA_QUANTIDADE_ITEM);
			if (autorizador == null) {
				return false;
			}
			Double qtdeTemp = solicitaNumero("Informe a quantidade", (Double) null);
			qtde = qtdeTemp == null ? 0D : qtdeTemp;

			qtdeInformada = qtde;
		}

		if (!mercadoria.isBalanca() && qtde == 0) {
			qtde = 1;
			qtdeInformada = 1D;
		}

		// The first successful item opens the sale. Any age data is then copied if the sale had
		// none.
		Venda venda = vendaAtual;
		if (venda == null) {
			venda = abreVenda(dados18);
			if (venda == null) {
				return false;
			}
		}

		if (dados18 != null && vendaAtual.getDataNascimentoCliente() == null) {
			vendaAtual.setRgCliente(dados18.getRg());
			vendaAtual.setDataNascimentoCliente(dados18.getDataNascimento());
		}

		int tabelaPrecoCdg = venda.getTabelaPreco().getCodigo();

		double preco1 = 0D;

		// Table-1 price: the composition price when expanding one, otherwise the merchandise
		// price.
		if (mercadoriaCodigoComposicaoAtual != null) {
			MercadoriaComposicaoPreco mp1 = Dao.getDao(MercadoriaComposicaoPrecoDao.class).buscaEntidade(mercadoriaCodigoComposicaoAtual,
					mercadoria.getId().intValue(), 1);
			if (mp1 != null) {
				preco1 = mp1.getValor();
			}
		}

		if (preco1 == 0D) {
			preco1 = mercadoria.getPrecoAtual(1);
		}

		// Table 1 uses that price. Another table may revert to 1 when aplicaMelhorValorTabelaPreco
		// finds table 1 cheaper. When the table discount is shown on the item, the table-1 price
		// is charged and the difference is applied later as a discount. Otherwise a table price
		// equal to table 1 counts as table 1.
		double precoAtual = 0D;
		if (tabelaPrecoCdg == 1) {
			precoAtual = preco1;
		} else {
			if (aplicaMelhorValorTabelaPreco) {
				precoAtual = mercadoria.getPrecoAtual(tabelaPrecoCdg);
				if (preco1 < precoAtual) {
					tabelaPrecoCdg = 1;
				}
			}
			if (isComportamentoDescontoTabelaPrecoNoItem() && tabelaPrecoCdg > 1) {
				precoAtual = preco1;
				// Ajusta o preço de acordo com o codigo de barras.
				if (codigoGS1.getValor() == 0) {
					valorTotal = 0D;
				}
			} else {
				precoAtual = mercadoria.getPrecoAtual(tabelaPrecoCdg);
				// mercadoria sem preço de oferta deve ignorara a tabela de preço
				if (tabelaPrecoCdg != 1 && precoAtual == preco1)
					tabelaPrecoCdg = 1;
			}
		}

		if (precoAtual == 0D) {
			msgErro("Não existe preço definido para a mercadoria");
			return false;
		}

		boolean recalculouPreco = false;
		// A price label read under another table is re-priced. Label 10.00 with table-1 price
		// 20.00/kg and table price 18.00 gives quantity 0.5 and total 9.00.
		if (tabelaPrecoCdg > 1 && codigoGS1.isEtiquetaBalanca()
				&& EtiquetaTipo.fromCodigo(configGetiquetaTipoBalanca) == EtiquetaTipo.PRECO && preco1 != precoAtual) {
			qtde = MathUtil.round4(valorTotal / preco1);
			valorTotal = MathUtil.roundAbnt(qtde * precoAtual);
			recalculouPreco = true;
		}

		if (!recalculouPreco) {
			// Without a value the total is quantity times price. Non-weight labels derive the
			// quantity from the value: 7.50 at 15.00 gives 0.5.
			valorTotal = (valorTotal == 0) ? MathUtil.roundAbnt(qtde * precoAtual) : valorTotal;
			qtde = (codigoGS1.isEtiquetaBalanca()
					&& EtiquetaTipo.fromCodigo(configGetiquetaTipoBalanca) != EtiquetaTipo.PESO)
							? MathUtil.round4(valorTotal / precoAtual)
							: qtde;
		}

		// Labels skip the multiplication rules because their quantity comes from the code.
		if (!codigoGS1.isEtiquetaBalanca()) {
			Tuple2<Liberacao, Boolean> validacaoMultiplicacao = validaQtdeMultiplicacao(qtde, mercadoria);
			liberacaoMultiplicacao = validacaoMultiplicacao.a;
			if (validacaoMultiplicacao.b) {
				return false;
			}
		}

		VendaItem item = VendaItem.newVendaItem();
		if (qtdeEmbalagem > 1) {
			qtde = qtde * qtdeEmbalagem;
			item.setValorUnitarioDisplay(valorTotal / qtde);
		}
		item.setVenda(venda);
		item.setMercadoria(mercadoriaAtual);
		item.setCodigoInformado(codigoInformado);
		item.setTabelaPreco(tabelaPrecoDao.find(tabelaPrecoCdg));
		item.setCompostoInformado(mercadoriaCodigoComposicaoAtual);
		item.setDispositivoEntrada(dispositivo);
		// Sempre deve atribuir um valor padrão, mas deve ser uma referencia na composição
		item.setQtdeComposicao(mercadoriaCodigoComposicaoAtual != null ? qtdeInformada : 0D);
		// Tratamento de mercadoria de composicao
		if (mercadoriaAtual.getTipo() == TipoMercadoria.COMPOSICAO) {
			// Mercadorias balanaca serao tratadas adiante
			if (!mercadoriaAtual.isBalanca()) {
				// A composition is expanded into its children, each registered on its own. The
				// parent line is never inserted, hence false.
				mercadoriaCodigoComposicaoAtual = codigo;
				try {
					mercadoriaComposicaoAtual = mercadoriaAtual;
					carregaItemComposicao(item);
				} finally {
					mercadoriaCodigoComposicaoAtual = null;
					mercadoriaComposicaoAtual = null;
					item.getMercadoria().limpaComposicao();
				}
				return false;
			}
		}

		if (mercadoriaComposicaoAtual != null) {
			item.setCompostoMercadoria(mercadoriaComposicaoAtual);
			item.setValorUnitarioDisplay(valorTotal / qtde);
		}

		item.setQtde(qtde);
		item.setValorTotal(valorTotal);
		MercadoriaPreco precoOferta = mercadoria.getMercadoriaPreco(tabelaPrecoCdg);
		// Marked as offer only outside compositions and when the table has an offer price above 0.
		item.setMercadoriaOferta(
				mercadoriaComposicaoAtual == null && precoOferta != null && precoOferta.getPrecoOferta() > 0D);
		item.setVendedor(venda.getVendedor());
		item.setElementoPrincipal(pacoteRegistroItem.getElementoPrincipal());

		// A tax error stops before the item is inserted.
		if (!setTributosItem(item)) {
			return false;
		}

		MsgErro erro;
		// Retries insertion while an authorisation can lift the validation error.
		do {
			erro = insereItem(item);
			if (erro == null) {
				// On self-checkout with an authoriser session, each item needs a LIBERA_PESO_SELF
				// authorisation. It is saved at once so the weight conference skips the item.
				if (pdvDaldanor.isSelfCheckout() && autorizadorSessao != null) {
					Usuario autorizador = solicitaAutorizador(Operacao.LIBERA_PESO_SELF);
					if (autorizador == null) {
						return false;
					}
					DaldanorLogger.logDebugger(TagPdv.SELF,
							"Mercadoria: " + codigoInformado + " inserida pelo painel fiscal, gerando liberação e não será feito a conferência.");
						Liberacao lib = novaLiberacao(Operacao.LIBERA_PESO_SELF, autorizador,
								pdvLocal.getOperadorAtivo(), pdvLocal.getPdv(), "Inserida mercadoria pelo painel fiscal", item.getId());
						item.getLiberacoes().add(lib);
					Dao.getDaoMov(LiberacaoDao.class).insert(lib);
				}
				if (liberacaoMultiplicacao != null) {
					liberacaoMultiplicacao.setComplemento("Liberação multiplicação mercadoria");
					liberacaoMultiplicacao.setReferenciaId(item.getId().longValue());
					item.getLiberacoes().add(liberacaoMultiplicacao);
				}
				// Elements of a combo head are saved with the new item id.
				if (itensElementos != null) {
					for (VendaItemElemento itemElemento : itensElementos) {
						itemElemento.setVendaItemId(item.getId().longValue());
						Dao.getDaoMov(VendaItemElementoDao.class).insert(itemElemento);
					}
				}

				// Promoção do item, se venda de origem com pedido, não aplica promoção no item
				if (pedido == null) {
					promocaoMassivaService.aplicaPromocaoMassivaItem(item);
				}
				if (pedido == null && !aplicaPromocaoNaTotalizacao) {
					promocaoService.aplicaPromocaoItem(item);
				}

				// Aplica por último a diferença da mercadoria que está na tabela de preço
				if (isComportamentoDescontoTabelaPrecoNoItem() && tabelaPrecoCdg > 1) {
					aplicaDiferencaDescontoTabelaPreco(item, item.getPrecoMercadoriaPorTabela(tabelaPrecoCdg), qtde);
				}

				// A promoção pode exigir a atualização da venda inteira na tela
				if (promocaoService.isAtualizarVenda()) {
					tela.atualizaVenda(venda);
				} else {
					// Adiciona o item no grid
					if (pacoteRegistroItem.isAdicionaItemGrid()) {
						tela.adicionaItem(item);
					}
					tela.atualizaFinalizacao(venda);
				}

				// The container associated with the merchandise is handled after the workflow
				// event; a false check registers the container item.
				notificaEvento(TipoEventoWorkFlow.REGISTRO_ITEM_APOS, item);
				
				if (item.getMercadoria().getMercadoriaAssociadaId() > 0 && item.getMercadoria().getMercadoriaAssociada() != null) {
					if (!validaVendaItemVasilhame(item)) {
						resgistraItemVasilhame(item);
					}
				}
				exibeMercadoriaDisplay(mercadoria, qtde, valorTotal);

				tela.atualizaControlesStatus();

				return true;
			}
			// An empty MsgErro (workflow veto) stops silently. A message without a Mensagem code
			// cannot be lifted, so it stops after showing it.
			if (!erro.isContemMensagem()) {
				return false;
			}
			msgErro(erro.toString());
			if (erro.getMensagem() == null) {
				return false;
			}
		} while (solicitaLiberacoesItem(item, erro));

		return false;
	}

	
	/**
	 * Registers the associated container merchandise as a child item with the same quantity, or
	 * with the service's partial quantity when it processed only part. The child flag and the
	 * partial state are reset in finally.
	 */
	public void resgistraItemVasilhame(VendaItem item) {
		PacoteRegistraItem pacoteRegistraItem = null;
		try {
			registrandoFilho = true;
			pacoteRegistraItem = new PacoteRegistraItem();
			pacoteRegistraItem.setCodigo(item.getMercadoria().getMercadoriaAssociada().getCodigo());
			pacoteRegistraItem.setQtde(item.getQtde());
			if (vasilhameService.getProcessouParcial()) {
				if (vasilhameService.getQtdeVasilhameAux() != item.getQtde()) {
					pacoteRegistraItem.setQtde(vasilhameService.getQtdeVasilhameAux());
					doRegistraItem(pacoteRegistraItem);
				} else {
					doRegistraItem(pacoteRegistraItem);
				}
			} else {
				doRegistraItem(pacoteRegistraItem);
			}
		} finally {
			registrandoFilho = false;
			vasilhameService.setProcessouParcial(false);
			vasilhameService.setQtdeVasilhameAux(0);
		}
	}

	
	/**
	 * Regras de validação para quantidade do item, para mercadorias que foram
	 * configuradas para aceitar multiplicação de itens;
	 * 
	 * @param qtde
	 * @param mercadoria
	 * @return liberação de multiplicação efetuada e indicação de erro na validação
	 */
	private Tuple2<Liberacao, Boolean> validaQtdeMultiplicacao(double qtde, Mercadoria mercadoria) {
		Liberacao liberacaoMultiplicacao = null;
		Tuple2<Liberacao, Boolean> tuple = new Tuple2<>();
		boolean emErro = false;
		Double qtdeMaxMultiplicacao = mercadoria.getQtdeMaxMultiplicacao();

		if (qtde != 1 && !mercadoria.isBalanca() && mercadoria.getMultiplicacao() != null
				&& mercadoriaCodigoComposicaoAtual == null && pedido == null) {

			switch (mercadoria.getMultiplicacao()) {
			case INATIVO:
				msgErro("Mercadoria não aceita multiplicação.");
				emErro = true;
				break;
			case ATIVO:
				if (qtdeMaxMultiplicacao == null || qtdeMaxMultiplicacao.doubleValue() == 0D) {
					qtdeMaxMultiplicacao = configService.asDoubleObject(Configs.GER_QTD_MAXIMA_MULTIPlICACAO_ITEM);
					if (qtdeMaxMultiplicacao == null) {
						qtdeMaxMultiplicacao = 0D;
					}
				}
				if (qtde > qtdeMaxMultiplicacao && qtdeMaxMultiplicacao > 0D) {
					msgErro("Quatidade máxima de multiplicação atingida.");
					emErro = true;
				}
				break;
			case ATIVOAUTENTICACAO:
				if (qtdeMaxMultiplicacao == null || qtdeMaxMultiplicacao.doubleValue() == 0D) {
					qtdeMaxMultiplicacao = configService.asDoubleObject(Configs.GER_QTD_MAXIMA_MULTIPlICACAO_ITEM);
					if (qtdeMaxMultiplicacao == null) {
						qtdeMaxMultiplicacao = 0D;
					}
				}
				if (qtde > qtdeMaxMultiplicacao && qtdeMaxMultiplicacao > 0D) {
					msgErro("Quatidade máxima de multiplicação atingida.");
					emErro = true;
				}

				if (!emErro) {
					liberacaoMultiplicacao = solicitaLiberacao(Operacao.LIBERA_MULTIPLICACAO_MERCADORIA);
					if (liberacaoMultiplicacao == null) {
						msgErro("Liberação não permitida");
						emErro = true;
					}
				}
			default:
				break;
			}
		}
		tuple.a = liberacaoMultiplicacao;
		tuple.b = emErro;
		return tuple;
	}


    /**
     * Without a sale, or without a birth date and without the age liberation, the data is asked
     * (prefilled from the context). Otherwise the sale's stored data is reused.
     */
    private PacoteDados18 validaMercadoriaMaioridade(Venda venda) {
        PacoteDados18 dados18 = null;

        boolean semVenda = venda == null;
        boolean semLiberacao = semVenda || venda.getLiberacao(Operacao.LIBERA_MERCADORIA_DESTINADA_MAIOR) == null;

        if (semVenda || (venda.getDataNascimentoCliente() == null && semLiberacao)) {
            dados18 = new PacoteDados18();
            dados18.setRg(pdvLocal.getCtxRgCliente());
            dados18.setDataNascimento(pdvLocal.getCtxDataNascimentoCliente());
            dados18 = solicitaDadosMaior18(dados18);
        } else
        if (venda.getDataNascimentoCliente() != null || !semLiberacao) {
            dados18 = new PacoteDados18();
            dados18.setRg(venda.getRgCliente());
            dados18.setDataNascimento(venda.getDataNascimentoCliente());
        }

        return dados18;
    }

    /**
     * Shows the service's error and returns false when taxes cannot be set.
     */
    public boolean setTributosItem(VendaItem item) {
        String erro = tributoItemService.setTributosItem(item);
        if (erro != null) {
            msgErro(erro);
            return false;
        }
        return true;
    }

    /**
     * Recomputes taxes for every line. Lines with a commission get it recomputed, and cancelled
     * lines get a zero commission.
     */
    private void recalculaTributos() {
        for (VendaItem item: vendaAtual.getItens()) {

            setTributosItem(item);

            vendaItemDao.update(item);

            if (item.getItemCompValor(TipoCompVendaItem.COMISSAOVENDEDOR) != null) {
                Usuario vendedor = item.getVendedor() == null ? vendaAtual.getVendedor() : item.getVendedor();
                if (!item.isCancelado()) {
                    double comissao = MathUtil.roundAbnt(item.getValorLiquidoTotal() * (vendedor.getComissao() / 100.0));
                    aplicaComissaoItem(item, comissao, vendedor.getComissao());
                } else {
                    aplicaComissaoItem(item, 0, vendedor.getComissao());
                }
            }
        }
    }

    /**
     * Born 17 years ago is refused when the birth date is required. RG handling: NAO_SOLICITAR
     * skips it, an optional RG can be skipped with ESC, and OBRIGATORIO insists until something is
     * typed (ESC returns null).
     */
    private PacoteDados18 solicitaDadosMaior18(PacoteDados18 dados18) {

        if (!configService.asBoolean(Configs.SELF_SOLICITA_LIBERACAO_MERC_DESTINADA_MAIOR)) {
            alertaDialogo("MERCADORIA DESTINADO A MAIORES DE 18 ANOS");
        }

        if (configSolicitaDataCliente) {
            Date dataNasc = null;

            if (dados18.getDataNascimento() == null) {
                while (true) {
                    EntradaDado.Dado dado = solicitaDado("DATA DE NASCIMENTO:", TipoDado.DATA, "");
                    if (dado.isEsc()) {
                        return null;
                    }
                    dataNasc =  dado.asDate();
                    if (dataNasc == null) {
                        alertaDialogo("Data nascimento inconsistente");
                    } else {
                        dados18.setDataNascimento(dataNasc);
                        break;
                    }
                }
            }

            if (DateUtils.yearsInterval(dados18.getDataNascimento(), new Date()) < 18) {
                alertaDialogo("Menor que 18 anos");
                return null;
            }
        }

        if (!StringUtil.nullOrEmpty(dados18.getRg())) {
            return dados18;
        }

        TipoSolicitacaoRG rg = TipoSolicitacaoRG.fromCodigo(configService.asInt(Configs.GER_SOLICITAR_RG_BEBIDAS));

        if (rg != TipoSolicitacaoRG.NAO_SOLICITAR) {
            boolean isObrigatorio = rg == TipoSolicitacaoRG.OBRIGATORIO;
            while (true) {
                EntradaDado.Dado solicitaRg = solicitaDado("INFORME RG:", TipoDado.RG, "");
                if (solicitaRg.isEsc()) {
                    return isObrigatorio ? null : dados18;
                }
                String rgS = solicitaRg.asString();
                if (!isObrigatorio || !rgS.isEmpty()) {
                    dados18.setRg(rgS);
                    return dados18;
                }
                alertaDialogo("RG obrigatório");
            }
        }

        return dados18;
    }

    /**
     * True when any payment method's till balance exceeds its block limit above 0. For example,
     * limit 1000.00 with balance 1200.00 gives true. Self-checkout never blocks.
     */
    private boolean atingiuValorBloqueioSangria() {
        if (pdvDaldanor.isSelfCheckout()) {
            return false;
        }

        List<Tuple2<Finalizadora, Double>> listaSaldoFinalizadoras = operacoesController.listaSaldoFinalizadoras();
        for (Tuple2<Finalizadora, Double> tuple2 : listaSaldoFinalizadoras) {
            Finalizadora finalizadora = tuple2.a;
            Double valor = tuple2.b;
            if (finalizadora.getValorBloqueioSangria() > 0 && valor > finalizadora.getValorBloqueioSangria()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same check against the warning limit.
     */
    private boolean atingiuValorAvisoSangria() {
        if (pdvDaldanor.isSelfCheckout()) {
            return false;
        }

        List<Tuple2<Finalizadora, Double>> listaSaldoFinalizadoras = operacoesController.listaSaldoFinalizadoras();
        for (Tuple2<Finalizadora, Double> tuple2 : listaSaldoFinalizadoras) {
            Finalizadora finalizadora = tuple2.a;
            Double valor = tuple2.b;
            if (finalizadora.getValorAvisoSangria() > 0 && valor > finalizadora.getValorAvisoSangria()) {
                return true;
            }
        }

        return false;
    }

    /**
     * On failure, payment-related discounts are removed. If no payment row was saved, BIN
     * promotions are cleared and the item list is refreshed.
     */
    public void operRegistraFinalizadora(final Finalizadora finalizadora) {

        FinalizadoraValor fv = null;
        try {

            if (finalizadora.isDesconsideraDadosCrm()) {
                removeDadosCrm();
            }
            validaVendaAtiva();

            fv = doRegistraFinalizadora(finalizadora, vendaAtual, null);

        } catch (Exception e) {
            if (vendaAtual != null) {
                removeDescontoAcrescimoFinalizadora();
            }
            DaldanorLogger.error("Classe = " + this.toString() + " / metodo = executaOperacao", e);
            trataErro(e);
        } finally {
            PromocaoService promo = PromocaoService.getInstance();
            if ((fv == null || fv.getId() == null) && promo.temPromoBinsAtivas()) {
                promo.limpaPromocaoMemoriaPorBins(vendaAtual);
                tela.atualizaItens(vendaAtual);
            }
        }
    }

    /**
     * Changes the sale's seller when the operator is allowed to.
     */
    public void operTrocaVendedorVenda() {
        if (vendaAtual == null) {
            msgErro("Não existe venda para informar o vendedor");
            return;
        }

        if (opPermitidas.operacaoPermitidaUsuario(Operacao.TROCA_VENDEDOR_VENDA, operadorAtivo())) {
            Usuario vendedor = solicitaVendedor();
            if (vendedor != null) {
                vendaAtual.setVendedor(vendedor);
                tela.atualizaControlesStatus();
                vendaDao.update(vendaAtual);
            }
        } else {
            msgErro("Troca do vendedor da venda não permitida.");
        }
    }

    /**
     * The item's commission is recomputed for the new seller.
     */
    public void operTrocaVendedorItemVenda() {
        if (vendaAtual == null) {
            msgErro("Não existe venda para informar o vendedor");
            return;
        }

        if (opPermitidas.operacaoPermitidaUsuario(Operacao.TROCA_VENDEDOR_ITEM, operadorAtivo())) {
            VendaItem item = solicitaItem();
            if (item != null) {
                Usuario vendedor = solicitaVendedor();
                if (vendedor != null) {
                    item.setVendedor(vendedor);
                    vendaItemDao.update(item);
                    double comissao = MathUtil.roundAbnt(item.getValorLiquidoTotal() * (vendedor.getComissao() / 100.0));
                    aplicaComissaoItem(item, comissao, vendedor.getComissao());
                }
            }
        } else {
            msgErro("Troca do vendedor do item não permitida.");
        }
    }

    /**
     * Search order: the last closed sale, a sale on another PDV (date, PDV and COO from the
     * server), then a local COO, also matching cancelled COOs. Null when not found or abandoned.
     */
    public Venda pesquisaVenda(boolean buscaServidor, boolean buscaUltimaVenda) {

        Venda venda = null;

        if (buscaUltimaVenda && confirma("Deseja buscar a ultima venda finalizada?")) {
            venda = getUltimaVenda();
            if (venda != null) return venda;
        }

        while (buscaServidor && confirma("Deseja buscar em outro PDV?")) {
            venda = null;
            Date dataVenda = null;

            while (dataVenda == null) {
                EntradaDado.Dado dado = solicitaDado("Informe a data da venda:", TipoDado.DATA, "");
                if (dado.isEsc()) {
                    return null;
                }
                dataVenda = dado.asDate();
                if (dataVenda == null) {
                    alertaDialogo("Data da venda inconsistente");
                }
            }

            Integer pdv = solicitaInteiro("Informe o PDV");
            Integer coo = solicitaInteiro("Informe o COO");

            venda = DaldanorSincronizacao.getInstance().buscaVendaOutroPdv(coo, pdv, dataVenda);

            if (venda == null) {
                msgErro("Venda não encontrada: " + Utils.ubx(coo));
                return null;
            }

            return venda;
        }

        Integer coo = solicitaInteiro("Informe o COO");
        if (coo == null || coo == 0) return null;

        venda = vendaDao.findByAttribute("coo", coo);

        if (venda == null) {
            venda = vendaDao.findByAttribute("cooCancelado", coo);
        }

        if (venda == null) {
            msgErro("Venda não encontrada: " + coo);
            return null;
        }

        return venda;
    }

    private Venda getUltimaVenda() {
        return vendaDao.firstResult(" situacao = " + VendaSituacao.FECHADA.getCodigo() + " order by dataHora desc, id desc ");
    }

    /**
     * Copies the items of a found sale into a new sale, with new ids for items and complements.
     * Age-restricted items ask the data once, and abandoning cancels the new sale.
     */
    public void operRecuperaCupom() {

        if (vendaAtual != null) {
            msgErro("Não é possível recuperar a venda, já existe uma venda ativa.");
            return;
        }

        Venda vendaNova = null;
        Venda vendaRecuperada = null;

        vendaRecuperada = pesquisaVenda(true, true);

        if (vendaRecuperada != null) {

            if (vendaRecuperada.getItens().isEmpty()) {
                msgErro("Venda recuperada não possui itens.");
            } else {

                Liberacao lib = solicitaLiberacao(Operacao.RECUPERA_CUPOM);
                if (lib == null) {
                    return;
                }

                vendaNova = abreVenda(null);
                if (vendaNova == null) {
                    return;
                }
                PacoteDados18 dados18 = null;

                for (VendaItem item : vendaRecuperada.getItens()) {

                    if (item.getMercadoria().isDestinadoConsumidorMaior() && dados18 == null) {
                        while (true) {
                            dados18 = validaMercadoriaMaioridade(vendaNova);
                            if (dados18 != null) break;

                            if (confirma("Deseja cancelar a operação?")) {
                                cancelaOperRecuperaCupom(vendaNova);
                                return;
                            }
                        }
                        if (dados18.getDataNascimento() != null) {
                            vendaNova.setRgCliente(dados18.getRg());
                            vendaNova.setDataNascimentoCliente(dados18.getDataNascimento());
                        }
                    }

                    item.setVenda(vendaNova);
                    validaVendaItem(item, false);
                    item.setId(null);
                    vendaNova.getItens().add(item);
                    vendaItemDao.insert(item);

                    for (VendaItemCompValor comp : item.getValores()) {
                        comp.setId(null);
                        comp.setVendaItem(item);
                        Dao.getDaoMov(VendaItemCompValorDao.class).insert(comp);
                    }
                }

                vendaNova.getLiberacoes().add(lib);
                persisteLiberacoes(vendaNova);
            }
        }

        if (vendaNova != null) {
            vendaAtual = vendaNova;

            if (!aplicaPromocaoNaTotalizacao) {
                promocaoService.aplicaPromocaoVenda(vendaAtual);
            }

            tela.atualizaVenda(vendaAtual);
            display(pdvDaldanor.statusAtual().getDescricao().toUpperCase());
        }

    }

    /**
     * Deletes the copied items and cancels the new sale through the normal cancel flow.
     */
    private void cancelaOperRecuperaCupom(Venda venda) {
        if (venda != null) {
            for (VendaItem item : venda.getItens()) {
                vendaItemDao.delete(item);
            }
            venda.getItens().clear();

            operCancelaVenda();
        }
    }

    /**
     * Acts only on an open sale with an open fiscal record. It removes subtotal adjustments and
     * CRM data, reverses cashback per active CRM with retries, and clears promotions when they run
     * at totalling.
     */
    public void zeraAcrescimoDescontoVenda() {

        if (vendaAtual == null ||
            vendaAtual.getSituacao() != VendaSituacao.ABERTA ||
            vendaAtual.getVendaSATNFCe(VendaSituacao.ABERTA) == null) {
            return;
        }

        vendaAtual.limpaDescontosAcrescimosSubTotal();
        vendaAtual.limpaDadosCrm();

        CrmService.getInstance().executaTodosAtivosServicos(pdvDaldanor.getPdv(), crmTipo -> {

            while (true) {
                String erroEstornoCashback = CrmService.getInstance().estornaCashback(vendaAtual, crmTipo);

                if (erroEstornoCashback == null) {
                    break;
                }

                msgErro(erroEstornoCashback);

                if (!confirma("Falha na comunicação com o programa de fidelidade\nTentar novamente?")) {
                    break;
                }
            }
            display("REGISTRANDO ITEM");
        });

        if (aplicaPromocaoNaTotalizacao) {
            promocaoService.limpaPromocaoMemoria(vendaAtual);
        }

        tela.atualizaVenda(vendaAtual);
    }

    /**
     * Removes the CRM data and the cookies that would print CRM text on the receipt.
     */
    public void removeDadosCrm() {
        if (vendaAtual != null) {
            vendaAtual.limpaDadosCrm();
            CrmService.getInstance().executaTodosAtivosServicos(pdvDaldanor.getPdv(), crmTipo -> {
                pdvDaldanor.removeWorkCookieJson(crmTipo, TipoWorkCookie.CRM_IMP_CUPOM_FISCAL);
            });
            tela.atualizaVenda(vendaAtual);
        }
    }

    /**
     * The self-service operations need a WorkFlowSelfService, and most require a liberation before
     * acting.
     */
    public void operLiberaPesoSelf() {
        WorkFlowSelfService wf = obterWorkFlowSelfService();
        if (wf != null) {
            Usuario liberador = solicitaAutorizador(Operacao.LIBERA_PESO_SELF);
            if (liberador != null) {
                wf.liberaPeso(liberador);
            }
        }
    }

    public void operLiberaBalancaErro() {
        WorkFlowSelfService wf = obterWorkFlowSelfService();
        if (wf != null) {
            Liberacao lib = solicitarLiberacao(Operacao.LIBERA_ERRO_BALANCA);
            if (lib != null) {
                wf.liberaBalancaErro();
            }
        }
    }

    public void operTaraBalanca() {
        WorkFlowSelfService wf = obterWorkFlowSelfService();
        if (wf != null) {
            Liberacao lib = solicitarLiberacao(Operacao.TARA_BALANCA);
            if (lib != null) {
                wf.executaOperTara(lib.getLiberador());
                persisteEnviaLiberacao(lib);
            }
        }
    }

    /**
     * The weight is released before the liberation is asked, and the liberation is attached to the
     * sale when granted.
     */
    public void operLiberaPesoSelfCupom() {
        WorkFlowSelfService wf = obterWorkFlowSelfService();
        if (wf != null) {
            wf.liberaPesoDuranteCupom();

            Liberacao lib = solicitarLiberacao(Operacao.LIBERA_PESO_SELF_CUPOM);
            if (lib != null) {
                vendaAtual.getLiberacoes().add(lib);
                persisteLiberacoes(vendaAtual);
            }
        }
    }

    /**
     * Needs the basic self-service workflow and records the liberation on the sale.
     */
    public void operLiberaMercadoriaDestinadaMaior() {
        WorkFlowSelfServiceBasico wf = pdvDaldanor.getWorkFlowSelfServiceBasico();

        if (wf == null) {
            msgErro("Operação válida somente para Self Checkout");
            return;
        }

        Liberacao lib = solicitarLiberacao(Operacao.LIBERA_MERCADORIA_DESTINADA_MAIOR);
        if (lib != null) {
            wf.operLiberaMercadoriaDestinada();
            vendaAtual.getLiberacoes().add(lib);
            persisteLiberacoes(vendaAtual);
        }
    }

    /**
     * Same as solicitaLiberacao, but it shows a message when nobody authorised.
     */
    private Liberacao solicitarLiberacao(Operacao operacao) {
        Liberacao lib = solicitaLiberacao(operacao);
        if (lib == null) {
            msgErro("Informe um liberador");
            return null;
        }
        return lib;
    }

    private WorkFlowSelfService obterWorkFlowSelfService() {
        // instanceof is false for null, so this first check also covers a missing workflow.
        if (!(pdvDaldanor.getWorkFlowSelfServiceBasico() instanceof WorkFlowSelfService)) {
            msgErro("Operação válida somente para Self Checkout");
            return null;
        }

        WorkFlowSelfService wf = (WorkFlowSelfService) pdvDaldanor.getWorkFlowSelfServiceBasico();
        if (wf == null) {
            msgErro("Operação válida somente para Self Checkout");
            return null;
        }
        return wf;
    }

    public void operLiberaEsteiraCupom() {
        doOperliberaEsteira(Operacao.LIBERA_ESTEIRA_CUPOM);
    }

    public void operLiberaEsteira() {
        doOperliberaEsteira(Operacao.LIBERA_ESTEIRA);
    }

    /**
     * Needs the conveyor self-service. The liberation is always of type LIBERA_ESTEIRA; the
     * argument only picks which release runs. It is recorded on the sale when one exists.
     */
    private void doOperliberaEsteira(Operacao liberaEsteira) {
        if (!(pdvDaldanor.getWorkFlowSelfServiceBasico() instanceof WorkFlowSelfServiceEsteira)) {
            msgErro("Operação válida somente para Self Checkout com esteira");
            return;
        }

        WorkFlowSelfServiceEsteira wf = (WorkFlowSelfServiceEsteira) pdvDaldanor.getWorkFlowSelfServiceBasico();
        if (wf == null) {
            msgErro("Operação válida somente para Self Checkout com esteira");
            return;
        }

        Liberacao lib = solicitarLiberacao(Operacao.LIBERA_ESTEIRA);
        if (lib != null) {
            if (liberaEsteira == Operacao.LIBERA_ESTEIRA) {
                wf.liberaEsteira(lib.getLiberador());
            } else if (liberaEsteira == Operacao.LIBERA_ESTEIRA_CUPOM) {
                wf.liberaEsteiraCupom(lib.getLiberador());
            }

            if (vendaAtual != null) {
                vendaAtual.getLiberacoes().add(lib);
                persisteLiberacoes(vendaAtual);
            }

        }
    }

    /**
     * Pauses the terminal: waits for ESC, then asks the operator's password. A password unlocks
     * and closes the dialog. No password with an authoriser returns at once, and without either
     * the pause repeats.
     */
    public void operBloqueiaTela() {

        boolean exibeDialogoAguardaDado = pdvDaldanor.isSelfCheckout() ||
                                                    (pdvDaldanor.getPdv().isMobile() && !pdvDaldanor.isPdvTouch());

        String senha = null;
        while (true) {
            if (senha != null) {
                break;
            }

            if (exibeDialogoAguardaDado) {
                tela.mostraMensagemAguardaDado("Em Pausa - Pressione cancelar para retornar");
            }
            display("Em Pausa - Pressione ESC para retornar");

            aguardaEsc();

            senha = solicitaSenha(UsuarioTipo.OPERADOR, operadorAtivo());
            if (senha == null) {
                Usuario liberador = solicitaAutorizador(Operacao.LIBERA_BLOQUEIO_TELA);
                if (liberador != null) {
                    return;
                }
            }
        }

        tela.fechaMensagemAguardaDado();
    }

    /**
     * Blocks self-service, records a CANCELA_VENDA liberation by the current operator with the
     * message, cancels the sale, and in finally marks FISCAL in the PDV_BLOQUEADO cookie, keeping
     * other block types already in it.
     */
    public void bloqueiaPdvSelf(String msg) {
        WorkFlowSelfServiceBasico wf = pdvDaldanor.getWorkFlowSelfServiceBasico();
        if (wf != null) {
            wf.operBloqueaSelf();
        }

        Liberacao lib = novaLiberacao(Operacao.CANCELA_VENDA, pdvLocal.getOperadorAtivo(), pdvLocal.getOperadorAtivo(), pdvLocal.getPdv(), msg, vendaAtual.getId());
        Dao.getDaoMov(LiberacaoDao.class).insert(lib);
        vendaAtual.getLiberacoes().add(lib);
        try {
            cancelaVenda(null, vendaAtual);
        } finally {
            JsonElement valor = pdvDaldanor.getWorkCookieValor(TipoWorkCookie.PDV_BLOQUEADO);

            if (valor != null) {
                if (valor.getAsJsonObject().get(PdvBloqueioTipo.FISCAL.name()) == null) {
                    valor.getAsJsonObject().addProperty(PdvBloqueioTipo.FISCAL.name(), true);
                }
            } else {
                valor = new JsonObject();
                valor.getAsJsonObject().addProperty(PdvBloqueioTipo.FISCAL.name(), true);
            }
            // a JSON object has no single string value, so it is stored serialized
            pdvDaldanor.addWorkCookieJson(TipoWorkCookie.PDV_BLOQUEADO, valor.toString());
        }
    }


	
	/**
	 * The liberation is asked before the block state is checked. Only the FISCAL block is lifted.
	 */
	public void operLiberaPdvSelfBloqueado() {

		Liberacao liberador = solicitaLiberacao(Operacao.LIBERA_PDV);
		if (liberador == null) {
			return;
		}
		if (!pdvDaldanor.isPdvBloqueado()) {
			return;
		}
		pdvDaldanor.desbloqueiaPdv(PdvBloqueioTipo.FISCAL);
		WorkFlowSelfServiceBasico wf = pdvDaldanor.getWorkFlowSelfServiceBasico();
		if (wf!=null) {
			wf.operLiberaBloqueioPdv();
		}
	}

	
	
	
	/**
	 * Registers each child of the composition as its own item. A child of 2 units at 3.00 with
	 * qtdeInformada 2 gives quantity 4 and total 12.00. Children without a store price are skipped
	 * with a message.
	 */
	public void carregaItemComposicao(VendaItem item) {
		
		Mercadoria mercadoria = item.getMercadoria();
		
		List<MercadoriaComposicao> mercadoriasComposicao = mercadoria.carregaMercadoriasComposicoesFilhos(loja, item.getTabelaPreco());
		if (Utils.nullOrEmpty(mercadoriasComposicao)) {
			// a composicao baseia-se na tabela 1
			TabelaPreco tpPadrao = tabelaPrecoDao.find(1);
			mercadoria.limpaComposicao();
			mercadoriasComposicao = mercadoria.carregaMercadoriasComposicoesFilhos(loja, tpPadrao);
		}
		
		
		try {
			// While true, children may register during a weight wait.
			registrandoFilho = true;
			
			for (MercadoriaComposicao mercadoriaComposicao : mercadoriasComposicao) {
				MercadoriaComposicaoPreco preco = mercadoriaComposicao.getPreco(loja);
				
				if (preco == null) {
					msgErro("Mercadoria da composição sem preço para loja: "+loja.getCodigo());
					continue;
				}
				
				PacoteRegistraItem pacote = new PacoteRegistraItem();
				pacote.setCodigo(preco.getMercadoriaComposicao().getMercadoria().getCodigo());
				pacote.setQtde(preco.getQtde() * qtdeInformada);
				pacote.setValorTotal((preco.getValor() * preco.getQtde()) * qtdeInformada);
				doRegistraItem(pacote);
			}
		} finally {
			registrandoFilho = false;
		}
	}


	/**
	 * Loads an order or comanda into the sale. It asks for the code if none was given, strips or
	 * verifies the check digit, searches the server, lets the operator pick, then registers each
	 * item with its discount, surcharge and seller.
	 */
	public void operCarregaPedidoComanda(String codigoPedido) {

		List<Pedido> pedidosServidor=null;
		EntradaDado.Dado pedidoDigitadoSelecionado=null;
		Pedido pedidoSelecionado=null;
		try {
		for (;;) {
			if (StringUtil.nullOrEmpty(codigoPedido)) {
				EntradaDado.Dado pedidoComanda = solicitaDado("Pedido / Comanda:", TipoDado.INTEIRO, "");
				if (pedidoComanda.isEsc()) {
					return;
				}
				codigoPedido = pedidoComanda.asString();
				if (StringUtil.nullOrEmpty(codigoPedido) && pdvDaldanor.isTerminalPagamento()) {
					msgErro("Obrigatório informar um pedido");
					return;
				}
			}


			tela.mostraMensagemProcessando("Aguarde, pesquisando pedido...");

			/// verifica se e necessario remover o digito verificador
			int modoDigitoVerificador = configService.asInt(Configs.LEITURA_DIGITACAO_PEDIDO_COMANDA);
			// Mode 1 drops the last character unchecked; mode 2 checks it with modulo 10 first. In
			// mode 1 an empty code is left empty.
			if (modoDigitoVerificador == 1) {// sem digito
				if (!codigoPedido.isEmpty()) {
					codigoPedido = codigoPedido.substring(0, codigoPedido.length()-1);
				}
			} else if(modoDigitoVerificador==2) {//validacao modulo10 do digito
				if (!TiposUtl.validaModulo10(codigoPedido)) {
					msgErro("Dígito verificador não é válido");
					return;
				}
				// se conferiu o digito verificador remove o digito
				codigoPedido = codigoPedido.substring(0, codigoPedido.length()-1);
			}

			// With hiding enabled, orders already linked to the current sale are left out.
			pedidosServidor = DaldanorSincronizacao.getInstance().buscaPedidoComanda(codigoPedido);
			if (this.configEscondePedidosUtilizados && vendaAtual!=null) {
				List<Pedido> pedidosNaoUtilizados = new ArrayList<Pedido>();
				for(Pedido p : pedidosServidor)
					if (!validaPedidoUtilizado(p))
						pedidosNaoUtilizados.add(p);
				pedidosServidor = pedidosNaoUtilizados;
			}
			tela.fechaMensagemProcessando();

	        // A list appears for several results, or for one when confirmation is configured.
	        // Picks are indexes from 0.
	        if (pedidosServidor.size()>1 || (configConfirmacaoPesquisaPedido && pedidosServidor.size()>0)) {
                List<Tuple2<Integer,String>> pedidosExibir = new ArrayList<>();
                for(int i=0;i<pedidosServidor.size();i++) {
	        	    //codigo auxiliar - CpfCnpj - Valor
                    Pedido item = pedidosServidor.get(i);
                    String texto = String.valueOf(item.getCodigoAuxiliar());
                    texto = StringUtil.concatenaEspacoString(texto, texto.trim().length()-11, false) + " - ";
                    if (StringUtil.nullOrEmpty(item.getCpfCnpj())) {
                        texto+= StringUtil.concatenaEspacoString("sem cpf ou cnpj", 3, false);
                    }else {
                        String cpfCnpj = item.getCpfCnpj().replace(".", "").replace("-", "").replace("/", "").trim();
                        texto+= FormattersUtils.getCpfCnpjfMask(cpfCnpj);
                    }
                    texto+= " - "+MathUtil.formataValorMonetario(item.getValorLiquido());
                    pedidosExibir.add(new Tuple2<>(i, texto));
                }
                    while (pedidoSelecionado==null) {
                        pedidoDigitadoSelecionado = solicitaOpcaoDado("Selecione um Pedido / Comanda", pedidosExibir);
                        int indice = pedidoDigitadoSelecionado.asInt();
                        if (pedidoDigitadoSelecionado.isEsc()) {
                            return;
                        }

                        if (indice >= 0 && indice < pedidosServidor.size()) {
                            pedidoSelecionado = pedidosServidor.get(indice);
                        } else {
                            msgErro("Pedido / Comanda digitada não está na lista");
                        }
                    }


				} else if (pedidosServidor.size() == 1) {
                    pedidoSelecionado = pedidosServidor.get(0);
                }
                //se informou o codigo do pedido e nao encontrou
                if (!(StringUtil.nullOrEmpty(codigoPedido) || !pedidosServidor.isEmpty())) {
                    msgErro("Pedido / Comanda informada não encontrada");
                    tela.fechaMensagemProcessando();
                    if (pdvDaldanor.isTerminalPagamento()) {
                        return;
                    }
                    codigoPedido = null;
                } else break;
            }
            if (pedidoSelecionado!=null) {

                if (codigoPedido.isEmpty()) {
                    codigoPedido = String.valueOf(pedidoSelecionado.getReferenciaId());
                }
                // An order already linked to this sale is refused. One imported with errors is
                // loaded after a warning.
                if (validaPedidoUtilizado(pedidoSelecionado)) {
                    msgErro("Pedido " + codigoPedido + " de R$ "
                            + Utl.formataMoeda(pedidoSelecionado.getValorLiquido()) + " já utilizado.");
                    return;
                }

                if (pedidoSelecionado.getSituacao() == PedidoSituacao.IMPORTADOERRO) {
                    msgErro("Pedido importado com erros, por favor verificar no servidor");
                }


				tela.mostraMensagemProcessando("Aguarde, carregando pedido...");
				// While set, registraItem skips promotions and multiplication rules for these
				// items.
				this.pedido = pedidoSelecionado;

				pdvLocal.setCtxCpfCnpjCliente(pedidoSelecionado.getCpfCnpj());

                //insere os itens do pedido na venda atual
                for (PedidoItem item : pedidoSelecionado.getItens()) {

                    if (item.isCancelado()) {
                        continue;
                    }

                    if (item.getMercadoria() == null) {
                        msgErro("Mercadoria " + item.getCodigoInformado() + " não encontrada.");
                        continue;
                    }

                    PacoteRegistraItem pacote = new PacoteRegistraItem();
                    pacote.setCodigo(item.getMercadoria().getCodigo());
                    pacote.setQtde(item.getQtde());
                    pacote.setValorTotal(item.getValorTotal());

                    if (doRegistraItem(pacote)) {
                        VendaItem ultimoItem = vendaAtual.getUltimoItem();
                        if (item.getDesconto() > 0) {
                            aplicaComplementoItem(ultimoItem, TipoCompVendaItem.DESCONTOPEDIDOSITEM, item.getDesconto());
                        }

                        if (item.getAcrescimo() > 0) {
                            aplicaComplementoItem(ultimoItem, TipoCompVendaItem.ACRESCIMOPEDIDOSITEM, item.getAcrescimo());
                        }

                        if (item.getVendedorId() > 0) {
                            ultimoItem.setVendedorId(item.getVendedorId());
                            vendaItemDao.update(ultimoItem);
                            Usuario vendedor = ultimoItem.getVendedor();
                            if (vendedor != null && vendedor.getComissao() > 0) {
                                double comissao = MathUtil.roundAbnt(ultimoItem.getValorLiquidoTotal() * (vendedor.getComissao() / 100d));
                                aplicaComissaoItem(ultimoItem, comissao, vendedor.getComissao());
                            }
                        }
                    }

					if (vendaAtual == null){
						break;
					}
                }
                // durante o carregamento dos itens do pedido o cupom pode ter sido cancelado
                if (vendaAtual==null) {
					limpaCamposVendaAtual();
					return;
				}

                // Links the order to the sale once, then applies its order-level discount and
                // surcharge. Promotions for the whole sale run after the finally.
                VendaPedido pedido = buscaInserePedido(pedidoSelecionado);
                aplicaDescontoAcrescimoPedido(pedido);
            } else {
                msgErro("Pedido não encontrado/selecionado!");
                return;
            }

		} finally {
            tela.fechaMensagemProcessando();
        }


        promocaoService.aplicaPromocaoVenda(vendaAtual);
		this.pedido = null;
		return;
    }

	/**
	 * Returns the existing link for this order, reloading its Pedido from the server when missing.
	 * Otherwise it inserts a new link.
	 */
	private VendaPedido buscaInserePedido(Pedido pedido) {
		for (VendaPedido vendaPedido : vendaAtual.getPedidos()) {
			if (vendaPedido.getPedidoId() == pedido.getId()) {
				Pedido pedidoLocal = vendaPedido.getPedido();

				if (pedidoLocal == null) {
					List<Pedido> retPedido = DaldanorSincronizacao.getInstance().buscaPedidoComanda(vendaPedido.getPedidoComanda() + "");
					if (retPedido.size()>0) {
						vendaPedido.setPedido(retPedido.get(0));
					}
				}
				return vendaPedido;
			}
		}

		VendaPedidoDao pedidoDao = Dao.getDaoMov(VendaPedidoDao.class);
		VendaPedido vendaPedido = new VendaPedido();
		vendaPedido.setVenda(vendaAtual);
		vendaPedido.setPedido(pedido);
		vendaPedido.setPedidoComanda(pedido.getCodigoAuxiliar());
		pedidoDao.insert(vendaPedido);
		vendaAtual.getPedidos().add(vendaPedido);
		return vendaPedido;
	}

	/**
	 * Order-level surcharge and discount are spread over the sale, tagged "auxiliaryCode;".
	 */
	private void aplicaDescontoAcrescimoPedido(VendaPedido vendaPedido) {
		Pedido pedido = vendaPedido.getPedido();
		if (pedido != null) {
			double desconto = pedido.getDesconto() == null ? 0 : pedido.getDesconto();
			double acrescimo = pedido.getAcrescimo() == null ? 0 : pedido.getAcrescimo();

			if (desconto > 0 || acrescimo > 0) {
				if (acrescimo > 0) {
                    vendaService.setVendaAcrescimoPedido(vendaAtual, acrescimo, pedido.getCodigoAuxiliar()+";");
				}
				if (desconto > 0) {
                    vendaService.setVendaDescontoPedido(vendaAtual, desconto, pedido.getCodigoAuxiliar()+";");
				}
				vendaDao.update(vendaAtual);
			}

			Tela.get().atualizaVenda(vendaAtual);
		}
	}

	/**
	 * Stores a fixed-value complement and its percentage of the item total: 2.00 on 40.00 gives
	 * 5.00%.
	 */
	private void aplicaComplementoItem(VendaItem item, TipoCompVendaItem tipo, double valor) {
        VendaItemCompValor vic = new VendaItemCompValor();
        vic.setVendaItem(item);
        vic.setTipoComplemento(tipo);
        vic.setValor(valor);
        vic.setPercentual(MathUtil.round2HalfUp(valor / item.getValorTotal() * 100));
        Dao.getDaoMov(VendaItemCompValorDao.class).insert(vic);
        item.getValores().add(vic);
    }

	/**
	 * True when the current sale already links this order id.
	 */
	private boolean validaPedidoUtilizado(Pedido pedido) {
		//valida se o pedido já foi utilizado
		boolean utilizado = false;
		if (vendaAtual!=null) {
			utilizado = Utils.forAndFind(vendaAtual.getPedidos(), vendaPedido -> {
				return vendaPedido.getPedidoId() == pedido.getId() ? vendaPedido : null;
			}) != null;
		}
		return utilizado;
	}


    /**
     * With a sale, only its table changes here; items keep their values. Without a sale the table
     * waits in the context for abreVenda.
     */
    public void operTrocaTabelaPrecoVenda() {

		Liberacao lib = this.solicitaLiberacao(Operacao.TROCA_TABELA_PRECO);
		if (lib == null) {
			msgErro("Informe um liberador");
			return;
		}

		TabelaPreco tabelaPreco = solicitaTabelaPreco();
		if (tabelaPreco != null) {
			if (vendaAtual !=null) {
				lib.setComplemento("Troca tabela de preço de: " + vendaAtual.getTabelaPreco().getCodigo() + " para: " + tabelaPreco.getCodigo());
				vendaAtual.setTabelaPreco(tabelaPreco);
			} else {
				pdvLocal.setCtxTabelaPrecoId(tabelaPreco.getId().intValue());
				lib.setComplemento("Tabela de preço definida para: " + tabelaPreco.getCodigo());
			}

			this.persisteEnviaLiberacao(lib);
		}

    }

	
	/**
	 * 0 when no order is loaded.
	 */
	public long getPedidoComanda() {
		if (pedido==null) {
			return 0;
		}
		return pedido.getCodigoAuxiliar();
	}

	/**
	 * Re-prices every line not from an order: it drops DESCONTOITEM complements and sets the new
	 * total, either the table-1 total with the difference as a table discount, or quantity times
	 * the table price. Errors are logged, and the screen is refreshed in finally.
	 */
	private void recalculaItemVendaTabelaNova(Venda venda, TabelaPreco tabela) {
		try {

		tela.mostraMensagemProcessando("Aguarde, calculando preços...");

		venda.setTabelaPreco(tabela);

		boolean necessitaAtualizarVenda = false;
		for (VendaItem item : venda.getItens()) {

			//itens que vieram de pedido nao sao recalculados
			if (item.getPedidoComanda()!=0) {
				continue;
			}

				//exclui o item desconto item, uma vez que ele e recriado caso exista desconto por tabela
				Dao.getDaoMov(VendaItemCompValorDao.class).deleteByFilter("vendaItemId = " + item.getId() + " and tipoComplemento = " + TipoCompVendaItem.DESCONTOITEM.getCodigo());
				item.recarregaItensCompValores();

				int tabelaPrecoCdg = tabela.getCodigo();
				double precoTabelaAtual = item.getPrecoMercadoriaPorTabela(tabelaPrecoCdg);
				double qtde = item.getQtde();

				double valorTotalRecalculado = 0d;
				if (isComportamentoDescontoTabelaPrecoNoItem() && tabelaPrecoCdg > 1) {
					valorTotalRecalculado = aplicaDiferencaDescontoTabelaPreco(item, precoTabelaAtual, qtde);
				} else {
					// na tabela 1 utiliza somente o valor de tabela
					//necessario arredondar, caso contrario o item pode ficar com uma casa decimal a mais (79,950000000000003)
					valorTotalRecalculado = MathUtil.round2(qtde * precoTabelaAtual);

				}

				item.setValorTotal(valorTotalRecalculado);
				vendaItemDao.update(item);
				necessitaAtualizarVenda = true;
		}

		if (necessitaAtualizarVenda) {
            promocaoService.aplicaPromocaoVenda(venda);
			tela.atualizaVenda(vendaAtual);
			tela.atualizaControlesStatus();
		}

		} catch (Exception e) {
			DaldanorLogger.error("Erro ao recalcular tabela de preço nos itens", e);
		} finally {
			tela.atualizaVenda(venda);
			tela.fechaMensagemProcessando();
		}
	}

	/**
	 * For qty 2, table-1 price 10.00 and table price 8.50: the total is 20.00, the discount 3.00,
	 * and the percentage is 3.00 over the current item total. The displayed unit price becomes the
	 * table-1 price.
	 */
	private double aplicaDiferencaDescontoTabelaPreco(VendaItem item, double precoTabelaAtual, double qtde) {
		//obtem preco da tabela 1
		double preco1 = item.getPrecoMercadoriaPorTabela(1);
		//obtem o valor total calculado pela tabela 1
		//necessario arredondar, caso contrario o item pode ficar com uma casa decimal a mais (79,950000000000003)
		double valorTotalTabela = MathUtil.round2(qtde*preco1);
		//calcula a diferenca entre a tabela padrao e a escolhida, ou seja o "desconto"
		//necessario arredondar, caso contrario o item pode ficar com uma casa decimal a mais (79,950000000000003)
		double valorDescTP = MathUtil.round2((preco1*qtde) - (precoTabelaAtual * qtde));
		double percentual =  MathUtil.round2((valorDescTP / item.getValorTotal() * 100));
		aplicaDescontoTabelaPreco(item, valorDescTP, percentual);

		item.setValorUnitarioDisplay(preco1);
		return valorTotalTabela;
	}

	
	
	/**
	 * Runs on the main flow. A single product registers it. A combo registers each child with
	 * quantity 1 and stops at the first failure, warning when earlier children were already added.
	 * A blank ENTRA is then sent to refresh input.
	 */
	public void registraCategoriaMercadoria(CategoriaMercadoria categoria) {

		executaNoFluxoPrincipal(() -> {
			if (categoria.getMercadoria() != null) {
				operRegistraItem(categoria.getMercadoria().getCodigo(), 0, DispositivoEntrada.TECLADO);
			} else if (categoria.isCombo()) {
				CategoriaMercadoriaDao cmd = Dao.getDao(CategoriaMercadoriaDao.class);
				List<CategoriaMercadoria> combo = cmd.buscaCategoriasFilhas(categoria, pdvDaldanor.getPdv());
				int ct = vendaAtual == null ? 0 : vendaAtual.getItens().size();
				for (CategoriaMercadoria cm : combo) {
					Mercadoria merc = cm.getMercadoria();
					if (merc != null) {
						if (!operRegistraItem(merc.getCodigo(), 1, DispositivoEntrada.TECLADO)) {
							if (ct > 0) {
								msgErro("Não foi possível registrar um item do combo, cupom deverá ser cancelado");
							}
							break;
						}
						ct++;
					}
				}
			}
			
			pdvDaldanor.getEntradaDado().montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.ENTRA, "");

		});
	
	}

	// NA CATEGORIA PODE CONTER ITENS OPCIONAIS PARA USUARIO ESCOLHER E ADICIONAR
	// ITENS AO COMBO
	public void registraCategoriaElemento(CategoriaMercadoria categoria, List<VendaItemElemento> itensElementos, int qtde) {
		// Registers a combo: the first merchandise line becomes the head, carrying all elements
		// and the complement value, and later lines are associated with it. Any failure cancels
		// the whole combo. Success adds one grid row with the sum of the head's elements.
		executaNoFluxoPrincipal(() -> {
			VendaItem vndItemCabecalho = null;
			boolean inseriuPacote = false;

			for (VendaItemElemento itemMercadoria : separaMercadoriasDeElementos(itensElementos)) {

				PacoteRegistraItem pacote = new PacoteRegistraItem();
				Elemento elItem = itemMercadoria.getElemento();

				pacote.setCodigo(elItem.getMercadoria().getCodigo());
				pacote.setDispositivo(DispositivoEntrada.TECLADO);
				pacote.setQtde(itemMercadoria.getQtde());
				pacote.setElementoPrincipal(categoria.getElemento());
				pacote.setAdicionaItemGrid(false);

				double valorLiquidoComplementos = 0d;
				// os elementos e o valor dos complementos vao somente no primeiro item (cabecalho)
				if (vndItemCabecalho == null && !itensElementos.isEmpty()) {
					pacote.setItensElementos(itensElementos);

					for (VendaItemElemento viElemento : itensElementos) {
						Elemento elemento = viElemento.getElemento();
						if (elemento.getTipo() == ElementoTipo.COMPLEMENTO) {
							valorLiquidoComplementos += viElemento.getValorTotal();
						}
					}
				}

				if (valorLiquidoComplementos > 0) {
					pacote.setValorTotal(itemMercadoria.getValorTotal() + valorLiquidoComplementos);
				} else {
					pacote.setValorTotal(itemMercadoria.getValorTotal());
				}

				inseriuPacote = doRegistraItem(pacote);

				if (!inseriuPacote) {
					break;
				}
				if (inseriuPacote && vndItemCabecalho != null) {
					VendaItem subItemInserido = vendaAtual.getUltimoItem();
					subItemInserido.setVendaItemAssociadoId(vndItemCabecalho.getId());
					vendaItemDao.update(subItemInserido);
				}
				if (vndItemCabecalho == null) {
					vndItemCabecalho = vendaAtual.getUltimoItem();
				}

			}

			if (vendaAtual != null && vndItemCabecalho != null) {

				if (inseriuPacote) {

					// gera um item falso para ser inserido no grid
					VendaItem fakeItem = new VendaItem();

					// seta o elemento do componente principal
					fakeItem.setElementoPrincipal(categoria.getElemento());
					fakeItem.setQtde(qtde);
					fakeItem.setVenda(vendaAtual);
					fakeItem.setCodigoInformado("");
					fakeItem.setId(vndItemCabecalho.getId());

					double valorTotal = 0;

					// coloca o total de todos os elementos do item cabecalho
					for (VendaItemElemento elemento : vndItemCabecalho.getElementos())
						valorTotal += elemento.getValorTotal();

					// por ultimo coloca o valor total, sem multiplicar pela quantidade
					fakeItem.setValorTotal(valorTotal);

					// adiciona o item falso
					tela.adicionaItem(fakeItem);

				} else {
					cancelaItensElemento(vndItemCabecalho, true);
					if (!aplicaPromocaoNaTotalizacao) {
                        promocaoService.aplicaPromocaoVenda(vendaAtual);
					}

					tela.atualizaVenda(vendaAtual);
					tela.atualizaControlesStatus();
				}
				pdvDaldanor.getEntradaDado().montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.ENTRA, "");
			}
			return;
		});
	}

    /**
     * Keeps only elements tied to a merchandise; the others are complements.
     */
    private List<VendaItemElemento> separaMercadoriasDeElementos(List<VendaItemElemento> itensElementos) {
        List<VendaItemElemento> itensMercadorias = new ArrayList<VendaItemElemento>();
        for (VendaItemElemento itemElemento : itensElementos) {
            if (itemElemento.getElemento().getMercadoria() != null) {
                itensMercadorias.add(itemElemento);
            }
        }
        return itensMercadorias;
    }

    /**
     * Linear search by id in the current sale; null when absent.
     */
    private VendaItem retornaItem(long vendaItemId) {
        VendaItem item = null;
        for (VendaItem vi : vendaAtual.getItens()) {
            if (vi.getId().longValue() == vendaItemId) {
                item = vi;
                break;
            }
        }
        return item;
    }

    public void solicitaLiberacaoEstacionamento() {
        solicitaLiberacaoEstacionamento(null);
    }

    /**
     * Orders from other operations release parking only when the gas-voucher or receipt option
     * allows. The ticket is sent with the sale or operation value, and a failed request can be
     * retried.
     */
    public void solicitaLiberacaoEstacionamento(OutrasOperacoes outrasOperacoes) {
        if (temServicoEstacionamento) {

            if (outrasOperacoes != null) {
                ConfigServico config = ConfigService.getInstance().buscaConfigServicoEstacionamento(pdvDaldanor.getPdv());
                ConfigCancela configCancela = (ConfigCancela) config.getConfigs();
                boolean permiteOutrasOperacoes = false;

                OutrasOperacoesTipo tipo = outrasOperacoes.getTipo();
                if (tipo == OutrasOperacoesTipo.VENDA_GAS && configCancela.isLiberaValeGas()) {
                    permiteOutrasOperacoes = true;
                }
                if (Utils.in(tipo, OutrasOperacoesTipo.RECEBIMENTO_DIVERSO, OutrasOperacoesTipo.RECEBIMENTO_TITULO) && configCancela.isLiberaRecebimento()) {
                    permiteOutrasOperacoes = true;
                }

                if (!permiteOutrasOperacoes) {
                    pdvDaldanor.clearStatusCliente();
                    return;
                }
            }

            if (confirma("Deseja liberar o estacionamento?")) {
                EstacionamentoResponse resp;
                while (true) {
                    String ticket = solicitaCartaoEstacionamento();
                    if (ticket == null) {
                        pdvDaldanor.clearStatusCliente();
                        return;
                    }
                    if (ticket.isEmpty()) {
                        continue;
                    }
                    EstacionamentoRequest request = new EstacionamentoRequest();
                    request.setTicket(ticket);
                    if (outrasOperacoes == null) {
                        request.setValorVenda(vendaAtual.getValorLiquido());
                    } else {
                        request.setValorVenda(outrasOperacoes.getValorLiquido());
                    }

                    request.setCodigoLoja(pdvLocal.getPdv().getLoja().getCodigo());
                    request.setCodigoPdv(pdvLocal.getPdv().getCodigo());
                    resp = DaldanorSincronizacao.getInstance().liberaEstacionamento(request);
                    if (resp.getMensagemErro() == null) {
                        break;
                    }
                    msgErro(resp.getMensagemErro(), true);
                    if (!confirma("Deseja tentar novamente?")) {
                        pdvDaldanor.clearStatusCliente();
                        return;
                    }
                }

                if (resp.getMensagemExibir() != null) {
                    mensagemDialogo(resp.getMensagemExibir());
                    pdvDaldanor.clearStatusCliente();
                    return;
                } else {
                    mensagemDialogo("Estacionamento liberado");
                    pdvDaldanor.clearStatusCliente();
                    return;
                }
            }
        }
    }

    /**
     * On self-checkout the panel reads the card, and a manual-release key falls back to typing.
     * ESC gives null.
     */
    private String solicitaCartaoEstacionamento() {
        EntradaDado.Dado dado;
        if (!pdvDaldanor.isSelfCheckout()) {
            dado = solicitaDado("Informe o cartão de estacionamento", TipoDado.TEXTO, (List) null);
        } else {
            setStatusCliente(TipoStatusCliente.SYS_PAINEL_CARTAO_ESTACIONAMENTO);
            dado = leEntrada();
            if (dado.operacao == Operacao.LIBERACAO_ESTACIONAMENTO) { // liberacao manual
                dado = solicitaDado("Informe o cartão de estacionamento", TipoDado.TEXTO, (List) null);
            }
        }
        if (dado.isEsc()) {
            return null;
        }
        return dado.asString();
    }

    /**
     * A sale at or above the configured value without a CPF/CNPJ must identify one; with 500.00
     * configured, 650.00 asks. Returns false when none is given.
     */
    public boolean verificaValorIdentificaCliente() {
        if ((configValorObrigaIdentificacao > 0)
            && StringUtil.nullOrEmpty(vendaAtual.getCpfCnpj()) && vendaAtual.getValorLiquido() >= configValorObrigaIdentificacao) {

            alertaDialogo("Valor do Estado para identificar cliente atingido, necessário informar cliente");
            String cpfCnpjCliente = pdvLocal.getCtxCpfCnpjCliente();

            String cpfCnpjNota = solicitaCpfCnpjClienteNota(cpfCnpjCliente);
            if (!validaCnpjClienteNota(cpfCnpjNota))
                return false;

            if (StringUtil.nullOrEmpty(cpfCnpjNota)) {
                msgErro("Obrigatório identificar cliente");
                return false;
            }

            vendaAtual.setCpfCnpj(cpfCnpjNota);
        }
        return true;
    }

    public EntradaPadrao getEntradaPadrao() {
        return entradaPadrao;
    }

    public void setEntradaPadrao(EntradaPadrao entradaPadrao) {
        this.entradaPadrao = entradaPadrao;
    }

    /**
     * Numbers non-cancelled items and payments from 1, setting 0 on cancelled ones; items A, B
     * (cancelled), C become 1, 0, 2. Only payments are saved here.
     */
    public void reincrementaNumItem(Finalizacao finalizacao) {
        int inc = 1;
        if (finalizacao instanceof Venda) {
            for (VendaItem vi : ((Venda) finalizacao).getItens()) {
                if (!vi.isCancelado()) {
                    vi.setNumItem(inc);
                    inc++;
                } else {
                    vi.setNumItem(0);
                }
            }
        }

        inc = 1;
        for (FinalizadoraValor fv : finalizacao.getFinalizadoras()) {
            if (!fv.isCancelado()) {
                fv.setNumItem(inc);
                inc++;
                finalizadoraValorDao.update(fv);
            } else {
                fv.setNumItem(0);
            }
        }
    }

    public boolean isRegistrandoFilho() {
        return registrandoFilho;
    }

    /**
     * Adds a LIBERA_VENDA_TEF liberation to a payment when missing and saves it with light
     * validation. While totalling, payment registration resumes.
     */
    public void operLiberaVendaComTef() {
    	validaVendaAtiva();

        if (vendaAtual.getFinalizadorasAbertas().isEmpty())
            return;

        FinalizadoraValor fv = solicitaFinalizadoraValor();
        if (fv == null) {
            msgErro("Finalizadora não Liberada");
            return;
        }

        boolean contemLiberacao = false;
        for (Liberacao l : fv.getLiberacoes()) {
            if (l.getTipo() == Operacao.LIBERA_VENDA_TEF) {
                contemLiberacao = true;
                break;
            }
        }

        if (!contemLiberacao) {
            Liberacao lib = solicitaLiberacao(Operacao.LIBERA_VENDA_TEF);
            if (lib == null)
                return;

            lib.setReferenciaId(fv.getId());
            fv.getLiberacoes().add(lib);
        }

        try {
            MsgErro erro = alteraFinalizadora(fv, false);
            if (erro != null) {
                msgErro(erro.toString());
            }
        } catch (Exception e) {
            throw e;
        }
        if (!contemStatus(PdvStatus.REGISTRANDO_FINALIZADORA)) {
            if (contemStatus(PdvStatus.TOTALIZANDO_CUPOM)) {
                pdvDaldanor.adicionaStatus(PdvStatus.REGISTRANDO_FINALIZADORA);
            }
        }
    }

    /**
     * True when a non-cancelled TEF payment has no LIBERA_VENDA_TEF; this drives TEF confirmation
     * and cancellation. Throws without a sale.
     */
    public boolean temFinalizadoraSemLiberacaoTef() {
        if (vendaAtual == null) {
            throw new UserException("Não existe venda ativa.");
        }

        for (FinalizadoraValor fv : vendaAtual.getFinalizadoras()) {
            if (!fv.isCancelado() && fv.getFinalizadora().isUtilizaTEF() && !temLiberacoes(Operacao.LIBERA_VENDA_TEF, fv.getLiberacoes())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Iterates a copy so unsaved liberations (id null) can be removed from the original list.
     */
    private void limpaLiberacoesPendentes(List<Liberacao> liberacoes) {
        List<Liberacao> libs = new ArrayList<>(liberacoes);
        for (Liberacao lib : libs) {
            if (lib.getId() == null) {
                liberacoes.remove(lib);
            }
        }
    }

    private void limpaLiberacoesPendentes(VendaItem item) {
        if (!item.getLiberacoes().isEmpty()) {
            limpaLiberacoesPendentes(item.getLiberacoes());
        }
    }

    /**
     * A closed sale is only cleared. An open sale gets an automatic CANCELA_VENDA liberation by
     * the operator and is cancelled. The flag is reset in finally.
     */
    public void trataTempoMaximoInatividade() {
        try {
            cancelamentoPorInatividade = true;
            DaldanorTefService tefService = DaldanorTefService.getInstance();
            if (tefService.isIdentificandoPinpad()) {
                tefService.cancelaOperacao(true);
            }

            if (vendaAtual != null) {
                if (vendaAtual.getSituacao().equivalente(VendaSituacao.FECHADA)) {
                    notificaEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_APOS_2, vendaAtual);
                    setCrmCliente(null);
                    limpaCamposVendaAtual();
                    tela.limpaControlesVenda();
                } else {
                    Liberacao lib = novaLiberacao(Operacao.CANCELA_VENDA, pdvLocal.getOperadorAtivo(), pdvLocal.getOperadorAtivo(), pdvLocal.getPdv(),
                        "Venda cancelada por tempo de inatividade", vendaAtual.getId());
                    Dao.getDaoMov(LiberacaoDao.class).insert(lib);
                    vendaAtual.getLiberacoes().add(lib);
                    cancelaVenda(null, vendaAtual);
                }

            } else {
                pdvDaldanor.clearStatusCliente();
            }
        } finally {
            cancelamentoPorInatividade = false;
        }
    }

    /**
     * Quantity 2 with total 9.00 shows "2.0x 4.5 9.0".
     */
    private void exibeMercadoriaDisplay(Mercadoria mercadoria, double quantidade, double valorTotal) {
        String qtde = quantidade + "x " + (valorTotal / quantidade);
        // se a qtde for 1, o valor unitario é igual ao total, entao não sera mais exibido, se tiver 2
        // ou mais o valor total sera exibido
        String vlTotal = quantidade != 1 ? String.valueOf(valorTotal) : "";
        String segundaLinha = mercadoria.getCodigo() + " " + qtde + " " + vlTotal;
        displayMsgComp(mercadoria.getDescricaoReduzida(), segundaLinha);
    }

    /**
     * Self-checkout and mobile non-touch terminals also get the on-screen processing message.
     */
    private void mostraMsgProcessandoDisplay(String msg) {
        if (pdvDaldanor.isSelfCheckout() || (pdvDaldanor.getPdv().isMobile() && !pdvDaldanor.isPdvTouch())) {
            tela.mostraMensagemProcessando(msg);
        }
        display(msg);
    }

    public boolean isCancelamentoPorInatividade() {
        return cancelamentoPorInatividade;
    }

    /**
     * Setting 2 means table discounts appear on the item. The result is also stored on the current
     * sale.
     */
    private boolean isComportamentoDescontoTabelaPrecoNoItem() {
        boolean configTabelaVisual = configService.asInt(Configs.GER_COMPORTAMENTO_TABELA_PRECO) == 2;
        vendaAtual.setComportamentoDescontoTabelaPrecoNoItem(configTabelaVisual);
        return configTabelaVisual;
    }

    
    /**
     * Toggles the gift mark on a non-fractional, non-scale line, after confirmation.
     */
    public void operInformaItemPresente(long vendaItemId) {
        opValida(Operacao.INFORMA_ITEM_PRESENTE);
        
        VendaItem item = null;

        if (validaVendaAtiva()) {
            return;
        }
        
        if (vendaItemId != 0) {
            item = retornaItem(vendaItemId);
        } else {
            item = solicitaItem();
        }
        
        if (item == null) {
            return;
        }
        
        if (!item.getMercadoria().isFracionada() && !item.getMercadoria().isBalanca()) {   
            if (item.isPresente()) {
                if (confirma("Item já adicionado como presente, deseja remover a marcação?")) {
                    item.setPresente(false);
                    Dao.getDaoMov(VendaItemDao.class).update(item);
                }
            } else {
                if (confirma("Deseja adicionar o item " + item.getMercadoria().getDescricaoReduzida() + " para presente?")) {
                    item.setPresente(true);
                    Dao.getDaoMov(VendaItemDao.class).update(item);
                }
            }
            tela.atualizaVenda(vendaAtual);
        } else {
            msgErro("Não é possível adicionar mercadoria fracionada para presente.");
        }
    }

    
    /**
     * Offers the suggested merchandise: repeated merchandise always asks, mandatory ones skip the
     * question. A positive quantity registers it directly. The suggestion, panel and input are
     * cleared in finally.
     */
    public void registraMercadoriaSugerida() {
        if (mercadoriaSugerida == null)
            return;

        PdvStatus pdvStatusAtual = PdvStatus.REGISTRANDO_ITEM;

        try {
            String descMercadoria = mercadoriaSugerida.getDescricaoReduzida();
            String msg = "";
            boolean adiciona = false;

            if (vendaAtual.temMercadoria(mercadoriaSugerida)) {
                adiciona = confirma("Mercadoria ".concat(descMercadoria).concat(" já adicionada na venda, deseja adicionar novamente?"));

            } else {

                if (StringUtil.nullOrEmpty(perguntaMercadoriaSugerida)) {
                    msg = "Deseja adicionar a mercadoria ".concat(descMercadoria).concat("?");
                } else {
                    msg = perguntaMercadoriaSugerida.concat(" ").concat(descMercadoria);
                }

                adiciona = obrigatorioMercadoriaSugerida;

                if (!adiciona) {
                    adiciona = confirma(msg);
                }
            }

            if (adiciona) {
                int qtde = obterQuantidade(descMercadoria);

                if (qtde > 0) {
                    PacoteRegistraItem pacoteRegistraItem = new PacoteRegistraItem();
                    pacoteRegistraItem.setCodigo(mercadoriaSugerida.getCodigo());
                    pacoteRegistraItem.setQtde(qtde);
                    registraItem(pacoteRegistraItem);
                }
            }
        } finally {
            mercadoriaSugerida = null;
            pdvDaldanor.clearStatusCliente();
            limpaDados();
            display(pdvStatusAtual.getDescricao().toUpperCase());
        }
    }

    /**
     * A fixed quantity is used when configured, otherwise it is read from the panel or a dialog.
     * Mandatory suggestions repeat until a positive quantity, unless the merchandise is already in
     * the sale.
     */
    private int obterQuantidade(String descMercadoria) {
        Integer qtde = 0;
        while (true) {
            if (qtdeFixaMercadoriaSugerida == 0) {
                boolean temPainel = tela.temPainelStatusCliente(TipoStatusCliente.SYS_PAINEL_MERCADORIA_SUGERIDA.getDescricao());
                if (temPainel) {
                    String preco = Utl.formataMoeda(mercadoriaSugerida.getPrecoAtual(vendaAtual.getTabelaPreco().getCodigo()));
                    Tela.get().setTexto(ComponenteSistema.DESCRICAO_PRODUTO, descMercadoria);
                    Tela.get().setTexto(ComponenteSistema.VALOR_UNITARIO_PRODUTO, preco);
                    pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_MERCADORIA_SUGERIDA);
                    EntradaDado.Dado dado = leEntrada(TipoDado.INTEIRO);
                    pdvDaldanor.clearStatusCliente();
                    qtde = dado.asInt();
                    if (dado.isEsc()) {
                        qtde = 0;
                    }
                } else {
                    qtde = solicitaInteiro("Informe a quantidade para " + descMercadoria);
                    if (qtde == null) {
                        qtde = 0;
                    }
                }
            } else {
                qtde = qtdeFixaMercadoriaSugerida;
            }

            if (!obrigatorioMercadoriaSugerida || (qtde.intValue() > 0) || vendaAtual.temMercadoria(mercadoriaSugerida)) {
                return qtde;
            } else {
                mensagem("Obrigatório informar uma quantidade para mercadoria sugerida!");
            }
        }
    }

    /**
     * Loads the configured suggested merchandise code, when set.
     */
    public void preencheMercadoriaSugerida() {
        if (!StringUtil.nullOrEmpty(codigoMercadoriaSugerida)) {
            mercadoriaSugerida = Dao.getDao(MercadoriaDao.class).buscaCodigoPdv(false, codigoMercadoriaSugerida, -1, false);
        }
    }

    public PdvDispositivo getDispositivoFiscal() {
        return dispositivoFiscal;
    }

    public void setAplicaMelhorValorTabelaPreco(boolean aplicaMelhorValorTabelaPreco) {
        this.aplicaMelhorValorTabelaPreco = aplicaMelhorValorTabelaPreco;
    }

    /**
     * "Text|Yes|No" asks with those two buttons; true when the first is chosen. A message without
     * "|" uses a plain confirmation.
     */
    private boolean solicitaConfirmarMsgCupomPromocional(String msg) {
        String[] mensageExtracao = msg.split("\\|");
        if (mensageExtracao.length > 1) {
            return (confirma(mensageExtracao[0], mensageExtracao[1], mensageExtracao[2]) == 1);
        } else {
            return confirma(msg);
        }
    }

    /**
     * Collaborators get no coupons. Each coupon allowing donation can be donated to an institution
     * from "code,name;code,name". Otherwise it is printed as many times as configured, optionally
     * after confirmation. Used codes go into dadosComplementar under CUPOM_PROMOCIONAL_USADOS,
     * once per print. Errors are only logged.
     */
    private void impressaoDoacaoCupomPromocional() {
        CrmConsultaClienteResposta cliente = getcliente();
        if (cliente != null && cliente.isClienteColaborador()) {
            return;
        }

        try {
            List<CupomPromocional> cuponsPromocionais = CupomPromocionalService.getInstance().buscaImpresssao(vendaAtual);
            String codigoCupons = "";
            for (CupomPromocional cupom : cuponsPromocionais) {
                final String institucoes = cupom.getInstitucoesDoacao();
                if (cupom.isPermiteDoacao()
                    && !StringUtil.nullOrEmpty(institucoes)
                    && confirma("Você gostaria de doar seu cupom promocional para ajudar uma instituição?")) {
                    List<Tuple2<Integer, String>> opcoes = new ArrayList<>();
                    String[] institucaoInfo = institucoes.trim().split(";");
                    for (String inst : institucaoInfo) {
                        String[] infoInst = inst.split(",");
                        int codigoInst = Integer.parseInt(infoInst[0]);
                        opcoes.add(new Tuple2<>(codigoInst, infoInst[1]));
                    }
                    if (!Utils.nullOrEmpty(opcoes)) {
                        int codigoIntitucaoEscolhida = solicitaOpcao("Selecione a instituição que deseja ajudar:", opcoes);
                        CupomPromocionalService.getInstance().doaCupomPromocional(cupom.getId().intValue(), vendaAtual, codigoIntitucaoEscolhida);
                        codigoCupons = StringUtil.addValueSplitCaracter(codigoCupons, String.valueOf(cupom.getCodigo()), ",");
                    }
                } else if (StringUtil.nullOrEmpty(cupom.getMensagemPossuiCupom())
                    || solicitaConfirmarMsgCupomPromocional(cupom.getMensagemPossuiCupom())) {
                    for (int i = 0; i < cupom.getQuantidadeImpressao(); i++) {
                        Impressoes.getInstance().imprimeCupomPromocional(cupom, vendaAtual, cliente);
                        codigoCupons = StringUtil.addValueSplitCaracter(codigoCupons, String.valueOf(cupom.getCodigo()), ",");
                    }
                }
            }
            if (!StringUtil.nullOrEmpty(codigoCupons)) {
                vendaAtual.setDadosComplementar(CrmUtil.trataDadosComplementares(vendaAtual.getDadosComplementar(), "CUPOM_PROMOCIONAL_USADOS", codigoCupons));
            }
        } catch (Exception e) {
            DaldanorLogger.error(e);
        }
    }

    /**
     * The liberation is saved only when the reprint happened.
     */
    public void operReimprimeCupomPromocional() {
        final Liberacao lib = solicitaLiberacao(Operacao.REIMPRIME_CUPOM_PROMOCIONAL);
        if (lib == null) {
            return;
        }

        final Venda vndImprimir = pesquisaVenda(true, true);
        if (vndImprimir != null && reImprimeCupomPromocional(vndImprimir)) {
            lib.setReferenciaId(vndImprimir.getId());
            persisteEnviaLiberacao(lib);
        }
    }

    /**
     * Refused for collaborators, sales without coupons and donated coupons. Returns true after
     * printing every coupon its configured number of times.
     */
    private boolean reImprimeCupomPromocional(Venda venda) {
        CrmConsultaClienteResposta cliente = getcliente();
        if (cliente != null && cliente.isClienteColaborador()) {
            return false;
        }

        try {

            List<CupomPromocional> cuponsPromocionais = CupomPromocionalService.getInstance().buscaImpresssao(venda);
            if (cuponsPromocionais.isEmpty()) {
                alertaDialogo("Não existe cupom promocional associado à venda informada.");
                return false;
            }

            if (!venda.getCuponsPromocionalDoacao().isEmpty()) {
                alertaDialogo("O cupom promocional associado à venda foi doado e não pode ser impresso.");
                return false;
            }

            for (CupomPromocional cupom : cuponsPromocionais) {
                for (int i = 0; i < cupom.getQuantidadeImpressao(); i++) {
                    Impressoes.getInstance().imprimeCupomPromocional(cupom, venda, cliente);
                }
            }
            return true;

        } catch (Exception e) {
            DaldanorLogger.error(e);
            return false;
        }
    }
}
