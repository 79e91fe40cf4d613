/*
 * Models one point-of-sale sale: its header data, its items with their discount, surcharge and tax
 * components, its payments ("finalizadoras"), and the SAT/NFC-e fiscal records tied to it. Related
 * PDV, operator, seller and price table are kept as an int id plus a transient cached object that
 * the getter reloads through its DAO when the cache is missing or its id differs. Child lists
 * start null and are fetched by DAO queries on the sale id the first time their getter runs;
 * newVenda gives a new sale empty lists instead. Most totals add up the components of items that
 * are not cancelled. decodeToVendaNF copies the sale into a VendaNF for fiscal emission, holding
 * back a negative payment and logging items whose merchandise is gone.
 */
package daldanor.entidades;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.TiposUtl;
import daldanor.common.utils.Utils;
import daldanor.daos.CupomPromocionalDoacaoDao;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.daos.LiberacaoDao;
import daldanor.daos.PdvDao;
import daldanor.daos.TabelaPrecoDao;
import daldanor.daos.UsuarioDao;
import daldanor.daos.VendaDao;
import daldanor.daos.VendaItemDao;
import daldanor.daos.VendaPedidoDao;
import daldanor.daos.VendaSATNFCeDao;
import daldanor.pdv.nf.VendaFinalizadoraNF;
import daldanor.pdv.nf.VendaNF;
import daldanor.pdv.nf.VendaSituacaoNF;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Venda extends Entity<Long> implements Serializable, Finalizacao {

	private static final long serialVersionUID = -4726653490433041381L;

	/**
	 * The int id is the reference that is stored; the transient object beside it is only a cache,
	 * null again after Java deserialization, and getPdv reloads it from the id.
	 */
	private int pdvId;
	private transient Pdv pdv;
	private int operadorId;
	private transient Usuario operador;
	/**
	 * A sale starts open; isCanceladoAberto, getnNF and the fiscal-record lookups all branch on
	 * this value.
	 */
	private VendaSituacao situacao = VendaSituacao.ABERTA;
	private Date dataHora;
	private String cpfCnpj;
	private String nome;
	private int vendedorId;
	private transient Usuario vendedor;
	private int tabelaPrecoId;
	private transient TabelaPreco tabelaPreco;
    private Date dataNascimentoCliente;
    private String rgCliente;
    private String cpfCnpjCliente;
	/**
	 * A coo of zero marks a sale that never received a document number; isCanceladoAberto uses it
	 * to spot sales cancelled before that.
	 */
	private int coo;
	private int cooCancelado;
	private boolean enviadoDaldanor;
	private String dadosComplementar;
	/**
	 * Null in these lists means "not loaded yet": each getter runs its DAO query only while the
	 * field is null, so a loaded list is never refreshed by the getter.
	 */
	private List<VendaItem> itens;
	private List<FinalizadoraValor> finalizadoras;
	private List<VendaSATNFCe> satNFCe;
	private List<VendaPedido> pedidos;
	/**
	 * Keyed by an Integer; getVasilhames never queries the database for it, so it only holds what
	 * callers put in.
	 */
	private Map<Integer, Vasilhame> vasilhames;
    private List<CupomPromocionalDoacao> cuponsPromocionalDoacao;
    private List<Liberacao> liberacoes;
	/**
	 * Transient, so it is not serialized; set only through temFilaProcessamento or its setter.
	 */
	private transient boolean filaProcessamento;
	/**
	 * Filled by decodeToVendaNF with one line per item whose merchandise is missing; it is not
	 * cleared there, so repeated calls keep appending.
	 */
	public String mensagemMercadoriaExcluida;
	
	/**
	 * False by default, and then getTodosDescontos adds the price-table differences of the items
	 * on top of the recorded discounts.
	 */
	private boolean comportamentoDescontoTabelaPrecoNoItem;
	
	/**
	 * Giving every child list an empty instance means the lazy getters return them directly and
	 * never query the database by the id of a sale that has not been saved.
	 */
	public static Venda newVenda() {
		Venda v = new Venda();
		v.itens = new ArrayList<>();
		v.finalizadoras = new ArrayList<>();
		v.satNFCe = new ArrayList<>();
		v.pedidos = new ArrayList<>();
		v.liberacoes = new ArrayList<>();
		v.vasilhames = new HashMap<>();
		v.cuponsPromocionalDoacao = new ArrayList<>();
		return v;
	}

	/**
	 * Calls each getter only for its lazy-load side effect, so the sale's lists and the lists of
	 * every item and payment are in memory afterwards; lists already loaded are left as they are,
	 * since each getter queries only when its field is null.
	 */
	public void recarregaFilhos() {
		for (VendaItem i : getItens()) {
			i.getLiberacoes();
			i.getValores();
			i.getVasilhames();
		}
		for (FinalizadoraValor fv : getFinalizadoras()) {
			fv.getDocumentos();
			fv.getLiberacoes();
			fv.getParcelas();
		}
		getSatNFCe();
		getPedidos();
		getLiberacoes();
		getVasilhames();
        getCuponsPromocionalDoacao();
	}

	@Override
	public Pdv getPdv() {
		// Reloads when nothing is cached or when setPdvId changed the id after the object was
		// cached; otherwise the cached PDV is returned without a query.
		if (pdv == null || pdvId != pdv.getId().intValue()) {
			setPdv(Dao.getDao(PdvDao.class).find(pdvId));
		}
		return pdv;
	}

	public void setPdvId(int pdvId) {
		this.pdvId = pdvId;
	}

	/**
	 * Keeps pdvId in step with the object, so a later getPdv does not reload it; null clears the
	 * id to 0.
	 */
	public void setPdv(Pdv pdv) {
		if (pdv != null) {
			pdvId = pdv.getId().intValue();
		}
		else {
			pdvId = 0;
		}
		this.pdv = pdv;
	}

	public void setOperadorId(int operadorId) {
		this.operadorId = operadorId;
	}

	@Override
	public Usuario getOperador() {
		// Same cache check as getPdv: reload on a missing cache or an id changed through
		// setOperadorId.
		if (operador == null || operadorId != operador.getId().intValue()) {
			setOperador(Dao.getDao(UsuarioDao.class).find(operadorId));
		}
		return operador;
	}

	public void setOperador(Usuario operador) {
		if (operador != null)
			operadorId = operador.getId().intValue();
		else
			operadorId = 0;
		this.operador = operador;
	}

	public VendaSituacao getSituacao() {
		return situacao;
	}

	public void setSituacao(VendaSituacao situacao) {
		this.situacao = situacao;
	}

	@Override
	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
	    this.dataHora = dataHora;
	}

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	/**
	 * Null or invalid documents are ignored silently, leaving any previous value in place, so a
	 * caller cannot clear the field through this setter.
	 */
	public void setCpfCnpj(String cpfCnpj) {
		if (cpfCnpj != null && TiposUtl.validaCpfCnpj(cpfCnpj)) { 
			this.cpfCnpj = cpfCnpj;
		}
	}

	public boolean isCanceladoAberto() {
		// True only for a cancelled sale that never got a document number.
		return coo == 0 && situacao == VendaSituacao.CANCELADA; 
	}

	public String getModeloDoc() {
	    // Takes the key of the fiscal record matching the sale's current situation, so the result
	    // can change when the sale is cancelled.
	    String chaveCfe = getChaveCFe();
	    if (chaveCfe != null) {
    	    // Removing the text prefixes lets the index count from the first digit of the key.
    	    chaveCfe = chaveCfe.replace("CFe", "").replace("NFe", "");
    	    // In the standard 44-digit access key, two state digits, four year-month digits and
    	    // the fourteen CNPJ digits come first, so characters 20 and 21 are the document model.
    	    return chaveCfe.substring(20, 22);
	    }
		return "0";
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

    public void setDataNascimentoCliente(Date dataNascimentoCliente) {
        this.dataNascimentoCliente = dataNascimentoCliente;
    }

    public Date getDataNascimentoCliente() {
        return dataNascimentoCliente;
    }

    public void setRgCliente(String rgCliente) {
        this.rgCliente = rgCliente;
    }

    public String getRgCliente() {
        return rgCliente;
    }

	/**
	 * A non-empty complement is passed on to each item's lookup; null or empty sums every CRM
	 * subtotal discount.
	 */
	public double getDescontoCrm(String crmTipoComplemento) {
		if(!StringUtil.nullOrEmpty(crmTipoComplemento)) {
			return getTipoCompVendaItem(TipoCompVendaItem.DESCONTOCRMSUBTOTAL, crmTipoComplemento);
		}
		return getTipoCompVendaItem(TipoCompVendaItem.DESCONTOCRMSUBTOTAL);
	}
	public double getDescontoCrm() {
	    return getDescontoCrm(null);
	}
	
	public double getDescontoPedido() {    
        return getTipoCompVendaItem(TipoCompVendaItem.DESCONTOPEDIDOSUBTOTAL);
    }
	public double getDescontoItem() {    
        return getTipoCompVendaItem(TipoCompVendaItem.DESCONTOITEM);
    }
	public double getDescontoTabelaPreco() {    
        return getTipoCompVendaItem(TipoCompVendaItem.DESCONTOTABELAPRECOITEM);
    }
	public double getDescontoSubtotal() {    
        return getTipoCompVendaItem(TipoCompVendaItem.DESCONTOSUBTOTAL);
    }
	public double getDescontoItemPack() {    
        return getTipoCompVendaItem(TipoCompVendaItem.DESCONTOPACK);
    }
	
	public double getDescontoItemCrm() {
		return getTipoCompVendaItem(TipoCompVendaItem.DESCONTOCRMITEM);
	}
	public double getDescontoItemOutros() {
		return getTipoCompVendaItem(TipoCompVendaItem.DESCONTOITEMOUTROS);
	}
	
	public double getDescontoSubtotalOutros() {
		return getTipoCompVendaItem(TipoCompVendaItem.DESCONTOOUTROSSUBTOTAL);
	}
	
	public double getDescontoPromocaoMassiva() {
		return getTipoCompVendaItem(TipoCompVendaItem.DESCONTOPROMOCAOMASSIVA);
	}

	@Override
	public double getDesconto() {
		double retorno = 0;
		for (VendaItem item : getItens()) {
			if (!item.isCancelado()) {
				retorno += item.getCompValor(TipoCompVendaItem.DESCONTOSUBTOTAL) + item.getCompValor(TipoCompVendaItem.DESCONTOCRMSUBTOTAL) + item.getCompValor(TipoCompVendaItem.DESCONTOPEDIDOSUBTOTAL)+item.getCompValor(TipoCompVendaItem.DESCONTOFINALIZADORA)+item.getCompValor(TipoCompVendaItem.DESCONTOOUTROSSUBTOTAL) + item.getCompValor(TipoCompVendaItem.DESCONTOTABELAFINALIZADORA);
			}
		}
		return retorno;
	}
	
	/**
	 * Adds every component whose type reports isDesconto, on items that are not cancelled,
	 * whatever level it was applied at.
	 */
	public double getTotalDescontos() {
		double ret = 0;
		for (VendaItem item : getItens()) {
			if (!item.isCancelado()) {
				for(VendaItemCompValor desc : item.getValores()) {
					if (desc.getTipoComplemento().isDesconto()) {
						ret += desc.getValor();
					}
				}
			}
		}
		return ret;
	}

	public double getTipoCompVendaItem(TipoCompVendaItem tipoCompVendaItem) {
		return getTipoCompVendaItem(tipoCompVendaItem, null);
	}
	/**
	 * Cancelled items never count; an empty complement string is treated like null and uses the
	 * one-argument lookup.
	 */
	public double getTipoCompVendaItem(TipoCompVendaItem tipoCompVendaItem, String crmTipoComplemento) {
		double retorno = 0;
		for (VendaItem item : getItens()) {
			if (!item.isCancelado()) {
			    if (!StringUtil.nullOrEmpty(crmTipoComplemento)) {
					retorno  += item.getCompValor(tipoCompVendaItem, crmTipoComplemento);
			    } else {
					retorno  += item.getCompValor(tipoCompVendaItem);
				}
			}
		}
		return retorno;
	}
	
	public VendaItemCompValor getPrimeiroCompValor(TipoCompVendaItem tipoCompVendaItem){
		return getPrimeiroCompValor(tipoCompVendaItem, null);
	}
	/**
	 * Returns the first match in item order, then component order, or null when nothing matches;
	 * with a delimiter, the component's complementary data must also start with it.
	 */
	public VendaItemCompValor getPrimeiroCompValor(TipoCompVendaItem tipoCompVendaItem, String delimitadorComplemento){
		for (VendaItem item : getItens()) {
			if (!item.isCancelado()) {
				for (VendaItemCompValor vic : item.getValores()) {
					boolean retorna = false;
					if(!StringUtil.nullOrEmpty(delimitadorComplemento)) {
						retorna = (vic.getTipoComplemento() == tipoCompVendaItem && vic.getDadosComplementar().startsWith(delimitadorComplemento));
					} else retorna = (vic.getTipoComplemento() == tipoCompVendaItem);
					
					if(retorna) {
						return vic;
					}
				}
			}
		}
		return null;
	}

	@Override
	public double getAcrescimo() {
		double retorno = 0;
        for (VendaItem item : getItens()) {
        	if (!item.isCancelado()) {
        		retorno += item.getCompValor(TipoCompVendaItem.ACRESCIMOSUBTOTAL)+ item.getCompValor(TipoCompVendaItem.ACRESCIMOPEDIDOSUBTOTAL) + item.getCompValor(TipoCompVendaItem.ACRESCIMOFINALIZADORA);
        	}
        }
        return retorno;		
	}
	
	public double getAcrescimoTotal() {
		double retorno = 0;
		for(VendaItem item: getItens()) {
			if(!item.isCancelado()) {
				for(VendaItemCompValor desc : item.getValores()) {
					if(desc.getTipoComplemento().isAcrescimo()) {
						retorno += desc.getValor(); 	
					}
				}
			}
		}
		return retorno;
	}

	public double getAcrescimoItem() {
		return getTipoCompVendaItem(TipoCompVendaItem.ACRESCIMOITEM);
	}
	
	public double getAcrescimoSubtotal() {
		return getTipoCompVendaItem(TipoCompVendaItem.ACRESCIMOSUBTOTAL);
	}
	
	public double getValorTaxaEntrega() {
		return getTipoCompVendaItem(TipoCompVendaItem.TAXAENTREGA);
	}
    
    public int getVendedorId() {
		return vendedorId;
	}

	public void setVendedorId(int vendedorId) {
		this.vendedorId = vendedorId;
		
	}
	
	/**
	 * Unlike setPdv and setOperador, a null seller leaves vendedorId unchanged, so the next
	 * getVendedor looks the old id up again.
	 */
	public void setVendedor(Usuario vendedor) {
		this.vendedor = vendedor;
		if (vendedor != null) {
			vendedorId = vendedor.getId().intValue();
		}
	}
	
	public Usuario getVendedor() {
		// Reloads when the cache is empty or vendedorId was changed after caching.
		if (vendedor == null || vendedorId != vendedor.getId().intValue()) { 
			setVendedor(Dao.getDao(UsuarioDao.class).find(vendedorId));
		}
		return vendedor;
	}

	public String getChaveCFe() {
	    // Returns the key of the first fiscal record whose situation is equivalent to the sale's
	    // current one, or null when none is.
	    for (VendaSATNFCe item : getSatNFCe()) {
	    	if (item.getSituacao().equivalente(situacao)) {
	    		return item.getChaveCFe();
	    	}
	    }
	    return null;
	}
	
	/**
	 * The parameter hides the field, so this searches for the given situation rather than the
	 * sale's own.
	 */
	public String getChaveCFe(VendaSituacao situacao) {
	    for (VendaSATNFCe item : getSatNFCe()) {
	    	if (item.getSituacao().equivalente(situacao)) {
	    		return item.getChaveCFe();
	    	}
	    }
	    return null;
	}
	
	public TabelaPreco getTabelaPreco() {
		// Same reload rule as the other cached references.
		if (tabelaPreco == null || tabelaPrecoId != tabelaPreco.getId().intValue()) { 
			setTabelaPreco(Dao.getDao(TabelaPrecoDao.class).find(tabelaPrecoId));
		}
		return tabelaPreco;
	}

	public int getTabelaPrecoId() {
		return tabelaPrecoId;
	}

	public void setTabelaPrecoId(int tabelaPrecoId) {
		this.tabelaPrecoId = tabelaPrecoId;
	}

	public void setTabelaPreco(TabelaPreco tabelaPreco) {
		if (tabelaPreco != null) {
			tabelaPrecoId = tabelaPreco.getId().intValue();
		}
		else {
			tabelaPrecoId = 0;
		}
		this.tabelaPreco = tabelaPreco;
	}
	
	public List<VendaItem> getItens() {
		if (itens == null) {
			// Ordered by id, so the list follows the order items were saved; getUltimoItem and the
			// item-position search depend on that order.
			itens = Dao.getDaoMov(VendaItemDao.class).list("vendaId = " + id + " order by id");
		}
		return itens;
	}
	
	@Override
	public List<FinalizadoraValor> getFinalizadoras() {
		if (finalizadoras == null) {
			finalizadoras = Dao.getDaoMov(FinalizadoraValorDao.class).list("vendaId = " + id + " order by id");
		}
		return finalizadoras;
	}
	
	public List<Liberacao> getLiberacoes() {
		if (liberacoes == null) {
			// Needs the PDV resolved, so the first call can also trigger a PDV query; only
			// releases of the operation types in the sale history are kept.
			String opers = Operacao.filtroOperacoes(Operacao.operacoesHistoricoVenda());
			liberacoes = Dao.getDaoMov(LiberacaoDao.class).list("pdvId = " + getPdv().getId() + " and referenciaId = " + id + " and tipo in (" + opers + ") order by id");
		}
		return liberacoes;
	}
	
	@Override
	public double getValorLiquido() {
		double ret = 0;
		for (VendaItem vi: getItens()) {
			if (!vi.isCancelado()) {
				ret += vi.getValorLiquidoTotal();
			}
		}
		BigDecimal big = new BigDecimal(ret);
		big = big.setScale(2, BigDecimal.ROUND_HALF_EVEN);
		ret = big.doubleValue();
		return ret;
	}
	
	/**
	 * Uses each item's net value rather than its net total, with no rounding, so it can differ
	 * from getValorLiquido.
	 */
	public double getValorLiquidoItens() {
		double ret = 0;
		for (VendaItem vi: getItens()) {
			if (!vi.isCancelado()) {
				ret += vi.getValorLiquido();
			}
		}
		return ret;
	}
	
	/**
	 * Leaves out cancelled items and items linked to another item, and truncates each quantity to
	 * an int, so 2.75 counts as 2.
	 */
	public int getQuantidadeItensCarrinho(){
		int qtde = 0;
		for(VendaItem vi : getItens()){
			if(!vi.isCancelado() && vi.getVendaItemAssociadoId() == 0) qtde += (int) vi.getQtde();
		}
		return qtde;
	}
	
	@Override
	public double getValorPago() {
		double ret = 0;
		for (FinalizadoraValor vf: getFinalizadoras()) {
			if (!vf.isCancelado()) {
				ret += vf.getValorLiquido();
			}
		}
		return Double.valueOf(String.format(Locale.US, "%.2f", ret));
	}

	@Override
	public double getValorRestante() {
		double valor = getValorLiquido() - getValorPago(); 
		if (valor < 0) {
			return 0;
		}
		return valor;
	}

	public boolean isMercadoriaOferta() {
		for (VendaItem vi: getItens()) {
			if(vi.isMercadoriaOferta() && !vi.isCancelado()){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public double getValorTroco() {
		double retorno = 0;
		for (FinalizadoraValor finalizadora : getFinalizadoras()) {
			if (!finalizadora.isCancelado()) {
				retorno += finalizadora.getValorTroco();
			}
		}
		return retorno;
	}
	
    /**
     * Adds the gross totals of active items and rounds them as getValorLiquido does.
     */
    public double getValorBruto() {
        double ret = 0;
        for (VendaItem vi: getItens()) {
            if (!vi.isCancelado()) {
                ret += vi.getValorTotal();
            }
        }
        BigDecimal big = new BigDecimal(ret);
        big = big.setScale(2, BigDecimal.ROUND_HALF_EVEN);
        ret = big.doubleValue();

        return ret;
    }
	
    public List<VendaSATNFCe> getSatNFCe() {
	    if (satNFCe == null) {
		    satNFCe = Dao.getDaoMov(VendaSATNFCeDao.class).list("vendaId = " + id + " order by id");
	    }
	    return satNFCe;
    }
    
    /**
     * Queries the database on every call and does not cache; records with SEFAZ return status -1
     * are the ones still queued.
     */
    public List<VendaSATNFCe> emFilaProcessamento() {
        List<VendaSATNFCe> emProcessamento = Dao.getDaoMov(VendaSATNFCeDao.class).list("vendaId = " + id + " and statusRetornoSefaz = -1 order by id");
        return emProcessamento;
    }
    
    /**
     * Records in the transient flag whether any fiscal record is still queued, so
     * isFilaProcessamento can be read later without a query.
     */
    public void temFilaProcessamento() {
        List<VendaSATNFCe> emProcessamento = emFilaProcessamento();
        if (emProcessamento != null && !emProcessamento.isEmpty()){
            setFilaProcessamento(true);
        } else {
        	setFilaProcessamento(false);
        }
    }

    /**
     * True when the sale-level discounts are positive, or when any active payment or active item
     * reports its own discount.
     */
    public boolean temDescontos() {
		if (getDesconto() > 0) return true;
		for (FinalizadoraValor vf : getFinalizadoras()) {
			if (vf.getDesconto()>0 && !vf.isCancelado()) {
				return true;
			}
		}
		for (VendaItem vi : getItens()) {
			if (vi.getDesconto() > 0 && !vi.isCancelado()) {
				return true;
			}
		}
		return false;
    }

    public boolean temDescontosItens() {
        for (VendaItem vi : getItens()) {
            if (vi.getDesconto() > 0 && !vi.isCancelado()) {
                return true;
            }
        }
        return false;
    }
	
	public int getNumItensNaoCancelados() {
		int ret = 0;
		for (VendaItem vi : getItens()) {
			if (!vi.isCancelado()) {
				ret++;
			}
		}
		return ret;
	}

    /**
     * No ordering clause, so the order of these orders is whatever the database returns.
     */
    public List<VendaPedido> getPedidos() {
		if (pedidos == null) {
			pedidos = Dao.getDaoMov(VendaPedidoDao.class).list("vendaId = " + id);
		}
		return pedidos;
	}
    
    /**
     * For a cancelled sale every item counts, including those cancelled on their own; otherwise
     * only the cancelled items add up, so items of 10 and 5 (the 5 cancelled) give 15 for a
     * cancelled sale and 5 for an open one.
     */
    public double getValorCancelado(){
    	double valorTotal = 0;
    	if(situacao.equivalente(VendaSituacao.CANCELADA)) {
    		for(VendaItem vendaItem : getItens()){
    			valorTotal += vendaItem.getValorTotal();
    		}
    	} else {
    		for(VendaItem vendaItem : getItens()){
    			if(vendaItem.isCancelado())
    				valorTotal += vendaItem.getValorTotal();
    		}
    	}

    	return valorTotal;
    }	

    /**
     * Situations are tried in argument order, so getVendaSATNFCe(CANCELADA, FECHADA) returns the
     * cancellation record when one exists even if the closing record comes first; null when none
     * matches.
     */
    public VendaSATNFCe getVendaSATNFCe(VendaSituacao... vendaSituacao) {
        for (VendaSituacao item : vendaSituacao) {
            for(VendaSATNFCe sat : getSatNFCe()) {
                if(sat.getSituacao().equivalente(item)) {
                    return sat;
                }
            }
        }
        return null;
    }
    
    /**
     * Boxed Double sum over active items; never null, 0.0 when there are none.
     */
    public Double getTotalIcms(){   
        Double valorTotal = 0.0;
        for(VendaItem vendaItem : getItens()){
            if(!vendaItem.isCancelado()) {
                valorTotal = valorTotal + vendaItem.getVrIcms();
            }
        }
        return valorTotal;
    }
    
    public Double getTotalCofins(){     
        Double valorTotal = 0.0;
        for(VendaItem vendaItem : getItens()){
            if(!vendaItem.isCancelado()){
                valorTotal = valorTotal + vendaItem.getVrCofins();
            }
        }
        return valorTotal;
    }
    
    public Double getTotalPis(){        
        Double valorTotal = 0.0;
        for(VendaItem vendaItem : getItens()){
            if(!vendaItem.isCancelado()){
                valorTotal = valorTotal + vendaItem.getVrPis();
            }
        }
        return valorTotal;
    }
    
    /**
     * True only when the current situation has a key and at least one fiscal record has a SAT
     * serial above zero and no SEFAZ protocol.
     */
    public boolean isSat() {
        return getChaveCFe() != null && Utils.forAndFind(getSatNFCe(), sat -> {
            if (sat.getnSerieSat() > 0 && StringUtil.nullOrEmpty(sat.getProtocoloRetornoSefaz())) return sat;
            return null;
        }) != null;
    }
    
    /**
     * Adds the four approximate tax parts of active items and rounds the sum with MathUtil.round2.
     */
    public double getVrTribAprox(){        
        double retorno = 0;
        for(VendaItem itens : getItens()){
            if(!itens.isCancelado()){
                retorno += itens.getVrTribAproxNacionalFederal() + itens.getVrTribAproxImportadosFederal() + itens.getVrTribAproxEstadual() + itens.getVrTribAproxMunicipal();
            }
        }
        return MathUtil.round2(retorno);
    }
    
    public double getVrTribAproxFederal(){      
        double retorno = 0;
        for(VendaItem itens : getItens()){
            if(!itens.isCancelado()){
                retorno += itens.getVrTribAproxNacionalFederal() + itens.getVrTribAproxImportadosFederal();
            }
        }
        return MathUtil.round2(retorno);
    }
    
    public double getVrTribAproxEstadual(){
        double retorno = 0;
        for(VendaItem itens : getItens()){
            if(!itens.isCancelado()){
                retorno += itens.getVrTribAproxEstadual();
            }
        }
        return MathUtil.round2(retorno);
    }
    
    public double getVrTribAproxMunicipal(){
        double retorno = 0;
        for(VendaItem itens : getItens()){
            if(!itens.isCancelado()){
                retorno += itens.getVrTribAproxMunicipal();
            }
        }
        return MathUtil.round2(retorno);
    }
    
    /**
     * Cancelled payments count too, since only the list size is checked.
     */
    public boolean temFinalizadora() {
    	return getFinalizadoras().size() > 0;
    }
    
    /**
     * Requires the exact same situation with ==, where getChaveCFe accepts equivalent ones.
     */
    public byte[] getArqCFeSAT() {
    	for(VendaSATNFCe item :getSatNFCe()) {
    		if(item.getSituacao()==situacao) {
    			return item.getArqCFeSAT();
    		}
    	}
		return null;
    }
    
	/**
	 * For a cancelled sale not on SAT, the number comes from the record of the closing; otherwise
	 * from the record equivalent to the current situation. -1 means no matching record.
	 */
	public int getnNF() {
	    if (!isSat() && situacao.equals(VendaSituacao.CANCELADA)) {
    		VendaSATNFCe item = getVendaSATNFCe(VendaSituacao.FECHADA);
	    	if (item != null) {
	    		return item.getnNf();
	    	}
	    }
	    else {
    		for(VendaSATNFCe item :getSatNFCe()) {
	    		if(item.getSituacao().equivalente(situacao)) {
	    			return item.getnNf();
	    		}
	    	}
	    }
		return -1;
    }
    
    /**
     * Exact situation match, as in getArqCFeSAT.
     */
    public Date getDataHoraEmissaoCFe() {
    	for(VendaSATNFCe item :getSatNFCe()) {
    		if(item.getSituacao()==situacao) {
				return item.getDataHoraEmissaoCFe();
    		}
    	}
		return null;
    }
    
    public String getCpfCNPJEmitidoCFe() {
    	for(VendaSATNFCe item :getSatNFCe()) {
    		if(item.getSituacao()==situacao) {
    			return item.getCpfCNPJEmitidoCFe();
    		}
    	}
    	return null;
    }
    
	/**
	 * True only for an active payment whose payment type uses TEF and is of a TEF kind.
	 */
	public boolean temFinalizadoraCartao() {
		for (FinalizadoraValor finalizadora : getFinalizadoras()) {
			FinalizadoraTipo tipo = finalizadora.getFinalizadora().getTipo();
			if (!finalizadora.isCancelado() && finalizadora.getFinalizadora().isUtilizaTEF() && FinalizadoraTipo.isTipoTEF(tipo)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The first wallet or PIX payment decides, even a cancelled one; with neither, the QR code is
	 * shown by default.
	 */
	public boolean exibeQrCodeEmTela() {
		for (FinalizadoraValor finalizadora : getFinalizadoras()) {
			FinalizadoraTipo tipo = finalizadora.getFinalizadora().getTipo();
			if (tipo.equals(FinalizadoraTipo.CARTEIRA_DIGITAL) || tipo.equals(FinalizadoraTipo.PIX)) {
				return finalizadora.getFinalizadora().isExibeQrCodeTela();
			}
		}
		return true;
	}
	
	public int getTotalItensCancelados(){
        int ret = 0;
        for (VendaItem item : getItens()) {
            if (item.isCancelado()) {
                ret++;
            }
        }
        return ret;
	}
	
/**
 * Counts discount components with a positive value, not items: one item with both an item discount
 * and a share of a subtotal discount adds 2.
 */
public int getTotalItensDescontos() {
    int ret = 0;
    for (VendaItem item : getItens()) {
        if (!item.isCancelado()) {
            for(VendaItemCompValor desc : item.getValores()) {
                if (desc.getTipoComplemento().isDesconto() && desc.getValor() > 0) {
                    ret++;
                }
            }
        }
    }
    return ret;
}

	/**
	 * Returns false at the first active TEF payment with no non-empty credenciadora CNPJ document;
	 * with no such payment, including no payments at all, it returns true.
	 */
	public boolean temCredenciadoraTEF() {
		for (FinalizadoraValor finalizadora : getFinalizadoras()) {
			FinalizadoraTipo tipo = finalizadora.getFinalizadora().getTipo();
			if (!finalizadora.isCancelado() && finalizadora.getFinalizadora().isUtilizaTEF() && FinalizadoraTipo.isTipoTEF(tipo) && Utils.forAndFind(finalizadora.getDocumentos(), doc -> doc.getDocTipo().equals(FinalizadoraDocTipo.TEF_CNPJ_CREDENCIADORA_NFCE) && !StringUtil.nullOrEmpty(doc.getValor()) ? doc : null) == null) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Needs a payment that is active, paid and set to use TEF.
	 */
	public boolean temPagtoTEF() {
		for (FinalizadoraValor finalizadora : getFinalizadoras()) {
			if (!finalizadora.isCancelado() && finalizadora.isPago() && finalizadora.getFinalizadora().isUtilizaTEF()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks at cancelled items too, and only at pack discounts.
	 */
	public boolean temPromocao(){
		for (VendaItem itens : getItens()){
			for (VendaItemCompValor valor : itens.getValores()){
				if (valor.getTipoComplemento() == TipoCompVendaItem.DESCONTOPACK){
					return true;
				}
			}
		}
		return false;
	}
	
	public String getCpfCnpjCliente() {
		return cpfCnpjCliente;
	}

	public void setCpfCnpjCliente(String cpfCnpjCliente) {
		this.cpfCnpjCliente = cpfCnpjCliente;
	}

	@Override
	public int getCoo() {
		return coo;
	}

	public void setCoo(int coo) {
		this.coo = coo;
	}

	@Override
	public int getCooCancelado() {
		return cooCancelado;
	}

	public void setCooCancelado(int cooCancelado) {
		this.cooCancelado = cooCancelado;
	}
	public boolean isEnviadoDaldanor() {
		return enviadoDaldanor;
	}

	public void setEnviadoDaldanor(boolean enviadoDaldanor) {
		this.enviadoDaldanor = enviadoDaldanor;
	}
	
	/**
	 * Cancelled items are included; order-level subtotal discounts and surcharges do not count,
	 * while other subtotal or payment-level components and CRM item discounts do.
	 */
	public boolean isDescontoAcrescimoTotalizacao() {
		for (VendaItem item : getItens()) {
			for (VendaItemCompValor itemComp : item.getValores()) {
				TipoCompVendaItem tipoComp = itemComp.getTipoComplemento();
				if ((tipoComp != TipoCompVendaItem.DESCONTOPEDIDOSUBTOTAL && tipoComp != TipoCompVendaItem.ACRESCIMOPEDIDOSUBTOTAL && (tipoComp.isSubTotal() || tipoComp.isFinalizadora())) || limpaDescontoTipoItem(tipoComp)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * True only for DESCONTOCRMITEM, and only while that type also reports isItem.
	 */
	public boolean limpaDescontoTipoItem(TipoCompVendaItem tipoComp) {
        if (tipoComp == TipoCompVendaItem.DESCONTOCRMITEM && tipoComp.isItem()) return true;
        return false;
    }

	/**
	 * Cancelled payments are included here.
	 */
	public boolean temFinalizadoraAbreGaveta() {
		for (FinalizadoraValor finalizadoraValor : getFinalizadoras()) {
			if (finalizadoraValor.getFinalizadora().isAbreGaveta()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Cancelled payments are included here as well.
	 */
	public boolean temFinalizadoraDesconsideraCrm() {
		for(FinalizadoraValor finalizadora : getFinalizadoras()){
			if(finalizadora.getFinalizadora().isDesconsideraDadosCrm()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A negative value on an active payment is treated as a credit voucher.
	 */
	@Override
	public boolean temContravale() {
	    for (FinalizadoraValor valor : getFinalizadoras()) {
	        if (!valor.isCancelado() && valor.getValor() < 0.0) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Builds a new list each call, so adding to or removing from it leaves the sale's payments
	 * unchanged.
	 */
	public List<FinalizadoraValor> getFinalizadorasAbertas(){
		List<FinalizadoraValor> finalizadorasAbertas = new ArrayList<>();
		for (FinalizadoraValor fin : getFinalizadoras()) {
			if(!fin.isCancelado())
				finalizadorasAbertas.add(fin);
		}
		return finalizadorasAbertas;
	}

	/**
	 * Creates an empty map when needed rather than loading one.
	 */
	public Map<Integer, Vasilhame> getVasilhames() {
		if(vasilhames == null) vasilhames = new HashMap<>();
		return vasilhames;
	}

	/**
	 * Reads the itens field directly, so the items must be loaded first; when every item is
	 * cancelled or linked the search gives 0 and the first item is returned anyway.
	 */
	public VendaItem getUltimoItem(){
		if(itens.isEmpty()) return null;
		return itens.get(sugereUltimoItemVendido(itens.size()));
	}
	
	/**
	 * Converts the index to a 1-based position; with items A and B where B is cancelled, the
	 * search gives 0 and this returns 1.
	 */
	public int sugereUltimoItemVendido(){
		return sugereUltimoItemVendido(itens.size()) + 1;
	}
	
	// Procura, do fim para o começo, o último item não cancelado e não associado
	private int sugereUltimoItemVendido(int ultimoItem){
		// Reaching zero falls back to index 0, the same value as a real match on the first item.
		if(ultimoItem == 0) return 0;
		VendaItem item = itens.get(ultimoItem - 1);
		if(!item.isCancelado() && item.getVendaItemAssociadoId() <= 0) return ultimoItem - 1;
		ultimoItem--;
		return sugereUltimoItemVendido(ultimoItem);
	}

	public String getDadosComplementar() {
		return dadosComplementar;
	}

	public void setDadosComplementar(String dadosComplementar) {
		this.dadosComplementar = dadosComplementar;
	}

	public void setSatNFCe(List<VendaSATNFCe> satNFCe) {
		this.satNFCe = satNFCe;
	}
	
	/**
	 * Fills the emitter data first, then the header; setCnpjLoja is called again below, so the
	 * later value is the one kept.
	 */
	public void decodeToVendaNF(VendaNF vendaNF){	    
	    decodeEmitente(vendaNF);
	    vendaNF.setId(getId());
	    vendaNF.setCpfCnpj(getCpfCnpj());
	    vendaNF.setNome(getNome());
	    // The numeric code of the document receives the sale id.
	    vendaNF.setCnf(getId());
	    vendaNF.setCnpjLoja(getPdv().getLoja().getCnpj());
	    vendaNF.setCodigoLoja(getPdv().getLoja().getCodigo());
	    vendaNF.setCodigoPdv(getPdv().getCodigo());
	    vendaNF.setDataHora(getDataHora());
	    vendaNF.setCoo(getCoo());
	    vendaNF.setCooCancelado(getCooCancelado());
	    vendaNF.setCnpjSoftwareHouse(getPdv().getLoja().getCnpjSoftwareHouse());
	    // Any other situation leaves the VendaNF situation as it was.
	    switch (getSituacao()) {
            case ABERTA:
                vendaNF.setSituacao(VendaSituacaoNF.ABERTA);
                break;
            case FECHADA:
                vendaNF.setSituacao(VendaSituacaoNF.FECHADA);
                break;
            case CANCELADA:
                vendaNF.setSituacao(VendaSituacaoNF.CANCELADA);
                break;
            default: break;
        }
	    vendaNF.setValorLiquido(getValorLiquido());
	    vendaNF.setVrTroco(getValorTroco());
        // Cancelled items are not sent; an item whose merchandise is missing is not sent either,
        // and a line naming its code and position is added to the message instead.
        for (VendaItem item : getItens()) {
            if (!item.isCancelado()) {
                if (item.getMercadoria() != null) {
                    vendaNF.getItens().add(new VendaItem().decodeToVendaItemNF(item));
                } else {
                    String msgErro = "Mercadoria "+ item.getCodigoInformado() +" na posição "+ item.getNumItem() +" excluída ou não encontrada no mix de produtos.";
                    if (mensagemMercadoriaExcluida == null) {
                        mensagemMercadoriaExcluida = msgErro;
                    }
                    else {
                        mensagemMercadoriaExcluida = mensagemMercadoriaExcluida.concat("\n").concat(msgErro);
                    }
                }
            }
        }
        // A primeira finalizadora negativa é abatida das demais em vez de ser enviada
        double valorNegativo = 0;
        for (FinalizadoraValor item : getFinalizadoras()) {
            if (!item.isCancelado()) {
                // Only the first negative payment is held back; later negative ones are sent
                // unchanged, since valorNegativo is no longer zero.
                if (valorNegativo == 0 && item.getValorLiquido() < 0) {
                    valorNegativo = (item.getValorLiquido()*-1);
                } else {
                    vendaNF.getFinalizadoras().add(new FinalizadoraValor().decodeToVendaFinalizadoraNF(item));
                }
            }
        }
        // The held-back amount comes off the payments sent, starting from the last one. With
        // payments 50, 30 and -10, only 50 and 30 are sent and the 30 becomes 20. A payment that
        // is not strictly larger than the amount is brought to zero and the rest comes off the one
        // before it, so the payments sent must add up to more than the amount.
        if (valorNegativo > 0) {
            // index counts back from the end of the payments already added to vendaNF.
            int index = 1;
            while (valorNegativo > 0) {
                VendaFinalizadoraNF negativo = vendaNF.getFinalizadoras().get(vendaNF.getFinalizadoras().size()-index);
                if (negativo.getValorLiquido() > valorNegativo) {
                    negativo.setValorLiquido(negativo.getValorLiquido() - valorNegativo);
                    break;
                } else {
                    valorNegativo -= negativo.getValorLiquido();
                    negativo.setValorLiquido(0);
                    index++;
                }
            }
        }
        // When an item was missing, the first fiscal record of the sale gets status 999 and the
        // message, is the only record sent, and is saved; otherwise every fiscal record of the
        // sale is sent.
        if (mensagemMercadoriaExcluida != null) {
            DaldanorLogger.logDebugger(TagPdv.NF, mensagemMercadoriaExcluida);
            VendaSATNFCe venda = Dao.getDaoMov(VendaSATNFCeDao.class).firstResult("vendaid = " + id);
            venda.setMensagemRetornoSefaz(mensagemMercadoriaExcluida);
            venda.setStatusRetornoSefaz(999);
            vendaNF.getFiscais().add(new VendaSATNFCe().decodeToVendaSatNfceNF(venda));
            Dao.getDaoMov(VendaSATNFCeDao.class).update(venda);
        } else {
            for (VendaSATNFCe item : getSatNFCe()) {
                vendaNF.getFiscais().add(new VendaSATNFCe().decodeToVendaSatNfceNF(item));
            }
        }
	}
	
	/**
	 * Copies the store's address, tax registration, NFC-e token and certificate data into the
	 * emitter fields of the VendaNF.
	 */
	private void decodeEmitente(VendaNF vendaNF){
	    Loja loja = getPdv().getLoja();
	    vendaNF.setCnpjLoja(String.valueOf(loja.getCnpj()));
	    vendaNF.setRazaoSocial(loja.getRazaoSocial());
	    vendaNF.setLogradouro(loja.getLogradouro());
	    vendaNF.setNumero(loja.getNumero());
	    vendaNF.setComplemento(loja.getComplemento());
	    vendaNF.setUf(loja.getUf().getDescricao());
	    vendaNF.setBairro(loja.getBairro());
	    vendaNF.setCodigoMunicipio(loja.getCodigoMunicipio());
	    vendaNF.setMunicipio(loja.getMunicipio());
	    vendaNF.setCep(loja.getCep());
	    vendaNF.setIe(loja.getIe());
	    vendaNF.setRegimeTributario(String.valueOf(loja.getRegimeTributario().getCrt()));
	    vendaNF.setIdTokenCSC(loja.getIdTokenCSC());
	    vendaNF.setCsc(loja.getCSC());
	    vendaNF.setContingenciaNfce(loja.isContingenciaNfce());
	    vendaNF.setArquivoCertifido(loja.getCertificadoNfce());
	    vendaNF.setArquivoCacert(loja.getCadeiaCertificado());
	    vendaNF.setSenhaCertificado(loja.getSenhaCertificadoNfce());
	}
	
	/**
	 * Fiscal records load in id order, so the last one is the most recent; null when the sale has
	 * none.
	 */
	public VendaSATNFCe getUltimoEnviadoSefaz() {
	    VendaSATNFCe vendaSat = null;
	    if (!getSatNFCe().isEmpty()) {
	        vendaSat = getSatNFCe().get(getSatNFCe().size() - 1);
	    }
	    return vendaSat;
	}
	
	/**
	 * Returns the first release of the given operation, or null.
	 */
	public Liberacao getLiberacao(Operacao operacao) {
	    for (Liberacao l : getLiberacoes()) {
	        if (l.getTipo() == operacao) {
	            return l;
	        }
	    }
	    return null;
	}
	
	public boolean isFilaProcessamento() {
		return filaProcessamento;
	}

	public void setFilaProcessamento(boolean filaProcessamento) {
		this.filaProcessamento = filaProcessamento;
	}
	
	/**
	 * Counts active TEF payments flagged pending, stopping at the first one confirmed "OK"; a
	 * non-numeric pending value throws NumberFormatException. TEF is confirmed when nothing is
	 * pending or one pending payment is confirmed, so pendings [not OK, OK] pass. The sale must
	 * also be closed or have a closing record.
	 */
	public boolean isEncerradaConfirmada() {
	    boolean confirmadoTEF = true;
	    int validaTotalPendencia = 0;
        int totalPendenciaConfirmada = 0;
	    for (FinalizadoraValor item : getFinalizadoras()) {
	        if(!item.isCancelado() && item.getFinalizadora().isUtilizaTEF()) {
                String pendencia = item.getDocumentoString(FinalizadoraDocTipo.TEF_PENDENCIA);
                if(!StringUtil.nullOrEmpty(pendencia) && Integer.parseInt(pendencia) == 1) {
                    validaTotalPendencia++;
	                String confirmacao = item.getDocumentoString(FinalizadoraDocTipo.TEF_CONFIRMACAO_TRANSACOES);
	                if (!StringUtil.nullOrEmpty(confirmacao) && confirmacao.trim().equals("OK")) {
	                    totalPendenciaConfirmada ++;
	                    break;
	                }
                }
            }
	    }
	    confirmadoTEF = (validaTotalPendencia > 0 && totalPendenciaConfirmada > 0) || (validaTotalPendencia==0 && totalPendenciaConfirmada==0) ? true : false;
	    return (situacao.equivalente(VendaSituacao.FECHADA) || getVendaSATNFCe(VendaSituacao.FECHADA) != null) && confirmadoTEF;
	}
	
    /**
     * Same rule as isEncerradaConfirmada, but read from the cancellation confirmation document and
     * requiring a cancelled situation or a cancellation record.
     */
    public boolean isCanceladaConfirmada() {
        boolean confirmadoTEF = true;
        int validaTotalPendencia = 0;
        int totalPendenciaConfirmada = 0;
        for (FinalizadoraValor item : getFinalizadoras()) {
            if(!item.isCancelado() && item.getFinalizadora().isUtilizaTEF()) {
            	String pendencia = item.getDocumentoString(FinalizadoraDocTipo.TEF_PENDENCIA);
            	if(!StringUtil.nullOrEmpty(pendencia) && Integer.parseInt(pendencia) == 1) {
	            	validaTotalPendencia++;
            	 	String confirmacao = item.getDocumentoString(FinalizadoraDocTipo.TEF_CONFIRMACAO_CANCELAMENTO_TRANSACOES);
	                if (!StringUtil.nullOrEmpty(confirmacao) && confirmacao.trim().equals("OK")) {
	                	totalPendenciaConfirmada ++;
	                	break;
	                }
            	}
            }
        }
        
        confirmadoTEF = (validaTotalPendencia > 0 && totalPendenciaConfirmada > 0) || (validaTotalPendencia==0 && totalPendenciaConfirmada==0) ? true : false;
        
        return (situacao.equivalente(VendaSituacao.CANCELADA) || getVendaSATNFCe(VendaSituacao.CANCELADA) != null) && confirmadoTEF;
    }

	public String getMensagemMercadoriaExcluida() {
		return mensagemMercadoriaExcluida;
	}

	public void setMensagemMercadoriaExcluida(String mensagemMercadoriaExcluida) {
		this.mensagemMercadoriaExcluida = mensagemMercadoriaExcluida;
	}
	
	/**
	 * Compares merchandise by id and ignores cancelled items.
	 */
	public boolean temMercadoria(Mercadoria mercadoria) {
		for (VendaItem item : getItens()) {
			if (!item.isCancelado() && item.getMercadoria().getId().equals(mercadoria.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Clears the stored values through the DAO first, then removes the same types from the items
	 * in memory. Walking each list backwards keeps removals from shifting entries not yet checked:
	 * with [A, B, A] and type A, indexes 2 and then 0 are removed, leaving [B].
	 */
	public void limpaValoresItens(TipoCompVendaItem... tipos) {
		VendaDao vendaDao = Dao.getDaoMov(VendaDao.class);
		vendaDao.limpaValoresItens(this, tipos);
		for (VendaItem item : getItens()) {
			for (TipoCompVendaItem tipo : tipos) {
				for (int i = item.getValores().size(); i > 0; i--) {
					TipoCompVendaItem tipoComp = item.getValores().get(i - 1).getTipoComplemento();
					if (tipo == tipoComp) {
						item.getValores().remove(i - 1);
					}
				}
			}
		}
	}

	/**
	 * Clears only subtotal discounts and surcharges, in the database and in memory.
	 */
	public void limpaDescontosAcrescimosSubTotal() {
		limpaValoresItens(TipoCompVendaItem.DESCONTOSUBTOTAL, TipoCompVendaItem.ACRESCIMOSUBTOTAL);
	}

	/**
	 * Clears both CRM discount types, subtotal and item.
	 */
	public void limpaDadosCrm() {
		limpaValoresItens(TipoCompVendaItem.DESCONTOCRMSUBTOTAL, TipoCompVendaItem.DESCONTOCRMITEM);
	}
	
	/**
	 * Starts from every recorded discount; unless the flag is set, each active item not on table 1
	 * adds its table-1 price minus its current table price when positive. Table 1 at 10.00 and the
	 * item's table at 8.50 add 1.50, once per item, not multiplied by quantity.
	 */
	@Override
	public double getTodosDescontos() {
		double valorDescontos = getTotalDescontos();
		if(!comportamentoDescontoTabelaPrecoNoItem) {
			// Reads the itens field directly, so the items must already be loaded, and cancelled
			// items are skipped here.
			for (VendaItem item : itens) {
				if(!item.isCancelado() && item.getTabelaPrecoId() != 1) {
					double valorTabelaUm = item.getMercadoria().getPrecoPorTabelaId(1);
					double valorAtual = item.getMercadoria().getPrecoPorTabelaId(item.getTabelaPrecoId());
					if(valorTabelaUm > valorAtual) {
						valorDescontos += (valorTabelaUm - valorAtual); 
					}
				}
			}
		}
		return valorDescontos;
	}
	
	public void setComportamentoDescontoTabelaPrecoNoItem(boolean comportamentoDescontoTabelaPrecoNoItem) {
		this.comportamentoDescontoTabelaPrecoNoItem = comportamentoDescontoTabelaPrecoNoItem;
	}

    /**
     * Loaded once, in id order, like the other child lists.
     */
    public List<CupomPromocionalDoacao> getCuponsPromocionalDoacao() {
        if(cuponsPromocionalDoacao == null){
            cuponsPromocionalDoacao = Dao.getDaoMov(CupomPromocionalDoacaoDao.class).list("vendaId = " + id + " order by id");
        }
        return cuponsPromocionalDoacao;
    }

}
