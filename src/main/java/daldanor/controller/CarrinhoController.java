package daldanor.controller;

import daldanor.common.persistance.Dao;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.CrmUtil;
import daldanor.common.utils.FileUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.daos.ClienteDao;
import daldanor.daos.PdvLocalDao;
import daldanor.daos.VendaDao;
import daldanor.daos.VendaItemDao;
import daldanor.daos.VendaSATNFCeDao;
import daldanor.entidades.Configs;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Liberacao;
import daldanor.entidades.Loja;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.Pedido;
import daldanor.entidades.TabelaPreco;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoPedido;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.crm.CrmTipo;
import daldanor.integracao.cupomverde.service.CupomVerdeService;
import daldanor.pdv.Initializable;
import daldanor.promocao.PromocaoMassivaService;
import daldanor.promocao.PromocaoService;
import daldanor.service.ConfigService;
import daldanor.service.TributoItemService;
import daldanor.service.VendaService;
import daldanor.vasilhame.VasilhameService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Date;
import java.util.Map;

public class CarrinhoController extends BaseController implements Initializable {
    protected Venda vendaAtual;
    private PdvLocal pdvLocal;
    private VendaDao vendaDao;
    private VendaItemDao vendaItemDao;
    private PdvLocalDao pdvLocalDao;
    private Loja loja;
    private VendaSATNFCeDao vendaSATNFCeDao;
    private ClienteDao clienteDao;
    private PromocaoService promocaoService;
    private PromocaoMassivaService promocaoMassivaService;
    private VendaService vendaService;
    private VasilhameService vasilhameService;
    private double configValorMaximoItem;
    private double configValorMaximoCupom;
    private double configValorMinimoCupom;
    private int configNumeroMaximoDeItensNoCupom;
    private boolean configVendedorObrigatorio;
    private boolean configRevenderUltimoItem;
    public enum EntradaPadrao {
        MERCADORIA, PEDIDO;
    }
    private double qtdeInformada = 1;
    private int configQtdeDigitosBalanca;
    private int configGetiquetaTipoBalanca;
    private boolean configPermiteMercadoriaVencida;
    private double configPesoMaximo;
    private boolean configSolicitaClienteLoja;
    private boolean configRegistraCaixaEmUnidade;
    private double configValorObrigaIdentificacao;
    private boolean configSolicitaDadosCancCupom;
    private boolean configProibeDescValorSubtotal;
    private boolean configConfirmacaoPesquisaPedido;
    private boolean configExibeDialogoFinalizadora;
    private boolean configSolicitaDataCliente;
    private boolean teclaBalanca;
    private boolean configArmazenaXmlPdv;
    private boolean configEscondePedidosUtilizados;
    private Mercadoria mercadoriaAtual;
    private Mercadoria mercadoriaComposicaoAtual;
    protected Mercadoria mercadoriaSugerida;
    private String mercadoriaCodigoComposicaoAtual;
    private Pedido pedido;
    private EntradaPadrao entradaPadrao;
    private boolean itemSolicitadoPeloCodigoBarras;
    private boolean registrandoFilho;
    private boolean temServicoEstacionamento;
    private boolean temServicoCupomVerde;
    private final double valorMaximoCupomNfceSat = 10000;
    private boolean cancelamentoPorInatividade;
    private boolean sempreVerde;
    private String cpfCupomVerde;
    private PdvDispositivo dispositivoFiscal;
    private TributoItemService tributoItemService;
    private boolean multiplicandoItem;
    private boolean aplicaMelhorValorTabelaPreco;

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
        pdvDaldanor.getEntradaDado().setTempoInatividade(configService.asInt(Configs.GER_TEMPO_INATIVIDADE));
        pdvDaldanor.getEntradaDado().setTempoMaxInatividadeSelf(configService.asInt(Configs.SELF_TEMPO_MAXIMO_INATIVIDADE));
        configValorMaximoItem = configService.asDouble(Configs.GER_VALOR_MAXIMO_ITEM);
        // Item value is capped at valorMaximoCupomNfceSat (10000): a configured 25000 becomes
        // 10000, while a configured 800 stays 800.
        configValorMaximoItem = configValorMaximoItem > valorMaximoCupomNfceSat ? valorMaximoCupomNfceSat : configValorMaximoItem;
        configValorMaximoCupom = configService.asDouble(Configs.GER_VALOR_MAXIMO_CUPOM);
        // The coupon maximum gets the same 10000 cap as the item maximum, so neither limit can
        // exceed it whatever the configuration says.
        configValorMaximoCupom = configValorMaximoCupom > valorMaximoCupomNfceSat ? valorMaximoCupomNfceSat : configValorMaximoCupom;
        configValorMinimoCupom = configService.asDouble(Configs.GER_VALOR_MINIMO_CUPOM);
        configPesoMaximo = configService.asDouble(Configs.BAL_PESO_MAXIMO);
        configVendedorObrigatorio = configService.asBoolean(Configs.GER_IDENTIFICA_VENDEDOR);
        configRevenderUltimoItem = configService.asBoolean(Configs.PER_REVENDER_ULTIMO_ITEM);
        configNumeroMaximoDeItensNoCupom = configService.asInt(Configs.GER_LIMITE_ITENS);
        // The 500-item cap applies only when a SAT device is present. Without SAT, any configured
        // value is kept, including values above 500.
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
        // The finalizer dialog is shown when the config asks for it, or on a mobile PDV that is
        // not touch. Since && binds tighter than ||, the mobile/touch pair is evaluated as one
        // operand.
        configExibeDialogoFinalizadora = configService.asBoolean(Configs.GER_DIALOGO_FINALIZADORA) ||
                pdvDaldanor.getPdv().isMobile() && !pdvDaldanor.isPdvTouch();
        configSolicitaDataCliente = configService.asBoolean(Configs.GER_SOLICITA_DATA_MERCADORIA_MAIOR_IDADE);
        configArmazenaXmlPdv = configService.asBoolean(Configs.GER_ARMAZENA_XML_PDV);
        // Restores any sale left active in pdvLocal, so a sale opened before a restart stays
        // current; vendaAtual may be null here.
        vendaAtual = pdvLocal.getVendaAtiva();
        promocaoService = PromocaoService.getInstance();
        promocaoMassivaService = PromocaoMassivaService.getInstance();
        vendaService = VendaService.getInstance();
        loja = pdvDaldanor.getPdv().getLoja();
        vasilhameService = VasilhameService.getInstance();

        // Payment terminals default to order entry (PEDIDO); every other PDV defaults to
        // merchandise entry.
        if (pdvDaldanor.isTerminalPagamento()) {
            entradaPadrao = EntradaPadrao.PEDIDO;
        } else {
            entradaPadrao = EntradaPadrao.MERCADORIA;
        }
        temServicoEstacionamento = ConfigService.getInstance().buscaConfigServicoEstacionamento(pdvDaldanor.getPdv()) != null;

        ConfigServico servicoCupom = ConfigService.getInstance().buscaConfigServico(pdvDaldanor.getPdv(), TipoServico.CUPOM_VERDE);
        temServicoCupomVerde = servicoCupom != null && servicoCupom.isAtivo();
        // Obtained only for its side effect when the service is active; the returned instance is
        // not kept.
        if (temServicoCupomVerde) {
            CupomVerdeService.get(pdvDaldanor.getPdv());
        }
        ConfigServico servicoPedido = configService.buscaConfigServico(pdvDaldanor.getPdv(), TipoServico.INT_PEDIDO);
        if (servicoPedido != null && servicoPedido.isAtivo()) {
            // This cast assumes that an INT_PEDIDO service always carries ConfigServicoPedido
            // configs. If the service is absent or inactive, the flag keeps its default of false.
            configEscondePedidosUtilizados = ((ConfigServicoPedido) servicoPedido.getConfigs()).isEsconderComandasUtilizadas();
        }
        // The lambda returns the device only when its type is SAT or NF and returns null
        // otherwise, so dispositivoFiscal ends up as a fiscal device or stays null.
        dispositivoFiscal = Utils.forAndFind(pdvDaldanor.getPdv().getDispositivos(), disp -> {
            return !disp.getTipo().equals(PdvDispositivoTipo.SAT) && !disp.getTipo().equals(PdvDispositivoTipo.NF) ? null:disp;
        });

        tributoItemService = new TributoItemService(pdvDaldanor.getPdv());

        // A missing cookie leaves aplicaMelhorValorTabelaPreco false; only an explicit cookie
        // value changes it.
        Boolean cookieAplicaMelhor = pdvDaldanor.getWorkCookieValorBoolean(TipoWorkCookie.APLICA_MELHOR_TABELA_PRECO);
        if (cookieAplicaMelhor != null) {
            aplicaMelhorValorTabelaPreco = cookieAplicaMelhor;
        }
        if (pdvDaldanor.isPdvBloqueado()) {
            pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_PDV_BLOQUEADO);
        }
    }

    /**
     * Returns true when the caixa is not open, meaning the sale cannot proceed. Callers must check
     * the result, because this method only shows the message.
     */
    private boolean verificaPdv() {
        if (!pdvDaldanor.contemStatus(PdvStatus.CAIXA_ABERTO)) {
            msgErro("Não é possível efetuar a venda ");
            return true;
        }
        return false;

    }

    /**
     * Requests an authorization for one item. Returns null when none is granted, and in that case
     * the item is left untouched. Otherwise it replaces any earlier authorization for the same
     * operation, so an item holds at most one per operation, and returns the user who authorized
     * it.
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
     * When adicionaLiberacao is false, the authorization is returned but not attached to the sale,
     * so the caller decides what to do with it. When true, it replaces any earlier one for the
     * same operation.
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
     * Same single-authorization-per-operation rule as liberaItem, applied to a payment entry.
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

    /**
     * Order matters here. The sale is inserted before it is set as active and before its
     * VendaSATNFCe row is created, because that row references the sale. The promotion services
     * are reset last, once the new sale is in place.
     */
    private Venda iniciaVenda(Usuario vendedor, String cpfCnpj, String cpfCnpjCliente, String nome, TabelaPreco tabelaPreco, PacoteDados18 dado18,
                              String transacoesId) {
        vendaAtual = Venda.newVenda();

        if (dado18 != null) {
            vendaAtual.setRgCliente(dado18.getRg());
            vendaAtual.setDataNascimentoCliente(dado18.getDataNascimento());
        }

        // The result is ignored, so a closed caixa shows an error but the sale is still opened.
        verificaPdv();
        vendaAtual.setSituacao(VendaSituacao.ABERTA);
        vendaAtual.setPdv(pdvDaldanor.getPdv());
        vendaAtual.setOperador(pdvDaldanor.getPdvLocal().getOperadorAtivo());
        vendaAtual.setDataHora(new Date());
        vendaAtual.setVendedor(vendedor);
        vendaAtual.setCpfCnpj(cpfCnpj);
        vendaAtual.setCpfCnpjCliente(cpfCnpjCliente);
        vendaAtual.setNome(nome);
        // Transaction ids take precedence. Without them, a null or empty complement is normalized
        // to "".
        if (!StringUtil.nullOrEmpty(transacoesId)) {
            insereTransacoesIdNoVendaComplemento(transacoesId);
        } else if (StringUtil.nullOrEmpty(vendaAtual.getDadosComplementar())) {
            vendaAtual.setDadosComplementar("");
        }
        vendaAtual.setTabelaPreco(tabelaPreco);
        // Reserves the next COO at opening time, so a sale that is later removed still consumes a
        // number.
        vendaAtual.setCoo(pdvDaldanor.getProximoCoo());
        vendaDao.insert(vendaAtual);
        pdvLocal.setVendaAtiva(vendaAtual);
        pdvDaldanor.adicionaStatus(PdvStatus.CUPOM_ABERTO);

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

    /**
     * Expects a JSON object that maps CrmTipo names to transaction ids, for example {"X":"123"}.
     * Each recognized key adds a transactionId tag to the sale complement, and unknown keys are
     * skipped. Malformed JSON is not caught here.
     */
    private void insereTransacoesIdNoVendaComplemento(String transacoesId) {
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

    /**
     * Only an ABERTA sale is persisted. Authorizations are saved after the sale row is updated,
     * and only when there is at least one.
     */
    private void alteraVenda() {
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
        // A null argument means the current sale. The active-sale pointer is cleared even when
        // there is nothing to delete, but vendaAtual itself is not reset.
        Venda venda2 = venda == null ? vendaAtual : venda;
        if (venda2 != null) {
            vendaDao.delete(venda2);
        }
        pdvLocal.setVendaAtiva(null);
    }

    /**
     * Opens the drawer at most once, as soon as any payment method requires it; nothing happens
     * when there is no drawer.
     */
    private void abreGaveta() {
        if (pdvDaldanor.getGaveta() != null) {
            for (FinalizadoraValor item : vendaAtual.getFinalizadoras()) {
                if (item.getFinalizadora().isAbreGaveta()) {
                    pdvDaldanor.getGaveta().abre();
                    return;
                }
            }
        }
    }
}
