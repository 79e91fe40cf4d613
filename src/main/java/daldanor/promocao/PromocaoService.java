/*
 * Computes pack promotions for a point-of-sale sale and records each resulting discount as a
 * DESCONTOPACK complement value on the sale items. Active promotions, and maps from product to
 * promotion for the trigger group and for the discount group, are loaded into one shared instance
 * and reloaded on demand or on a new day. Per-sale progress lives in promocoesVenda, keyed by
 * promotion id, and is reset by iniciaVenda or limpaPromocaoMemoria. aplicaPromocaoVenda strips
 * earlier pack values and feeds every item, in sale order, through aplicaPromocaoItem, so all
 * balances are rebuilt from scratch; the type-specific processors then call aplicaPromocao or
 * aplicaPromocaoPorFaixa to write values. Card-brand (BIN) promotions are either only registered
 * in listaBadeiras or totalled there, depending on aplicaBinTotalizacao, and persistePromocao
 * replaces the stored pack rows with those held in memory.
 */
package daldanor.promocao;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.controller.BaseController;
import daldanor.daos.GrupoPromocaoItemDao;
import daldanor.daos.PromocaoDao;
import daldanor.daos.VendaItemCompValorDao;
import daldanor.entidades.Bandeira;
import daldanor.entidades.Configs;
import daldanor.entidades.GrupoPromocaoTipo;
import daldanor.entidades.Promocao;
import daldanor.entidades.PromocaoFaixaValor;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemCompValor;
import daldanor.pdv.PdvDaldanor;
import daldanor.service.ConfigService;
import daldanor.tela.Tela;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * All catalogue and per-sale state sits in fields of the single instance, so a second sale
 * processed at the same time would share balances, notifications and brand totals.
 */
public class PromocaoService {

    private ConfigService configService;
    /**
     * When true, a discount that would zero an item's net value leaves one cent on it, and
     * distribuiDescontos then moves those stray cents onto the highest-value promotion item.
     */
    private boolean configNaoZerarItemPack;
    /**
     * When true, distribuiDescontos uses itensVendaDecrescente, the whole sale sorted by total,
     * instead of the items up to the current one.
     */
    private boolean configAplicaPromocaoTotalizacao;
    /**
     * Chooses which A_CADA_X_LEVE_Y algorithm processaACadaXLeveYPor runs.
     */
    private boolean configCadaXLeveYSemQtdeDesc;
    /**
     * When false, verificaDescontoItem removes a manual DESCONTOITEM value from any item that
     * receives a pack discount.
     */
    private boolean permicaoDescontoProdutoOferta;
    /**
     * When false, items that come from a comanda order (getPedidoComanda() > 0) never take part in
     * promotions.
     */
    private boolean utlPackPedidoPdv;

    private static PromocaoService instance;
    /**
     * Sorted by ordenaItens with the highest total first; distribuiDescontos walks lists from the
     * end, so in this mode the cheapest items are discounted first.
     */
    private List<VendaItem> itensVendaDecrescente;

    /**
     * Progress of one promotion within the current sale, created lazily by getVendaPromocao and
     * discarded whenever promocoesVenda is replaced.
     */
    private static class VendaPromocao {

        // ITEM, QUANTIDADE
        Map<Integer, Double> itens = new HashMap<>();
        /**
         * Units depend on the promotion type: it counts trigger quantity, except in
         * A_CADA_X_LEVE_Y, where it sums the net value of trigger items.
         */
        double saldoGatilho;
        /**
         * Quantity of discount-group items not yet matched; in DESCONTO_A_PARTIR_DE without bands
         * it is instead the discountable quantity still left, starting at getQtdeMax.
         */
        double saldoDescontos;
        /**
         * Remaining cap taken from getQtdeMax; a quantity for LEVE_X_PAGUE_Y and a trigger value
         * for A_CADA_X_LEVE_Y.
         */
        double saldoQtdeMaxima;
        /**
         * Used only by the A_CADA_X_LEVE_Y variant without discount quantity: discount units
         * earned by trigger value but not yet given to a discount item.
         */
        double saldoDescontosPermitido;
        /**
         * Set once DESCONTO_A_PARTIR_DE has gone back over earlier items; later items are then
         * discounted one at a time.
         */
        boolean aplicouRetroativo;
        /**
         * Items fed to this promotion, later scanned by distribuiDescontoUmCentavo.
         */
        List<VendaItem> itensPromocao = new ArrayList<>();
        /**
         * Id returned by Tela.adicionaNotificacao for the notice on screen; 0 means no notice is
         * shown.
         */
        int notificacao;

        /**
         * True when any promotion item has quantity above one or is fractional; distribuiDescontos
         * then keeps itensPromocao instead of resetting it.
         */
        private boolean isItemMultiplicado() {
            for (VendaItem vi : itensPromocao) {
                if (vi.getQtde() > 1 || vi.getMercadoria().isFracionada()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Amount left on an item when configNaoZerarItemPack stops a discount from zeroing it.
     */
    private final double UM_CENTAVO = 0.01;

    private BaseController baseController;

    /**
     * Day of the last load; carregaPromocoesAtivas(false) returns early while it still equals
     * today.
     */
    private LocalDate dataUltimaCarga;
    /**
     * Promotions flagged exclusive to CRM customers are skipped in aplicaPromocaoItem unless this
     * is set.
     */
    private boolean aplicaPackCrm;
    /**
     * Decides whether BIN promotions are applied and totalled, or only registered with a zero
     * total in listaBadeiras.
     */
    private boolean aplicaBinTotalizacao;

    // PROMOCAOID, PROMOCAO
    private Map<Integer, Promocao> promocoesAtivas;

    // ITEM, PROMOCAOID
    private Map<Integer, Integer> itensGatilho;

    // ITEM, PROMOCAOID
    private Map<Integer, Integer> itensDesconto;

    // promocaoid, venda
    private Map<Integer, VendaPromocao> promocoesVenda;

    /**
     * Set when a discount lands on an item other than the last one of the list walked, so the
     * caller knows earlier lines changed; cleared at the start of each aplicaPromocaoItem.
     */
    private boolean atualizarVenda;

    /**
     * Lazily creates the instance, and on every call binds baseController again if it is still
     * null, since error messages go through it.
     */
    public static PromocaoService getInstance() {
        if (instance == null) {
            instance = new PromocaoService();
        }
        if (instance.baseController == null) {
            instance.baseController = BaseController.getCarrinhoController();
        }
        return instance;
    }

    /**
     * Brand id mapped to the brand and the discount total for its BIN promotions; an entry with 0
     * marks a BIN promotion that was only registered.
     */
    private Map<Integer, Tuple2<Bandeira, Double>> listaBadeiras = new HashMap<>();

    /**
     * Builds the per-sale map, then reads the configuration flags and forces a first load of
     * promotions.
     */
    private PromocaoService() {
        this.promocoesVenda = new HashMap<>();
        iniciaConfiguracoes();
        carregaPromocoesAtivas();
    }

    /**
     * Caches the configuration flags; a later change to the configuration takes effect only when
     * this runs again.
     */
    public void iniciaConfiguracoes() {
        this.configService = ConfigService.getInstance();
        this.configNaoZerarItemPack = ConfigService.getInstance().asBoolean(Configs.PER_NAO_ZERAR_ITEM_PACK);
        this.configAplicaPromocaoTotalizacao = configService.asBoolean(Configs.GER_PAK_APLICA_TOTALIZACAO);
        this.configCadaXLeveYSemQtdeDesc = configService.asBoolean(Configs.GER_CADA_X_LEVE_Y_SEM_QTDE_DESC);
        this.permicaoDescontoProdutoOferta = configService.asBoolean(Configs.PER_PAK_DESCONTO_PRODUTO_OFERTA);
        this.utlPackPedidoPdv = configService.asBoolean(Configs.GER_UTL_PACK_PEDIDO_PDV);
    }

    public synchronized void carregaPromocoesAtivas() {
        carregaPromocoesAtivas(true);
    }

    /**
     * Rebuilds promocoesAtivas, itensGatilho and itensDesconto for the store; with forcaCarga
     * false it does nothing if a load already happened today.
     */
    public synchronized void carregaPromocoesAtivas(boolean forcaCarga) {
        if (dataUltimaCarga != null && dataUltimaCarga.isEqual(new LocalDate()) && !forcaCarga) {
            return;
        }

        itensGatilho = new HashMap<>();
        itensDesconto = new HashMap<>();
        promocoesAtivas = Dao.getDao(PromocaoDao.class).buscaPromocoesAtivas(PdvDaldanor.get().getCodigoLoja());

        // Maps a group id to the promotion using it; when two promotions share a group, the one
        // iterated last keeps it.
        Map<Integer, Integer> gp = new HashMap<>(promocoesAtivas.size());

        for (Promocao p : promocoesAtivas.values()) {
            if (p.getGrupoDescontoId() > 0) {
                gp.put(p.getGrupoDescontoId(), p.getId());
            }
            if (p.getGrupoGatilhoId() > 0) {
                gp.put(p.getGrupoGatilhoId(), p.getId());
            }
        }

        GrupoPromocaoItemDao daoi = Dao.getDao(GrupoPromocaoItemDao.class);
        // Scans every group-item row and registers its product as trigger and/or discount for the
        // owning promotion; a product already registered is overwritten by the later row, so each
        // product maps to at most one promotion per role.
        daoi.scan(null, i -> {
        	Integer promocaoId = gp.get(i.getGrupoPromocaoId());
    		if (promocaoId != null) {
    			Promocao p = promocoesAtivas.get(promocaoId);
    			if (p != null) {
    				// A group that is both trigger and discount of the same promotion puts its
    				// products into both maps.
    				if (p.getGrupoGatilhoId() == i.getGrupoPromocaoId()) { 
    	                itensGatilho.put(i.getMercadoriaId(), p.getId());
    	            }
    	            if (p.getGrupoDescontoId() == i.getGrupoPromocaoId()) { 
    	                itensDesconto.put(i.getMercadoriaId(), p.getId());
    	            }
    			}    			
    		}
        	return true;
        });
        
        // Recorded only after both maps are complete.
        dataUltimaCarga = new LocalDate();
    }

    /**
     * Returns the sale state for the promotion, creating it with type-specific starting balances;
     * for example LEVE_X_PAGUE_Y with getQtdeMax 6 starts saldoQtdeMaxima at 6, and banded types
     * start every band id at 0 used.
     */
    private VendaPromocao getVendaPromocao(Promocao promocao) {
        VendaPromocao ret = promocoesVenda.get(promocao.getId());
        if (ret == null) {
            ret = new VendaPromocao();
            promocoesVenda.put(promocao.getId(), ret);
            switch (promocao.getTipo()) {
                case LEVE_X_PAGUE_Y:
                case A_CADA_X_LEVE_Y:
                    ret.saldoQtdeMaxima = promocao.getQtdeMax();
                    break;
                case DESCONTO_A_PARTIR_DE:
                    // Without bands the break stays inside the if, so only the banded case goes on
                    // to seed the band entries.
                    if (!promocao.isPromoPorFaixa()) {
                        ret.saldoDescontos = promocao.getQtdeMax();
                        break;
                    }
                    for (PromocaoFaixaValor faixa : promocao.getPromocaoFaixaValores()) {
                        ret.itens.put(faixa.getId(), 0.0D);
                    }
                    break;
                case DESCONTO_ESCALONADO:
                    List<PromocaoFaixaValor> faixas = promocao.getPromocaoFaixaValores();
                    for (PromocaoFaixaValor faixa : faixas) {
                        ret.itens.put(faixa.getId(), 0.0D);
                    }
                    break;
                default:
                    // Any other type fails here, which aplicaPromocaoItem catches and reports.
                    throw new ApplicationException("Tipo de promoção não implementada");
            }
        }

        return ret;
    }

    /**
     * Feeds one item into the trigger, discount and A_CADA_X_LEVE_Y processing; items must arrive
     * in sale order because each processor keeps running balances.
     */
    public void aplicaPromocaoItem(VendaItem item) {
        this.atualizarVenda = false;
        if (item.isCancelado()) {
            return;
        }
        if (item.getPedidoComanda() > 0L && !utlPackPedidoPdv) {
            return;
        }
        // Items carrying getCompostoInformado are left out of promotions.
        if (item.getCompostoInformado() != null) {
            return;
        }

        //Busca gatilho
        int mercadoriaId = item.getMercadoria().getId();
        // Holds the code of the last promotion considered, used only in the error message.
        Integer codigopromocao = 0;
        try {
            Integer promocaoId = itensGatilho.get(mercadoriaId);
            if (promocaoId != null) {
                Promocao promocao = promocoesAtivas.get(promocaoId);
                codigopromocao = promocao.getCodigo();
                // A CRM-exclusive promotion without aplicaPackCrm returns from the whole method,
                // so the discount-group lookup for the same item is skipped too.
                if (promocao.isExclusivoClienteCrm()) {
                    if (!aplicaPackCrm) {
                        return;
                    }
                }
                processaGrupoGatilho(item, promocao);
            }

            //Busca item do desconto
            promocaoId = itensDesconto.get(mercadoriaId);
            if (promocaoId != null) {
                Promocao promocao = promocoesAtivas.get(promocaoId);
                codigopromocao = promocao.getCodigo();
                if (promocao.isExclusivoClienteCrm()) {
                    if (!aplicaPackCrm) {
                        return;
                    }
                }
                processaGrupoDescontos(item, promocao);
            }

            //Busca produto de uma fila A_CADA_X_LEVE_Y
            if (promocaoId == null) {
                // Every such product is counted as a trigger for every active A_CADA_X_LEVE_Y
                // promotion, creating its sale state if needed.
                for (Map.Entry<Integer, Promocao> promo : promocoesAtivas.entrySet()) {
                    Promocao p = promo.getValue();
                    codigopromocao = p.getCodigo();
                    if (p.getTipo() == GrupoPromocaoTipo.A_CADA_X_LEVE_Y) {
                        VendaPromocao vp = getVendaPromocao(p);
                        processaACadaXLeveYPor(item, p, vp, true);
                    }
                }
            }
        } catch (Exception e) {
            DaldanorLogger.error(e);
            baseController.msgErro("Erro ao aplicar promoção " + codigopromocao);
        }

    }

    /**
     * Sorts a copy, so the sale's own item order is unchanged; ties keep their sale order because
     * Collections.sort is stable.
     */
    private void ordenaItens(List<VendaItem> itens) {
        itensVendaDecrescente = new ArrayList<>(itens);
        Collections.sort(itensVendaDecrescente, new Comparator<VendaItem>() {
            @Override
            public int compare(VendaItem vi1, VendaItem vi2) {
                return Double.compare(vi2.getValorTotal(), vi1.getValorTotal());
            }
        });
    }

    /**
     * Clears notices and every pack value and resets promocoesVenda before reapplying, so running
     * it twice gives the same result instead of stacking discounts.
     */
    public void aplicaPromocaoVenda(Venda venda) {
        Tela.get().limpaNotificacao();
        limpaPromocaoMemoria(venda);
        if (configAplicaPromocaoTotalizacao) {
            ordenaItens(venda.getItens());
        }
        for (VendaItem i : venda.getItens()) {
            // getItensAte reads the list through item.getVenda(), so each item needs its sale set
            // before processing.
            i.setVenda(venda);
            aplicaPromocaoItem(i);
        }
    }

    /**
     * Routes a trigger-group item by promotion type; LEVE_X_PAGUE_Y takes the same-group path when
     * there is no discount group or both groups are the same.
     */
    private void processaGrupoGatilho(VendaItem item, Promocao promocao) {
        VendaPromocao vp = getVendaPromocao(promocao);
        switch (promocao.getTipo()) {
            case LEVE_X_PAGUE_Y:
                if (promocao.getGrupoDescontoId() == 0 || promocao.getGrupoGatilhoId() == promocao.getGrupoDescontoId()) {
                    processaLeveXPagueYIgual(item, promocao, vp);
                    break;
                }
                processaLeveXPagueYDif(item, promocao, vp, true);
                break;
            case DESCONTO_A_PARTIR_DE:
                if (promocao.isPromoPorFaixa()) {
                    processaPartirDeFaixa(item, promocao, vp);
                } else {
                    processaPartirDe(item, promocao, vp);
                }
                break;
            case DESCONTO_ESCALONADO:
                processaEscalonado(item, promocao, vp);
                break;
            default:
                throw new ApplicationException("Tipo de promoção não implementada");
        }
    }

    /**
     * Discount-group items matter only for LEVE_X_PAGUE_Y with a separate discount group and for
     * A_CADA_X_LEVE_Y; the same-group case is already handled on the trigger side, and other types
     * are ignored.
     */
    private void processaGrupoDescontos(VendaItem item, Promocao promocao) {
        VendaPromocao vp = getVendaPromocao(promocao);
        switch (promocao.getTipo()) {
        case LEVE_X_PAGUE_Y:
            boolean p = promocao.getGrupoDescontoId() > 0 && promocao.getGrupoGatilhoId() != promocao.getGrupoDescontoId();
            if (p) {
                processaLeveXPagueYDif(item, promocao, vp, false);
            }
            break;

        case A_CADA_X_LEVE_Y:            
            processaACadaXLeveYPor(item, promocao, vp, false);
            break;

        }
    }

    // Retorna um VendaItenCompValor de um VendaItem com valor complementar referente ao Desconto PACK
    private VendaItemCompValor getDescontoPackItem(VendaItem item) {
        for (VendaItemCompValor vic : item.getValores()) {
            if (vic.getTipoComplemento() == TipoCompVendaItem.DESCONTOPACK) {
                return vic;
            }
        }
        return null;
    }

    /**
     * Writes the pack discount for qtdeDescontos more units of the item, recomputing the whole
     * value from the total discounted quantity: with 10% off a net unit price of 5.00, an existing
     * value for 1 unit and 2 more units, the quantity becomes 3 and the value 1.50.
     */
    private void aplicaPromocao(Promocao promocao, VendaItem item, double qtdeDescontos) {
        verificaDescontoItem(item);

        // Without totalization, a BIN promotion only registers its brand with a zero total and
        // writes nothing on the item.
        if (!aplicaBinTotalizacao && promocao.isPromoBin()) {            
            if (listaBadeiras.get(promocao.getBandeiraId()) == null) {
                listaBadeiras.put(promocao.getBandeiraId(), new Tuple2<Bandeira, Double>(promocao.getBandeira(), 0D));
            }
            return;
        }

        double desconto;
        // Percentage wins over a fixed amount, which wins over a target unit price; a target unit
        // price above the net price gives a negative discount and nothing is written.
        if (Utils.ubx(promocao.getPercentual()) > 0) {
            desconto = item.getValorUnitarioLiquidoSemPack() * promocao.getPercentual() / 100;
        } else if (Utils.ubx(promocao.getValorDesconto()) > 0) {
            desconto = promocao.getValorDesconto();
        } else if (Utils.ubx(promocao.getValorUnitario()) > 0) {
            desconto = item.getValorUnitarioLiquidoSemPack() - promocao.getValorUnitario();
        } else {
            desconto = 0;
        }

        if (desconto > 0) {
            VendaItemCompValor vic = getDescontoPackItem(item);

            double qtde = vic == null ? qtdeDescontos : qtdeDescontos + vic.getQtde();

            desconto = MathUtil.round2(qtde * desconto);
            // A fixed amount that exceeds the item's total is replaced by its unit price times the
            // discounted quantity.
            if (promocao.getValorDesconto() != null && desconto > item.getValorTotal()) {
                desconto = item.getValorUnitario() * qtde;
            }

            // The discount never exceeds the net value without pack: a 3.00 line gets 3.00, or
            // 2.99 when configNaoZerarItemPack is on.
            if (desconto >= item.getValorLiquidoSemPack()) {
                desconto = item.getValorLiquidoSemPack();
                if (configNaoZerarItemPack) {
                    desconto -= UM_CENTAVO;
                }
            }

            if (vic == null) {
                vic = new VendaItemCompValor();
                item.getValores().add(vic);
                vic.setTipoComplemento(TipoCompVendaItem.DESCONTOPACK);
                vic.setVendaItem(item);
                // The tag "code;type code" is what limpaPromocaoMemoria later reads to find the
                // promotion.
                vic.setDadosComplementar(promocao.getCodigo() + ";" + promocao.getTipo().getCodigo());
            }
            vic.setQtde(qtde);
            vic.setValor(desconto);

            // With totalization, adds this call's discount to the brand's running total, creating
            // the entry on first use.
            if (aplicaBinTotalizacao && promocao.isPromoBin()) {
                Tuple2<Bandeira, Double> bandeira = listaBadeiras.get(promocao.getBandeiraId());
                if (bandeira != null) {
                    bandeira.b += desconto;
                } else {
                    bandeira = new Tuple2<Bandeira, Double>(promocao.getBandeira(), desconto);
                }
                listaBadeiras.put(promocao.getBandeiraId(), bandeira);
            }
        }
    }

    /**
     * Trigger and discount products are the same, so one unit in every qtdeMin + qtdeDesconto is
     * free: for take 3 pay 2, three single units give n=1 and one discounted unit, and a single
     * line of 7 gives n=2, two units and a remainder of 1.
     */
    private void processaLeveXPagueYIgual(VendaItem item, Promocao promocao, VendaPromocao vp) {

        boolean exibeNotificacao = vp.notificacao == 0;

        vp.saldoGatilho += item.getQtde();
        vp.itensPromocao.add(item);
        double qtdeAlvo = promocao.getQtdeMin() + promocao.getQtdeDesconto();
        if (vp.saldoGatilho >= qtdeAlvo && vp.saldoQtdeMaxima > 0) {
            double n = MathUtil.trunc(vp.saldoGatilho / qtdeAlvo);
            double saldoD = n * promocao.getQtdeDesconto();
            // Discounted units are also limited by the promotion's remaining maximum.
            if (saldoD > vp.saldoQtdeMaxima) {
                saldoD = vp.saldoQtdeMaxima;
            }
            vp.saldoGatilho -= n * qtdeAlvo;
            vp.saldoQtdeMaxima -= saldoD;

            // Discounts go to trigger-group items because both groups are the same.
            distribuiDescontos(item, promocao, vp, itensGatilho, saldoD);

            // The notice disappears only when no partial trigger quantity is left over.
            if (vp.saldoGatilho <= 0) {
                exibeNotificacao = false;
                if (vp.notificacao > 0) {
                    Tela.get().removeNotificacao(vp.notificacao);
                    vp.notificacao = 0;
                }
            }
        }

        // The notice is shown only if none was showing when this item arrived and the promotion
        // was not just completed exactly.
        if (exibeNotificacao) {
            if (!StringUtil.nullOrEmpty(promocao.getMensagemNotificacaoPdv())) {
                vp.notificacao = Tela.get().adicionaNotificacao(promocao.getMensagemNotificacaoPdv());
            }
        }
    }

    /**
     * Trigger and discount products differ, so both balances must be met: with qtdeMin 2 and
     * qtdeDesconto 1, 4 trigger units and 1 discount unit give n=2, cut to n=1 by the discount
     * balance, leaving 2 trigger units.
     */
    private void processaLeveXPagueYDif(VendaItem item, Promocao promocao, VendaPromocao vp, boolean isGatilho) {
        boolean exibeNotificacao = vp.notificacao == 0;

        vp.itensPromocao.add(item);
        if (isGatilho) {
            vp.saldoGatilho += item.getQtde();
        } else {
            vp.saldoDescontos += item.getQtde();
        }

        double qtdeAlvo = promocao.getQtdeMin();
        if (vp.saldoGatilho >= qtdeAlvo && vp.saldoDescontos >= promocao.getQtdeDesconto() && vp.saldoQtdeMaxima > 0) {
            double n = MathUtil.trunc(vp.saldoGatilho / qtdeAlvo);

            double saldoD = n * promocao.getQtdeDesconto();
            if (saldoD > vp.saldoDescontos) {
                n = MathUtil.trunc(vp.saldoDescontos / promocao.getQtdeDesconto());
                if (n == 0) {
                    // Returning here also skips the notice update for this item.
                    return;
                }

                saldoD = n * promocao.getQtdeDesconto();
            }

            if (saldoD > vp.saldoQtdeMaxima) {
                saldoD = vp.saldoQtdeMaxima;
            }

            vp.saldoGatilho -= n * qtdeAlvo;
            vp.saldoDescontos -= n * promocao.getQtdeDesconto();
            vp.saldoQtdeMaxima -= saldoD;

            // Discounts go only to discount-group items.
            distribuiDescontos(item, promocao, vp, itensDesconto, saldoD);

            if (vp.saldoGatilho <= 0) {
                exibeNotificacao = false;
                if (vp.notificacao > 0) {
                    Tela.get().removeNotificacao(vp.notificacao);
                    vp.notificacao = 0;
                }
            }
        }

        if (exibeNotificacao) {
            if (!StringUtil.nullOrEmpty(promocao.getMensagemNotificacaoPdv())) {
                vp.notificacao = Tela.get().adicionaNotificacao(promocao.getMensagemNotificacaoPdv());
            }
        }
    }

    /**
     * Once the trigger quantity reaches qtdeMin, up to getQtdeMax units are discounted: with
     * qtdeMin 3 and qtdeMax 5, the third single unit discounts the three earlier units
     * retroactively, leaving 2, and a later line of 4 gets 2 units, after which the promotion
     * stops taking items.
     */
    private void processaPartirDe(VendaItem item, Promocao promocao, VendaPromocao vp) {
        if (vp.saldoDescontos > 0) {
            vp.saldoGatilho += item.getQtde();

            if (vp.saldoGatilho >= promocao.getQtdeMin()) {
                if (!vp.aplicouRetroativo) {

                    // Goes back from the current item to the oldest, so the most recent items are
                    // discounted first.
                    List<VendaItem> itens = getItensAte(item);

                    for (int i = itens.size() - 1; i >= 0; i--) {
                        VendaItem vi = itens.get(i);
                        if (vi.isCancelado()) {
                            continue;
                        }

                        Integer promocaoId = itensGatilho.get(vi.getMercadoria().getId());
                        if (promocaoId == promocao.getId()) {
                            double qtdeDescontos;
                            if (vp.saldoDescontos > vi.getQtde()) {
                                qtdeDescontos = vi.getQtde();
                            } else {
                                qtdeDescontos = vp.saldoDescontos;
                            }

                            aplicaPromocao(promocao, vi, qtdeDescontos);

                            vp.saldoDescontos -= qtdeDescontos;
                            // Reports whether an item before the current one was changed, so the
                            // caller can refresh earlier lines.
                            atualizarVenda = i + 1 < itens.size();
                            if (vp.saldoDescontos <= 0) {
                                break;
                            }
                        }
                    }
                    vp.aplicouRetroativo = true;
                } else {
                    double qtdeDescontos;
                    if (vp.saldoDescontos > item.getQtde()) {
                        qtdeDescontos = item.getQtde();
                    } else {
                        qtdeDescontos = vp.saldoDescontos;
                    }
                    aplicaPromocao(promocao, item, qtdeDescontos);
                    vp.saldoDescontos -= qtdeDescontos;
                }

                if (vp.notificacao > 0) {
                    Tela.get().removeNotificacao(vp.notificacao);
                    vp.notificacao = 0;
                }
            } else if (vp.notificacao == 0 && vp.saldoDescontos > 0 && !StringUtil.nullOrEmpty(promocao.getMensagemNotificacaoPdv())) {
                vp.notificacao = Tela.get().adicionaNotificacao(promocao.getMensagemNotificacaoPdv());
            }
        }
    }

    /**
     * Tiered discount: each band covers the units from getQtde to getQtdeMax of the running
     * trigger count, and this item's units are split over the bands they fall in.
     */
    private void processaEscalonado(VendaItem item, Promocao promocao, VendaPromocao vp) {

        double saldo = 0;
        double descontar;
        double maxAntes = 0;
        boolean consumiu = false;

        vp.itensPromocao.add(item);
        List<PromocaoFaixaValor> faixas = promocao.getPromocaoFaixaValores();
        for (int i = 0; i < faixas.size(); i++) {
            PromocaoFaixaValor faixa = faixas.get(i);
            double utilizado = vp.itens.get(faixa.getId());
            // Free capacity of the band: its width minus units already used; a band 3..5 with
            // nothing used has 3.
            double saldoFaixa = faixa.getQtdeMax() - faixa.getQtde() + 1 - utilizado;
            // For the first band, saldo is how many of this item's units are at or past its start:
            // with 0 counted, a start of 3 and a line of 7, saldo = 0 + 7 + 1 - 3 = 5.
            if (i == 0) {

                if (vp.saldoGatilho >= faixa.getQtde()) {
                    saldo = item.getQtde();
                } else {
                    saldo = vp.saldoGatilho + item.getQtde() + 1 - faixa.getQtde();
                }

                vp.saldoGatilho += item.getQtde();

                if (vp.saldoGatilho >= faixa.getQtde()) {
                    if (vp.notificacao > 0) {
                        Tela.get().removeNotificacao(vp.notificacao);
                        vp.notificacao = 0;
                    }
                } else if (vp.notificacao == 0 && !StringUtil.nullOrEmpty(promocao.getMensagemNotificacaoPdv())) {
                    vp.notificacao = Tela.get().adicionaNotificacao(promocao.getMensagemNotificacaoPdv());
                }

                if (saldo <= 0) {
                    return;
                }
            }

            // Skips the units in the gap between the previous band's end and this band's start;
            // with bands 3..5 and 6..10 the gap is 6 - 5 - 1 = 0, so the line of 7 puts 3 units in
            // the first band and 2 in the second.
            if (consumiu || vp.saldoGatilho < faixa.getQtde()) {
                descontar = faixa.getQtde() - maxAntes - 1;
                saldo -= descontar;
                if (saldo <= 0) {
                    return;
                }
            }

            if (saldoFaixa > 0) {
                double qtdeDescontos;
                if (saldo < saldoFaixa) {
                    qtdeDescontos = saldo;
                } else {
                    qtdeDescontos = saldoFaixa;
                }
                aplicaPromocaoPorFaixa(promocao, faixa, item, qtdeDescontos);

                utilizado += qtdeDescontos;
                vp.itens.put(faixa.getId(), utilizado);

                saldo -= qtdeDescontos;

                consumiu = true;

                if (saldo <= 0) {
                    return;
                }
            } else {
                // A full band resets consumiu so the gap before the next band is only skipped
                // again when the trigger count has not reached that band.
                consumiu = false;
            }
            maxAntes = faixa.getQtdeMax();

        }
    }

    /**
     * configCadaXLeveYSemQtdeDesc picks the algorithm; both share the same VendaPromocao fields.
     */
    private void processaACadaXLeveYPor(VendaItem item, Promocao promocao, VendaPromocao vp, boolean gatilho) {
    	if (configCadaXLeveYSemQtdeDesc) {
        	doProcessaACadaXLeveYPorSemQtdeDesc(item, promocao, vp, gatilho);
        } else {
        	doProcessaACadaXLeveYPorComQtdeDesc(item, promocao, vp, gatilho);
        }
    }

    /**
     * Trigger items add net value, and every getQtdeMin of value earns getQtdeDesconto discounted
     * units, paid once enough discount-group quantity exists: with target 50.00, 1 unit each,
     * trigger value 120.00 and 3 discount units, n=2, two units are discounted, 20.00 of trigger
     * value and 1 unit remain.
     */
    private void doProcessaACadaXLeveYPorComQtdeDesc(VendaItem item, Promocao promocao, VendaPromocao vp, boolean gatilho) {
        boolean exibeNotificacao = vp.notificacao == 0;

        double valorAlvo = promocao.getQtdeMin();
        vp.itensPromocao.add(item);
        if (gatilho) {
            vp.saldoGatilho += item.getValorLiquidoTotal();
        } else {
            vp.saldoDescontos += item.getQtde();
        }

        if (vp.saldoGatilho >= valorAlvo && vp.saldoDescontos >= promocao.getQtdeDesconto() && vp.saldoQtdeMaxima > 0) {

            // Trigger value beyond the remaining cap is dropped before counting.
            if (vp.saldoGatilho > vp.saldoQtdeMaxima) {
                vp.saldoGatilho = vp.saldoQtdeMaxima;
            }

            double n = MathUtil.trunc(vp.saldoGatilho / valorAlvo);
            double saldoD = n * promocao.getQtdeDesconto();

            if (saldoD > vp.saldoDescontos) {
                // Limita os descontos ao saldo de itens de desconto disponível
                n = MathUtil.trunc(vp.saldoDescontos / promocao.getQtdeDesconto());
                if (n == 0) {
                    return;
                }

                saldoD = n * promocao.getQtdeDesconto();
            }

            // n is also limited to the current item's quantity, so a single-unit item completing
            // the promotion earns at most one batch at a time.
            if (n > item.getQtde()) {
                n = item.getQtde();
                saldoD = n * promocao.getQtdeDesconto();
            }

            vp.saldoDescontos -= saldoD;
            // The cap is consumed in trigger value, n times the target.
            vp.saldoQtdeMaxima -= n * valorAlvo;
            vp.saldoGatilho -= n * valorAlvo;

            distribuiDescontos(item, promocao, vp, itensDesconto, saldoD);

            if (vp.saldoDescontos >= vp.saldoQtdeMaxima) {
                exibeNotificacao = false;
                if (vp.notificacao > 0) {
                    Tela.get().removeNotificacao(vp.notificacao);
                    vp.notificacao = 0;
                }
            }
        }

        if (exibeNotificacao) {
            if (!StringUtil.nullOrEmpty(promocao.getMensagemNotificacaoPdv())) {
                vp.notificacao = Tela.get().adicionaNotificacao(promocao.getMensagemNotificacaoPdv());
            }
        }
    }

    /**
     * Trigger value, bounded by the remaining cap, turns into permitted discount units right away,
     * and discount items draw them later: with target 50.00, 1 unit each and cap 200.00, a trigger
     * of 120.00 permits 2 units, leaves 20.00 and a cap of 80.00, and a later line of 3 discount
     * units gets 2 of them.
     */
    private void doProcessaACadaXLeveYPorSemQtdeDesc(VendaItem item, Promocao promocao, VendaPromocao vp, boolean gatilho) {
        boolean exibeNotificacao = vp.notificacao == 0;

        double valorAlvo = promocao.getQtdeMin();
        vp.itensPromocao.add(item);
        if (gatilho) {
            if (item.getValorLiquidoTotal() < vp.saldoQtdeMaxima) {
                vp.saldoGatilho += item.getValorLiquidoTotal();
            } else {
                vp.saldoGatilho += vp.saldoQtdeMaxima;
            }
            if (vp.saldoQtdeMaxima > 0) {
                if (vp.saldoGatilho >= valorAlvo) {
                    double n = MathUtil.trunc(vp.saldoGatilho / valorAlvo);
                    double qtdeDesc = n * promocao.getQtdeDesconto();
                    vp.saldoDescontosPermitido += qtdeDesc;
                    vp.saldoGatilho -= n * valorAlvo;
                }
                // The cap drops by the item's full net value, not by the part that was counted.
                vp.saldoQtdeMaxima -= item.getValorLiquidoTotal();
            }      
        }else{
        	vp.saldoDescontos += item.getQtde();
        }

        double saldoD = 0;
        // Runs for trigger and discount items alike, so whichever arrives second releases the
        // discount.
        if (vp.saldoDescontosPermitido > 0) {
            if (vp.saldoDescontos <= vp.saldoDescontosPermitido) {
                saldoD = vp.saldoDescontos;
            } else {
                saldoD = vp.saldoDescontosPermitido;
            }
        }
        if (saldoD > 0) {
            vp.saldoDescontosPermitido -= saldoD;
            vp.saldoDescontos -= saldoD;
            distribuiDescontos(item, promocao, vp, itensDesconto, saldoD);

            if (vp.saldoDescontos >= vp.saldoQtdeMaxima) {
                exibeNotificacao = false;
                if (vp.notificacao > 0) {
                    Tela.get().removeNotificacao(vp.notificacao);
                    vp.notificacao = 0;
                }
            }
        }

        if (exibeNotificacao) {
            if (!StringUtil.nullOrEmpty(promocao.getMensagemNotificacaoPdv())) {
                vp.notificacao = Tela.get().adicionaNotificacao(promocao.getMensagemNotificacaoPdv());
            }
        }
    }

    /**
     * Like aplicaPromocao but per band: it adds this band's discount to any existing pack value
     * instead of recomputing it, and a new value is tagged with the band id as a third field.
     */
    private void aplicaPromocaoPorFaixa(Promocao promocao, PromocaoFaixaValor faixa, VendaItem item, double qtdeDescontos) {
        verificaDescontoItem(item);
        double desconto;
        if (Utils.ubx(faixa.getPercentual()) > 0) {
            desconto = item.getValorUnitarioLiquidoSemPack() * faixa.getPercentual() / 100;
        } else if (Utils.ubx(faixa.getValorDesconto()) > 0) {
            desconto = faixa.getValorDesconto();
        } else if (faixa.getValorUnitario() != null) {
            desconto = item.getValorUnitarioLiquidoSemPack() - faixa.getValorUnitario();
        } else {
            desconto = 0;
        }

        if (desconto > 0) {
            VendaItemCompValor vic = getDescontoPackItem(item);

            if (vic == null) {
                vic = new VendaItemCompValor();
                item.getValores().add(vic);
                vic.setTipoComplemento(TipoCompVendaItem.DESCONTOPACK);
                vic.setVendaItem(item);
                vic.setDadosComplementar(promocao.getCodigo() + ";" + promocao.getTipo().getCodigo() + ";" + faixa.getId());
                vic.setQtde(qtdeDescontos);
                desconto = MathUtil.round2(qtdeDescontos * desconto);
            } else {
                vic.setQtde(vic.getQtde() + qtdeDescontos);
                desconto = vic.getValor() + MathUtil.round2(qtdeDescontos * desconto);
            }

            // A fixed band value above the unit price times the accumulated quantity is capped at
            // that amount.
            if (Utils.ubx(faixa.getValorDesconto()) > 0 && desconto > item.getValorUnitario() * vic.getQtde()) {
                desconto = item.getValorUnitario() * vic.getQtde();
            }

            // As in aplicaPromocao, the total discount never exceeds the net value without pack,
            // minus one cent when configNaoZerarItemPack is on.
            if (desconto >= item.getValorLiquidoSemPack()) {
                desconto = item.getValorLiquidoSemPack();
                if (configNaoZerarItemPack) {
                    desconto -= UM_CENTAVO;
                }
            }
            vic.setValor(desconto);

        }
    }

    /**
     * Runs before every pack discount; without permission to combine discounts, the item's manual
     * discount is deleted from the database and from memory and the operator is told.
     */
    private void verificaDescontoItem(VendaItem item) {
        VendaItemCompValor vicDesconto = item.getItemCompValor(TipoCompVendaItem.DESCONTOITEM);
        if (vicDesconto != null && !permicaoDescontoProdutoOferta) {            
            VendaItemCompValorDao vicDao = Dao.getDaoMov(VendaItemCompValorDao.class);
            vicDao.delete(vicDesconto);
            item.getValores().remove(vicDesconto);
            baseController.msgErro("Proibido aplicar desconto em item de promoção! Desconto será revertido!");
        }
    }

    /**
     * Spreads saldoD discounted units over matching items from the end of the list backwards;
     * vp.itens holds, by list position, how many units of that position are already discounted, so
     * an item is never discounted past its quantity: saldoD 2 over lines of 1 and then 3 units
     * gives 1 unit each.
     */
    private void distribuiDescontos(VendaItem item, Promocao promocao, VendaPromocao vp, Map<Integer, Integer> grupoDescontos, double saldoD) {
        List<VendaItem> itens;
        if (configAplicaPromocaoTotalizacao) {
            itens = itensVendaDecrescente;
        } else {
            itens = getItensAte(item);
        }

        for (int i = itens.size() - 1; i >= 0; i--) {
            VendaItem vi = itens.get(i);
            if (vi.isCancelado()) {
                continue;
            }

            // Only items whose product maps to this promotion in the given group receive units.
            Integer promocaoId = grupoDescontos.get(vi.getMercadoria().getId());
            if (promocaoId != promocao.getId()) {
                continue;
            }

            double qtdeDescontos = Utils.ubx(vp.itens.get(i));
            double qtde = vi.getQtde() - qtdeDescontos;

            if (qtde <= 0) {
                continue;
            }

            double qtdeUtilizar;
            if (qtde >= saldoD) {
                qtdeUtilizar = saldoD;
            } else {
                qtdeUtilizar = qtde;
            }

            qtdeDescontos += qtdeUtilizar;
            vp.itens.put(i, qtdeDescontos);

            aplicaPromocao(promocao, vi, qtdeUtilizar);

            saldoD -= qtdeUtilizar;
            atualizarVenda = i + 1 < itens.size();
            if (saldoD <= 0) {
                break;
            }
        }

        // The cent regrouping, the itensPromocao reset and the update flag depend on
        // configNaoZerarItemPack; itensPromocao survives when it has multi-unit or fractional
        // items, or for A_CADA_X_LEVE_Y.
        if (configNaoZerarItemPack) {
            distribuiDescontoUmCentavo(promocao, vp);
            if (!vp.isItemMultiplicado() && promocao.getTipo() != GrupoPromocaoTipo.A_CADA_X_LEVE_Y) {
                vp.itensPromocao = new ArrayList<>();
            }
            atualizarVenda = true;
        }
    }

    /**
     * Banded DESCONTO_A_PARTIR_DE: it finds the band the trigger count reaches as in
     * processaEscalonado, then moves earlier trigger items onto that band, so reaching a higher
     * band reprices items bought before.
     */
    private void processaPartirDeFaixa(VendaItem item, Promocao promocao, VendaPromocao vp) {

        double saldo = 0;
        boolean consumiu = false;
        double maxAntes = 0;

        List<PromocaoFaixaValor> faixas = promocao.getPromocaoFaixaValores();
        for (int i = 0; i < faixas.size(); i++) {
            PromocaoFaixaValor faixa = faixas.get(i);

            double utilizado = vp.itens.get(faixa.getId());
            if (i == 0) {

                if (vp.saldoGatilho >= faixa.getQtde()) {
                    saldo = item.getQtde();
                } else {
                    saldo = vp.saldoGatilho + item.getQtde() + 1 - faixa.getQtde();
                }

                vp.saldoGatilho += item.getQtde();

                if (vp.saldoGatilho >= faixa.getQtde()) {
                    if (vp.notificacao > 0) {
                        Tela.get().removeNotificacao(vp.notificacao);
                        vp.notificacao = 0;
                    }
                } else if (vp.notificacao == 0 && !StringUtil.nullOrEmpty(promocao.getMensagemNotificacaoPdv())) {
                    vp.notificacao = Tela.get().adicionaNotificacao(promocao.getMensagemNotificacaoPdv());
                }

                if (saldo <= 0) {
                    return;
                }
            }

            if (consumiu || vp.saldoGatilho < faixa.getQtde()) {
                double descontar = faixa.getQtde() - maxAntes - 1;
                saldo -= descontar;
                if (saldo <= 0) {
                    return;
                }
            }

            // Walks trigger items from the latest back; items already tagged with this band are
            // skipped, and items tagged otherwise lose that pack value and are repriced under this
            // band.
            if (utilizado < faixa.getQtdeMax()) {
                List<VendaItem> itens = getItensAte(item);

                for (int f = itens.size() - 1; f >= 0; f--) {
                    VendaItem vi = itens.get(f);

                    if (vi.isCancelado()) {
                        continue;
                    }

                    if (Utils.ubx(itensGatilho.get(vi.getMercadoria().getId())) != Utils.ubx(promocao.getId())) {
                        continue;
                    }

                    VendaItemCompValor vic = vi.getItemCompValor(TipoCompVendaItem.DESCONTOPACK);
                    if (vic != null) {
                        String[] complementos = vic.getDadosComplementar().split(";");
                        // Only banded discounts write a third field to the pack tag.
                        Integer faixaId = complementos.length > 2 ? Integer.parseInt(complementos[2]) : null;
                        if (Utils.ubx(faixaId) == Utils.ubx(faixa.getId())) {
                            continue;
                        } else {
                            vi.getValores().remove(vic);
                        }
                    }

                    if (utilizado < faixa.getQtdeMax()) {
                        double qtdeVi = vi.getQtde();
                        // An item contributes at most the band's getQtdeMax units toward the
                        // band's usage.
                        if (qtdeVi > faixa.getQtdeMax()) {
                            qtdeVi = faixa.getQtdeMax();
                        }
                        saldo -= qtdeVi;
                        utilizado += qtdeVi;
                        vp.itens.put(faixa.getId(), utilizado);
                        aplicaPromocaoPorFaixa(promocao, faixa, vi, qtdeVi);
                        atualizarVenda = f + 1 < itens.size();
                        consumiu = true;
                    }
                }
            } else {
                consumiu = false;
            }
            maxAntes = faixa.getQtdeMax();
        }
    }

    /**
     * Collects promotion items left at exactly one cent and adds those cents as extra discount to
     * the item with the highest net value: three items at 0.01 add 0.03 there, and the collected
     * items leave itensPromocao so they are not counted again.
     */
    private void distribuiDescontoUmCentavo(Promocao promocao, VendaPromocao vp) {
        List<VendaItem> itens = vp.itensPromocao;
        List<VendaItem> itensUmCentavo = new ArrayList<>();
        VendaItem itemMaiorValor = null;
        VendaItemCompValor vic;

        agrupaItensUmCentavo(itens, itensUmCentavo, vp);
        itemMaiorValor = retornaItemMaiorValor(itens);

        if (itemMaiorValor != null && itensUmCentavo.size() > 0) {
            vic = getDescontoPackItem(itemMaiorValor);

            if (vic == null) {
                vic = new VendaItemCompValor();
                itemMaiorValor.getValores().add(vic);
                vic.setTipoComplemento(TipoCompVendaItem.DESCONTOPACK);
                vic.setVendaItem(itemMaiorValor);
                vic.setDadosComplementar(promocao.getCodigo() + ";" + promocao.getTipo().getCodigo());
            }

            vic.setValor(vic.getValor() + UM_CENTAVO * itensUmCentavo.size());
            for (VendaItem vi : itensUmCentavo) {
                itens.remove(vi);
            }
            vp.itensPromocao = itens;
        }
    }

    /**
     * An item counts when its pack value equals its total minus one cent, the value aplicaPromocao
     * leaves under configNaoZerarItemPack.
     */
    private void agrupaItensUmCentavo(List<VendaItem> itens, List<VendaItem> itensUmCentavo, VendaPromocao vp) {
        for (VendaItem vi : itens) {
            VendaItemCompValor vic = getDescontoPackItem(vi);
            if (vic != null && vic.getValor() == vi.getValorTotal() - UM_CENTAVO && vp.itensPromocao.contains(vi)) {
                itensUmCentavo.add(vi);
            }
        }
    }

    /**
     * Ties go to the later item because of the >= comparison; an empty list gives null and the
     * caller then does nothing.
     */
    private VendaItem retornaItemMaiorValor(List<VendaItem> itens) {
        VendaItem itemMaiorValor = null;

        for (VendaItem vi : itens) {
            if (itemMaiorValor == null || vi.getValorLiquido() >= itemMaiorValor.getValorLiquido()) {
                itemMaiorValor = vi;
            }
        }
        return itemMaiorValor;
    }

    /**
     * Returns the items from the start of the sale up to and including itemAte, matched by
     * identity; when itemAte is last, the sale's own list is returned instead of a copy.
     */
    private List<VendaItem> getItensAte(VendaItem itemAte) {
        List<VendaItem> itens = itemAte.getVenda().getItens();

        if (itens.get(itens.size() - 1) == itemAte) {
            return itens;
        }

        List<VendaItem> ret = new ArrayList<>(itens.size());
        for (VendaItem i : itens) {
            ret.add(i);
            if (i == itemAte) {
                break;
            }
        }
        return ret;
    }

    /**
     * Starts a fresh sale: promotion balances and brand totals are dropped, while the loaded
     * promotions stay.
     */
    public void iniciaVenda() {
        promocoesVenda = new HashMap<>();
        listaBadeiras = new HashMap<>();
    }

    public void limpaPromocaoMemoria(Venda venda) {
        limpaPromocaoMemoria(venda, null);
    }

    /**
     * Strips DESCONTOPACK values from every item; with a brand id only values whose tag fields
     * resolve to a promotion of that brand are removed, and listaBadeiras is kept, while null
     * removes all pack values and clears the brand list.
     */
    public void limpaPromocaoMemoria(Venda venda, Integer bandeiraId) {
        promocoesVenda = new HashMap<>();
        List<VendaItemCompValor> vals;
        VendaItemCompValor vic;

        for (VendaItem vi : venda.getItens()) {
            vals = vi.getValores();
            // The index advances only when nothing is removed, because removal shifts the next
            // value into position i.
            for (int i = 0; i < vals.size();) {
                vic = vals.get(i);
                Promocao promo = null;
                if (bandeiraId != null) {
                    for (Map.Entry<Integer, Tuple2<Bandeira, Double>> item : listaBadeiras.entrySet()) {
                        if (item.getKey().equals(bandeiraId)) {
                            String[] decodePromo = vic.getDadosComplementar().split("\\;");
                            if (decodePromo.length > 1) {
                                // Looks the promotion up by the code and type stored in the tag
                                // together with the brand id.
                                promo = Dao.getDao(PromocaoDao.class).firstResult("codigo = '" + decodePromo[0] + "' and tipo = " + decodePromo[1] + " and bandeiraid = " + item.getKey());
                                if (promo != null) {
                                    break;
                                }
                            }
                        }
                    }
                }

                if (vic.getTipoComplemento() == TipoCompVendaItem.DESCONTOPACK) {
                    if (bandeiraId != null && promo == null) {
                        i++;
                        continue;
                    }
                    vals.remove(i);
                } else {
                    i++;
                }
            }
        }

        if (bandeiraId == null) {
            listaBadeiras = new HashMap<>();
        }
    }

    /**
     * Removes the pack values of every registered brand, one brand at a time, keeping
     * listaBadeiras itself.
     */
    public void limpaPromocaoMemoriaPorBins(Venda venda) {
        if (temPromoBinsAtivas()) {
            for (Map.Entry<Integer, Tuple2<Bandeira, Double>> promo : listaBadeiras.entrySet()) {
                limpaPromocaoMemoria(venda, promo.getKey());
            }
        }
    }

    /**
     * Deletes the sale's stored pack rows and inserts the current in-memory ones for non-cancelled
     * items, so the database mirrors the last calculation.
     */
    public void persistePromocao(Venda venda) {
        if (venda == null) {
            return;
        }
        VendaItemCompValorDao vicDao = Dao.getDaoMov(VendaItemCompValorDao.class);
        vicDao.removePackVenda(venda);
        for (VendaItem item : venda.getItens()) {
            if (item.isCancelado()) {
                continue;
            }
            for (VendaItemCompValor itemCompValor : item.getValores()) {
                if (itemCompValor.getTipoComplemento() == TipoCompVendaItem.DESCONTOPACK) {
                    vicDao.insert(itemCompValor);
                }
            }
        }
    }

    public boolean isAtualizarVenda() {
        return atualizarVenda;
    }

    /**
     * Returns the live map, so changes by the caller affect later totals.
     */
    public Map<Integer, Tuple2<Bandeira, Double>> getListaBadeiras() {
        return listaBadeiras;
    }

    public boolean temPromoBinsAtivas() {
        return listaBadeiras.size() > 0;
    }

    public void setAplicaPackCrm(boolean aplicaPackCrm) {
        this.aplicaPackCrm = aplicaPackCrm;
    }

    public void setAplicaBinTotalizacao(boolean aplicaBinTotalizacao) {
        this.aplicaBinTotalizacao = aplicaBinTotalizacao;
    }
}
