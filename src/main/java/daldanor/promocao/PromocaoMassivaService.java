/*
 * Applies store-wide mass promotions to sale items. Loading reads the active promotions for the
 * current store and indexes every promotion item by merchandise id, so a sale item finds its
 * trigger with one map lookup. For each eligible item, aplicaPromocaoMassivaItem checks the CRM
 * requirement and price. It then either rewrites the item's unit price (final-price type) or
 * attaches a discount value record (any other type). saldoRestante carries the remaining limited
 * quantity per merchandise across the lines of one sale. iniciaVenda and limpaPromocaoMemoria
 * reset it, and limpaPromocaoMemoria also strips existing discount records so a later pass starts
 * from scratch.
 */
package daldanor.promocao;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.Dao;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.Utils;
import daldanor.controller.PdvController;
import daldanor.daos.PromocaoMassivaDao;
import daldanor.daos.VendaItemCompValorDao;
import daldanor.entidades.PromocaoMassiva;
import daldanor.entidades.PromocaoMassivaItem;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemCompValor;
import daldanor.integracao.crm.configs.TipoDescontoPromocaoMassiva;
import daldanor.integracao.crm.configs.TipoQuandoAplicarPromocaoMassiva;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.Tela;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class PromocaoMassivaService {
    /**
     * Active promotions keyed by promotion id; replaced as a whole on every load.
     */
    private Map<Integer, PromocaoMassiva> promocoesMassivasAtivas;
    /**
     * Keyed by merchandise id, so each merchandise maps to one promotion item; if two promotions
     * list the same merchandise, the one iterated last wins.
     */
    private Map<Integer, PromocaoMassivaItem> itensGatilhoPromocaoMassiva;
    /**
     * Remaining discounted quantity per merchandise id for final-price promotions with a limit. An
     * entry is created on the first limited line and consumed by later lines of the same sale.
     */
    private Map<Integer, Double> saldoRestante = new HashMap<Integer, Double>();
    /**
     * Created on the first getInstance call; the constructor performs the initial load.
     */
    private static PromocaoMassivaService instance; 
    /**
     * Set from outside; only consulted for promotions restricted to CRM-identified customers.
     */
    private boolean clienteIdentificadoCrm;
    /**
     * Day of the last successful load, used to skip unforced reloads on the same day.
     */
    private LocalDate dataUltimaCarga;
    
    public static PromocaoMassivaService getInstance(){
        if(instance == null){
            instance = new PromocaoMassivaService();
        }
        return instance;
    }
    
    private PromocaoMassivaService(){
        carregaPromocoesMassivasAtivas();
    }
    
    /**
     * The no-argument form always forces a reload.
     */
    public synchronized void carregaPromocoesMassivasAtivas(){
    	carregaPromocoesMassivasAtivas(true);
    }

    public synchronized void carregaPromocoesMassivasAtivas(boolean forcaCarga){
    	// A null date (first call) always loads; otherwise an unforced call is skipped when the
    	// last load happened today.
    	if(dataUltimaCarga != null && dataUltimaCarga.isEqual(new LocalDate()) && !forcaCarga)
    		return;
    	
        promocoesMassivasAtivas = Dao.getDao(PromocaoMassivaDao.class).buscaPromocoesMassivaAtivas(PdvDaldanor.get().getCodigoLoja());
        // The index is rebuilt rather than merged, so items of promotions that are no longer
        // active disappear.
        itensGatilhoPromocaoMassiva= new HashMap<Integer, PromocaoMassivaItem>();
        
        for(PromocaoMassiva pm:promocoesMassivasAtivas.values()){
            List<PromocaoMassivaItem> itens = pm.getItens();
            if(!Utils.nullOrEmpty(itens)){
                for(PromocaoMassivaItem item:itens){
                    itensGatilhoPromocaoMassiva.put(item.getMercadoriaId(), item);
                }
            }
        }
        
        // Set only after the whole load succeeds; if the DAO throws, the old date remains and the
        // next unforced call retries.
        dataUltimaCarga = new LocalDate();
    }

    public void aplicaPromocaoMassivaItem(VendaItem item) {

        // Cancelled, comanda-order and composite items are never touched.
        if (!validaAplicarPromocaoItem(item))
            return;

        int mercadoriaId = item.getMercadoria().getId();
        // Any exception is logged and reported to the cart as a message instead of propagating, so
        // aplicaPromocaoVenda goes on with the remaining items.
        try {
            PromocaoMassivaItem promoMassivaItem = itensGatilhoPromocaoMassiva.get(mercadoriaId);
            // Merchandise not listed in any active promotion is left as is.
            if (promoMassivaItem == null)
                return;
            Integer promocaoId = promoMassivaItem.getPromocaoMassivaId();

            if (promocaoId == null)
                return;

            PromocaoMassiva promocaoMassiva = promocoesMassivasAtivas.get(promocaoId);

            // Promotions limited to CRM-identified customers are skipped until
            // setClienteIdentificadoCrm(true) has been called.
            if (promocaoMassiva.getQuandoAplicar() == TipoQuandoAplicarPromocaoMassiva.IDENTIFICADO_CRM &&
                    !getInstance().isClienteIdentificadoCrm())
                return;

            // The promotion item's price is a final unit price or a per-unit discount, depending
            // on the promotion type.
            double descontoValor = promoMassivaItem.getPreco();

            // A zero or negative value, or one above the item's current net display unit price, is
            // ignored. For example, with a net price of 10.00, a value of 12.00 is skipped.
            if(descontoValor<=0 || descontoValor>item.getValorUnitarioDisplayLiquido())
                return;

            // The limit on discounted units; zero or less means every unit of the item qualifies.
            double qtdeDescontos = promoMassivaItem.getQtde();

            if (promocaoMassiva.getTipoDesconto() == TipoDescontoPromocaoMassiva.PRECO_FINAL) {
                processaPromocaoPrecoFinal(item, mercadoriaId, descontoValor, qtdeDescontos);
            } else {
                processaPromocaoPorDesconto(item, descontoValor, qtdeDescontos);
            }

        } catch (Exception e) {
            DaldanorLogger.error(e);
            PdvController.getCarrinhoController().msgErro("Erro ao aplicar promoção massiva");
        }
    }

    /**
     * The balance comes from the stored saldoRestante entry first. Failing that it is the
     * promotion limit, which is then stored. Without a limit it is the item quantity, and nothing
     * is stored. Example: limit 3, promo price 5.00, original 8.00. Line one with qty 2 gets total
     * 10.00 and leaves balance 1. Line two with qty 2 gets unit (1×5 + 1×8)/2 = 6.50 and leaves
     * balance 0. Line three finds balance 0 and is left unchanged.
     */
    private void processaPromocaoPrecoFinal(VendaItem item, int mercadoriaId, double descontoValor, double qtdeDescontos) {
        double saldo = 0;
        double qtde = item.getQtde();
        boolean armazenaSaldo = false;

        if (saldoRestante.containsKey(mercadoriaId)) {
            saldo = saldoRestante.get(mercadoriaId);
            armazenaSaldo = true;
        } else if (qtdeDescontos > 0) {
            saldo = qtdeDescontos;
            armazenaSaldo = true;
        } else {
            saldo = qtde;
        }

        // A full fit consumes part of the balance; a partial fit prices the item with the remaining
        // units and uses up the stored balance.
        if (saldo >= qtde) {
            aplicarValoresAoItem(item, qtde, descontoValor);
            if (armazenaSaldo) {
                saldoRestante.put(mercadoriaId, saldo - qtde);
            }
        } else if (saldo != 0) {
            double valorUnitarioRecalculado = calcularNovoValorUnitario(qtde, saldo, descontoValor, item.getValorUnitario());
            aplicarValoresAoItem(item, qtde, valorUnitarioRecalculado);
            if (armazenaSaldo) {
                saldoRestante.put(mercadoriaId, 0d);
            }
        }
    }

    private void aplicarValoresAoItem(VendaItem item, double qtde, double descontoUnitario) {
        // The total is recomputed as quantity times the given unit value, replacing whatever total
        // the item had.
        item.setValorTotal(qtde * descontoUnitario);
        item.setMercadoriaOferta(true);
        item.setMercadoriaPromocaoMassiva(true);
        item.setValorUnitarioDisplay(descontoUnitario);
    }


    /**
     * The discount lives in one DESCONTOPROMOCAOMASSIVA value per item; its qtde records units
     * already discounted so reapplying updates rather than duplicates. Example: limit 4, item qty
     * 5, 1 used, unit discount 2.00 gives qty 4 and value 8.00.
     */
    private void processaPromocaoPorDesconto(VendaItem item, double descontoValor, double qtdeDescontos) {
        VendaItemCompValor vic = getDescontoPromocaoMassiva(item);

        // Units already covered by an earlier pass over this item; zero when no record exists yet.
        double qtdeUtilizada = (vic == null) ? 0 : vic.getQtde();
        double saldo;
        if (qtdeDescontos > 0) {
            // Eligible units are capped by both the limit and the item quantity. For example,
            // limit 4 and qty 5 give 4 eligible units before subtracting those already used.
            saldo = Math.min(qtdeDescontos, item.getQtde()) - qtdeUtilizada;
        } else {
            saldo = item.getQtde() - qtdeUtilizada;
        }

        // When nothing remains, or the item quantity fell below the units used, the existing
        // record is left unchanged.
        if (saldo > 0) {
            // The record is rewritten for all eligible units, not just the new ones, so its value
            // is always the full discount for the item.
            double qtde = saldo + qtdeUtilizada;
            descontoValor = qtde * descontoValor;
            if (vic == null) {
                vic = new VendaItemCompValor();
                vic.setTipoComplemento(TipoCompVendaItem.DESCONTOPROMOCAOMASSIVA);
                vic.setVendaItem(item);
                vic.setDadosComplementar("");
                vic.setQtde(qtde);
                vic.setValor(descontoValor);
                // New records are inserted through the movement DAO and added to the item's
                // values, so the next call finds them through getDescontoPromocaoMassiva.
                Dao.getDaoMov(VendaItemCompValorDao.class).insert(vic);
                item.getValores().add(vic);
            }else {
                vic.setQtde(qtde);
                vic.setValor(descontoValor);
            }
        }
    }

    /**
     * Weighted average of promo and original prices. Example: 3 units, 1 discounted to 5.00 and 2
     * at 8.00 give (5 + 16) / 3 = 7.00, rounded to two decimals.
     */
    private double calcularNovoValorUnitario(double totalItens, double itensComDesconto, double novoValorDesconto, double valorOriginal) {
        double itensSemDesconto = totalItens - itensComDesconto;
        double totalRecalculado = (itensComDesconto * novoValorDesconto) + (itensSemDesconto * valorOriginal);
        return MathUtil.round2(totalRecalculado / totalItens);
    }


    private boolean validaAplicarPromocaoItem(VendaItem item) {
        if (item.isCancelado())
            return false;

        // Items tied to a comanda order (positive id) are excluded.
        if (item.getPedidoComanda() > 0)
            return false;

        if(item.getCompostoInformado()!=null)
            return false;
        return true;
    }
    public boolean isClienteIdentificadoCrm() {
        return clienteIdentificadoCrm;
    }

    public void setClienteIdentificadoCrm(boolean clienteIdentificadoCrm) {
        this.clienteIdentificadoCrm = clienteIdentificadoCrm;
    }

    /**
     * Returns the first mass-promotion discount record of the item, or null when there is none.
     */
    private VendaItemCompValor getDescontoPromocaoMassiva(VendaItem item) {
        for (VendaItemCompValor vic : item.getValores()) {
            if (vic.getTipoComplemento() == TipoCompVendaItem.DESCONTOPROMOCAOMASSIVA)
                return vic;
        }
        return null;
    }

    public void iniciaVenda() {
        // A new sale starts with no consumed balances.
        this.saldoRestante = new HashMap<Integer, Double>();
    }

    public void limpaPromocaoMemoria(Venda venda) {
        this.saldoRestante = new HashMap<Integer, Double>();
        for(VendaItem vi:venda.getItens()){
            List<VendaItemCompValor> vals = vi.getValores();
            // The index advances only when nothing is removed, so consecutive discount records are
            // all removed.
            for (int i = 0; i < vals.size(); ) {
                VendaItemCompValor vic = vals.get(i);
                if (vic.getTipoComplemento() == TipoCompVendaItem.DESCONTOPROMOCAOMASSIVA) {
                    vals.remove(i);
                } else {
                    i++;
                }
            }
        }
    }

    /**
     * saldoRestante is not reset here, so a second pass without iniciaVenda or
     * limpaPromocaoMemoria continues from balances already consumed.
     */
    public void aplicaPromocaoVenda(Venda venda) {
        Tela.get().limpaNotificacao();
        for(VendaItem i:venda.getItens()){
            // Each item gets its sale back-reference set before the promotion is applied.
            i.setVenda(venda);
            aplicaPromocaoMassivaItem(i);
        }
    }
}
