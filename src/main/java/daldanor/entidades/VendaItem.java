package daldanor.entidades;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.daos.ElementoDao;
import daldanor.daos.LiberacaoDao;
import daldanor.daos.MercadoriaComposicaoPrecoDao;
import daldanor.daos.MercadoriaDao;
import daldanor.daos.TabelaPrecoDao;
import daldanor.daos.UsuarioDao;
import daldanor.daos.VendaDao;
import daldanor.daos.VendaItemCompValorDao;
import daldanor.daos.VendaItemElementoDao;
import daldanor.daos.VendaItemVasilhameDao;
import daldanor.pdv.nf.VendaItemNF;

import java.util.ArrayList;
import java.util.List;

/**
 * Objeto que representa um item de uma Venda.
 */
public class VendaItem extends Entity<Long> {
	
	private static final long serialVersionUID = -1639255411784664324L;
	
	/** Campo com o número do item na venda **/
	private int numItem;
	
	/** Campo com o id da venda **/
	private long vendaId;
	
	/** Campo com a venda do item **/
	private transient Venda venda;
	
	/** Campo com o código da mercadoria do item **/
	private Integer mercadoriaId;
	
	/** Campo com os dados da mercadoria do item **/
	private transient Mercadoria mercadoria;
	
	/** Campo com o código da mercadoria informado na venda **/
	private String codigoInformado;
	
	/** Campo com a quantidade vendida do item **/
	private double qtde;
	
	/** Campo com o valor total do item **/
	private double valorTotal;
	
	/** Flag de item cancelado **/
	private boolean cancelado;
	
	/** Campo com o id do vendedor do item **/
	private Integer vendedorId;
	
	/** Campo com o vendedor do item **/
	private transient Usuario vendedor;
	
	/** Campo para o código CSOSN do item **/
	private String csosn;
	
	/** Campo com o CST do ICMS do item**/
	private String cstIcms;
	
	/** Campo com a base de cálculo do ICMS do item **/
	private double bcIcms;
	
	/** Campo com a alíquota de ICMS do item **/
	private Double aliqIcms;
	
	/** Campo com o valor de ICMS do item **/
	private double vrIcms;
	
	/** Campo utilizado para guardar o Aliq ICMS Original do item nas substituições de Aliquotas por ICMS ST **/
	private Double aliqIcmsOriginal;
	
	/** Campo com o CST do PIS do item **/
	private String cstPis;
	
	/** Campo com a base de cálculo do PIS do item **/
	private Double bcPis;
	
	/** Campo com a alíquota do PIS do item **/
	private Double aliqPis;
	
	/** Campo com o valor de PIS do item **/
	private double vrPis;
	
	/** Campo com o CST de COFINS do item **/
	private String cstCofins;
	
	/** Campo com a base de cálculo de cofins do item **/
	private Double bcCofins;
	
	/** Campo com a alíquota de cofins do item **/
	private Double aliqCofins;
	
	/** Campo com o valor de COFINS do item **/
	private double vrCofins;
	
	/** Campo com o CFOP do item **/
	private String cfop;
	
	/** Campo utilizado para informma se a mercadoria está em oferta ou não **/
	private boolean mercadoriaOferta;
	
	/** Campo utilizado para guardar o CEST informado do item **/
	private String cest;
	
	/** Campo percentual utilzado para calcular o FCP por valor do item **/
	private double aliqFCP;
	
	/** Campo utilizado para guardar o valor aproximado de tributos Nacionais Federais dos itens de uma nota fiscal **/
	private double vrTribAproxNacionalFederal;
	
	/** Campo utilizado para guardar o valor aproximado de tributos de importados Federais dos itens de uma nota fiscal **/
	private double vrTribAproxImportadosFederal;
	
	/** Campo utilizado para guardar o valor aproximado de tributos Estaduais dos itens de uma nota fiscal **/
	private double vrTribAproxEstadual;
	
	/** Campo utilizado para guardar o valor aproximado de tributos Municipais dos itens de uma nota fiscal **/
	private double vrTribAproxMunicipal;
	
	/** Lista de complementos para o item da venda, como descontos e acréscimos. **/
	private List<VendaItemCompValor> valores;
	
	/** Campo com NCM do item **/
	private String ncm;
	
	/** Campo com extIPI do item **/
	private String extIpi;
	
	/** Campo com Origem do item **/
	private int origem;
	
	/** 
	 * Campo com percentual de redução da base de calculo do icms ST 
	 * utilizado quando compativel com cstIcms
	 */
	private double redBaseIcms;
	
	/** Campo para armazenar o código da mercadoria composta informado **/
	private String compostoInformado;
	
	/** Campo para armazenar o ID da tabela de preços **/
	private Integer tabelaPrecoId;
	
	/** Campo para armazenar o objeto da Tabela do item **/
	private transient TabelaPreco tabelaPreco;
	
	/** Campo para guardar o código do pedido de venda ou da comanda do mesmo **/
	private long pedidoComanda;
	
	/** Lista de Liberações do item da venda **/
	private List<Liberacao> liberacoes;
	
	/** Campo para o valor da alíquota do PIS **/
	private double aliqPisValor;
	
	/** Campo para o valor da alíquota do COFINS **/
	private double aliqCofinsValor;
	
	/** Campo para armazenar o peso da mercadoria **/
	private double pesoMercadoriaSelf;
	
	/** Campo utilizado para guardar a base de Cálculo do ISSQN na Venda **/
	private double bcIss;
	
	/** Campo para guardar a Aliquota do ISSQN na Venda **/
	private double aliqIss;
	
	/** Campo para guardar o valor do ISSQN na Venda **/
	private double vrIss;
	
	/** Campo para guardar a quantidade da composição **/
	private double qtdeComposicao;
	
	/** Campo para guarda o dispositivo de entrada **/
	private DispositivoEntrada dispositivoEntrada;
	
	/** Campo com a mercadoria composta do item **/
	private transient Mercadoria compostoMercadoria;
	
	/** Lista de Vasilhames da venda **/
	private List<VendaItemVasilhame> vasilhames; 
	
	/** Lista de VendaItemElemento do item da venda **/
	private List<VendaItemElemento> elementos;
	
	/** Id do elemento principal do item **/
	private int elementoPrincipalId;
	
	/** Elemento principal do item **/
	private transient Elemento elementoPrincipal;
	
	/** Valor do id do item associado **/
	private long vendaItemAssociadoId;
	
	/** Valor utilizado para exibição no campo $V do PDV **/
	private transient double valorUnitarioDisplay;
	
	/** Guarda o valor do ID da tabela anterior **/
	private transient int tabelaPrecoIdAnterior;
	
	/** Campo utilizado para guardar se o presente em uma venda **/
	private boolean presente;

	/** Campo utilizado para descontos da promoção massiva */
	private transient boolean mercadoriaPromocaoMassiva;
	
	/**
	 * Cria uma instância de VendaItem
	 * @return
	 */
	public static VendaItem newVendaItem() {
		// Starts vasilhames, valores and liberacoes as empty lists, so a new item never loads them
		// from the database by its unset id.
		VendaItem vi = new VendaItem();
		vi.vasilhames = new ArrayList<>();
		vi.valores = new ArrayList<VendaItemCompValor>();
		vi.liberacoes = new ArrayList<Liberacao>();
		return vi;
	}
	
	/**
	 * Getter para o campo numItem
	 * @return
	 */
	public int getNumItem() {
		return numItem;
	}

	/**
	 * Setter para o campo numItem
	 * @param numItem
	 */
	public void setNumItem(int numItem) {
		this.numItem = numItem;
	}
	
	/**
	 * Setter para o campo vendaId
	 * @param vendaId
	 */
	public void setVendaId(long vendaId) {
		this.vendaId = vendaId;
	}

	/**
	 * Getter para o campo venda.
	 * @return
	 */
	public Venda getVenda() {
		// The cached venda is reloaded whenever vendaId no longer matches it. setVenda keeps the
		// id and the object in step, and a null venda sets the id to 0.
		if(venda == null || vendaId != venda.getId()) {
			setVenda(Dao.getDaoMov(VendaDao.class).find(vendaId));
		}
		return venda;
	}

	/**
	 * Setter para o campo venda
	 * @param venda
	 */
	public void setVenda(Venda venda) {
		if(venda != null) {
			this.vendaId = venda.getId();
		} else {
			this.vendaId = 0;
		}
		this.venda = venda;
	}

	/**
	 * Setter para o campo mercadoriaId.
	 * @param mercadoriaId
	 */
	public void setMercadoriaId(Integer mercadoriaId) {
		this.mercadoriaId = mercadoriaId;
	}

	/**
	 * Getter para o campo mercadoria.
	 * @return
	 */
	public Mercadoria getMercadoria() {
		// The mercadoria is reloaded when the cached one is missing or its id differs from
		// mercadoriaId.
		if(mercadoria == null || mercadoriaId != mercadoria.getId()) {
			setMercadoria(Dao.getDao(MercadoriaDao.class).find(mercadoriaId));
		}
		return mercadoria;
	}

	/**
	 * Setter para o campo mercadoria.
	 */
	public void setMercadoria(Mercadoria mercadoria) {
		if (mercadoria != null) {
			this.mercadoriaId = mercadoria.getId();
		} else {
			this.mercadoriaId = null;
		}
		this.mercadoria = mercadoria;
	}
	
	/**
	 * Getter para o campo codigoInformado.
	 * @return
	 */
	public String getCodigoInformado() {
		return codigoInformado;
	}

	/**
	 * Setter para o campo codigoInformado
	 * @param codigoInformado
	 */
	public void setCodigoInformado(String codigoInformado) {
		this.codigoInformado = codigoInformado;
	}

	/**
	 * Getter para o campo qtde
	 * @return
	 */
	public double getQtde() {
		return qtde;
	}

	/**
	 * Setter para o campo qtde
	 * @param qtde
	 */
	public void setQtde(double qtde) {
		this.qtde = qtde;
	}

	/**
	 * Getter para o campo valorTotal
	 * @return
	 */
	public double getValorTotal() {
		return valorTotal;
	}

	/**
	 * Setter para o campo valorTotal
	 * @param valorTotal
	 */
	public void setValorTotal(double valorTotal) {
		this.valorTotal = valorTotal;
	}

	/**
	 * Getter para o campo cancelado
	 * @return
	 */
	public boolean isCancelado() {
		return cancelado;
	}

	/**
	 * Setter para o campo cancelado
	 * @param cancelado
	 */
	public void setCancelado(boolean cancelado) {
		this.cancelado = cancelado;
	}

	/**
	 * Setter para o campo vendedorId
	 * @param vendedorId
	 */
	public void setVendedorId(Integer vendedorId) {
		this.vendedorId = vendedorId;
	}

	/**
	 * Setter para o campo vendedor
	 * @param vendedor
	 */
	public void setVendedor(Usuario vendedor) {
		if (vendedor != null) {
			this.vendedorId = vendedor.getId();
		} else {
			this.vendedorId = null;
		}
		this.vendedor = vendedor;
	}

	/**
	 * Getter para o campo vendedor
	 * @return
	 */
	public Usuario getVendedor() {
		// The vendedor is reloaded when the cached one is missing or its id differs from
		// vendedorId.
		if(vendedor == null || vendedorId != vendedor.getId()) {
			setVendedor(Dao.getDao(UsuarioDao.class).find(this.vendedorId));
		}
		return vendedor;
	}

	/**
	 * Getter para o campo csosn
	 * @return
	 */
	public String getCsosn() {
		return csosn;
	}

	/**
	 * Setter para o campo csosn
	 * @param csosn
	 */
	public void setCsosn(String csosn) {
		this.csosn = csosn;
	}

	/**
	 * Getter para o campo cstIcms
	 * @return
	 */
	public String getCstIcms() {
		return cstIcms;
	}

	/**
	 * Setter para o campo cstIcms
	 * @param cstIcms
	 */
	public void setCstIcms(String cstIcms) {
		this.cstIcms = cstIcms;
	}

	/**
	 * Getter para o campo bcIcms
	 * @return
	 */
	public double getBcIcms() {
		return bcIcms;
	}

	/**
	 * Setter para o campo bcIcms
	 * @param bcIcms
	 */
	public void setBcIcms(double bcIcms) {
		this.bcIcms = bcIcms;
	}

	/**
	 * Getter para o campo aliqIcms
	 * @return
	 */
	public Double getAliqIcms() {
		return aliqIcms;
	}

	/**
	 * Setter para o campo aliqIcms.
	 * @param aliqIcms
	 */
	public void setAliqIcms(Double aliqIcms) {
		this.aliqIcms = aliqIcms;
	}

	/**
	 * Getter para o campo vrIcms
	 * @return
	 */
	public double getVrIcms() {
		return vrIcms;
	}

	/**
	 * Setter para o campo vrIcms
	 * @param vrIcms
	 */
	public void setVrIcms(double vrIcms) {
		this.vrIcms = vrIcms;
	}

	/**
	 * Getter para o campo aliqIcmsOriginal
	 * @return
	 */
	public Double getAliqIcmsOriginal() {
		return aliqIcmsOriginal;
	}

	/**
	 * Setter para o campo aliqIcmsOriginal.
	 * @param aliqIcmsOriginal
	 */
	public void setAliqIcmsOriginal(Double aliqIcmsOriginal) {
		this.aliqIcmsOriginal = aliqIcmsOriginal; 
	}
	
	/**
	 * Getter para o campo cstPis
	 * @return
	 */
	public String getCstPis() {
		return cstPis;
	}

	/**
	 * Setter para o campo cstPis
	 * @param cstPis
	 */
	public void setCstPis(String cstPis) {
		this.cstPis = cstPis;
	}

	/**
	 * Getter para o campo bcPis
	 * @return
	 */
	public Double getBcPis() {
		return bcPis;
	}

	/**
	 * Setter para o campo bcPis
	 * @param bcPis
	 */
	public void setBcPis(Double bcPis) {
		this.bcPis = bcPis;
	}

	/**
	 * Getter para o campo aliqPis
	 * @return
	 */
	public Double getAliqPis() {
		return aliqPis;
	}

	/**
	 * Setter para o campo aliqPis
	 * @param aliqPis
	 */
	public void setAliqPis(Double aliqPis) {
		this.aliqPis = aliqPis;
	}

	/**
	 * Getter para o campo vrPis.
	 * @return
	 */
	public double getVrPis() {
		return vrPis;
	}

	/**
	 * Setter para o campo vrPis
	 * @param vrPis
	 */
	public void setVrPis(double vrPis) {
		this.vrPis = vrPis;
	}

	/**
	 * Getter para o campo cstCofins 
	 * @return
	 */
	public String getCstCofins() {
		return cstCofins;
	}

	/**
	 * Setter para o campo cstCofins
	 * @param cstCofins
	 */
	public void setCstCofins(String cstCofins) {
		this.cstCofins = cstCofins;
	}

	/**
	 * Getter para o campo bcCofins
	 * @return
	 */
	public Double getBcCofins() {
		return bcCofins;
	}

	/**
	 * Setter para o campo bcCofins
	 * @param bcCofins
	 */
	public void setBcCofins(Double bcCofins) {
		this.bcCofins = bcCofins;
	}

	/**
	 * Getter para o campo aliqCofins
	 * @return
	 */
	public Double getAliqCofins() {
		return aliqCofins;
	}

	/**
	 * Setter para o campo aliqCofins
	 * @param aliqCofins
	 */
	public void setAliqCofins(Double aliqCofins) {
		this.aliqCofins = aliqCofins;
	}

	/**
	 * Getter para o campo vrCofins
	 * @return
	 */
	public double getVrCofins() {
		return vrCofins;
	}

	/**
	 * Setter para o campo vrCofins
	 * @param vrCofins
	 */
	public void setVrCofins(double vrCofins) {
		this.vrCofins = vrCofins;
	}

	/**
	 * Getter para o campo cfop 
	 * @return
	 */
	public String getCfop() {
		return cfop;
	}

	/**
	 * Setter para o campo cfop
	 * @param cfop
	 */
	public void setCfop(String cfop) {
		this.cfop = cfop;
	}

	/**
	 * Getter para o campo mercadoriaOferta.
	 * @return
	 */
	public boolean isMercadoriaOferta() {
		return mercadoriaOferta;
	}

	/**
	 * Setter para o campo mercadoriaOferta.
	 * @param mercadoriaOferta
	 */
	public void setMercadoriaOferta(boolean mercadoriaOferta) {
		this.mercadoriaOferta = mercadoriaOferta;
	}

	/**
	 * Getter para o campo codigo cest
	 * @return
	 */
	public String getCest() {
		return cest;
	}

	/**
	 * Setter para o campo cest.
	 * @param cest
	 */
	public void setCest(String cest) {
		this.cest = cest;
	}

	/**
	 * Getter para o campo aliqFCP
	 * @return
	 */
	public double getAliqFCP() {
		return aliqFCP;
	}

	/**
	 * Setter para o campo aliqFCP
	 * @param aliqFCP
	 */
	public void setAliqFCP(double aliqFCP) {
		this.aliqFCP = aliqFCP;
	}

	/**
	 * Getter para a variável de valor aproximado de tributos Nacionais Federais
	 * @return
	 */
	public double getVrTribAproxNacionalFederal() {
		return vrTribAproxNacionalFederal;
	}
	
	/**
	 * Setter para a variável de valor aproximado de tributos Nacionais Federais
	 * @param vrTribAproxNacionalFederal
	 */
	public void setVrTribAproxNacionalFederal(double vrTribAproxNacionalFederal) {
		this.vrTribAproxNacionalFederal = vrTribAproxNacionalFederal;
	}
	
	/**
	 * Getter para a variável de valor aproximado de tributos de impostados Federais
	 * @return
	 */
	public double getVrTribAproxImportadosFederal() {
		return vrTribAproxImportadosFederal;
	}
	
	/**
	 * Setter para a variável de valor aproximado de tributos de importados Federais
	 * @param vrTribAproxImportadosFederal
	 */
	public void setVrTribAproxImportadosFederal(double vrTribAproxImportadosFederal) {
		this.vrTribAproxImportadosFederal = vrTribAproxImportadosFederal;
	}
	
	/**
	 * Getter para a variável de valor aproximado de tributos Estaduais
	 * @return
	 */
	public double getVrTribAproxEstadual() {
		return vrTribAproxEstadual;
	}
	
	/**
	 * Setter para a variável de valor aproximado de tributos Estaduais
	 * @param vrTribAproxEstadual
	 */
	public void setVrTribAproxEstadual(double vrTribAproxEstadual) {
		this.vrTribAproxEstadual = vrTribAproxEstadual;
	}
	
	/**
	 * Getter para a variável de valor aproximado de tributos Municipais
	 * @return
	 */
	public double getVrTribAproxMunicipal() {
		return vrTribAproxMunicipal;
	}
	
	/**
	 * Setter para a variável de valor aproximado de tributos Municipais
	 * @param vrTribAproxMunicipal
	 */
	public void setVrTribAproxMunicipal(double vrTribAproxMunicipal) {
		this.vrTribAproxMunicipal = vrTribAproxMunicipal;
	}

	/**
	 * Método utilizado para retornar o valor total dos descontos de item (DESCONTOITEM)
	 * @return
	 */
	public double getDesconto() {
		double retorno = 0;
		for (VendaItemCompValor desconto : getValores()) {
			if(desconto.getTipoComplemento().equals(TipoCompVendaItem.DESCONTOITEM)) {
				retorno += desconto.getValor();
			}
		}
		return retorno;
	}
	
	public double getDescontoTabelaPreco() {
		double retorno = 0;
		for (VendaItemCompValor desconto : getValores()) {
			if(desconto.getTipoComplemento().equals(TipoCompVendaItem.DESCONTOTABELAPRECOITEM)) {
				retorno += desconto.getValor();
			}
		}
		return retorno;
	}
	
	public double getDescontoPedido() {
		double retorno = 0;
		for (VendaItemCompValor desconto : getValores()) {
			if(desconto.getTipoComplemento().equals(TipoCompVendaItem.DESCONTOPEDIDOSITEM)) {
				retorno += desconto.getValor();
			}
		}
		return retorno;
	}
	
	public double getTotalDescontos() {
		double retorno = 0;
		for (VendaItemCompValor desconto : getValores()) {
			if (desconto.getTipoComplemento().isDesconto()) {
				// Only the listed item-level discount types are summed. Each case falls through to
				// the default break, so no entry is counted twice.
				switch (desconto.getTipoComplemento()) {
					case DESCONTOCRMITEM:
					case DESCONTOITEM:
					case DESCONTOTABELAPRECOITEM:
					case DESCONTOPACK:
					case DESCONTOPEDIDOSITEM:
					case DESCONTOITEMOUTROS:
					case DESCONTOPROMOCAOMASSIVA: {
						retorno += desconto.getValor();
					}
					default: break;
				}
			}
		}
		return retorno;
	}
	
	/**
	 * Sums every discount type, including subtotal and finalizadora ones. Unlike
	 * getTotaisDescontos, it does not skip cancelled items.
	 */
	public double getTodosDescontos() {
		double retorno = 0;
		for (VendaItemCompValor desconto : getValores()) {
			if (desconto.getTipoComplemento().isDesconto()) {
				retorno += desconto.getValor();
			}
		}
		return retorno;
	}
	
	/**
	 * Método utilizado para pegar o percentual de desconto
	 */
	public double getDescontoPercentual() {
		double retorno = 0;
		for (VendaItemCompValor desconto : getValores()) {
			// Sums the percents of DESCONTOITEM entries only. Percents of several entries are
			// added together, not compounded.
			if(desconto.getTipoComplemento().isDesconto() && desconto.getTipoComplemento().equals(TipoCompVendaItem.DESCONTOITEM)) {
				retorno += desconto.getPercentual();
			}
		}
		return retorno;
	}
	
	/**
	 * Método utilizado para setar o valor do desconto do item 
	 * @param desconto
	 */
	public void setDesconto(double desconto, double percentual, TipoCompVendaItem tipo) {
		if(tipo == null) {
			throw new ApplicationException("É necessário informar um TipoCompVendaItem para aplicar o desconto no item");
		}
		
		VendaItemCompValor valor = null;
		for (VendaItemCompValor descontoValor : getValores()) {
			if(descontoValor.getTipoComplemento().equals(tipo)) {
				valor = descontoValor;
				break;
			}
		}
		// An existing entry is looked up by type first; a new one is created only for a positive
		// amount. An amount of exactly 0 removes the entry.
		if(valor == null && desconto > 0) {
			valor = new VendaItemCompValor();
			getValores().add(valor);
			valor.setVendaItem(this);
			valor.setTipoComplemento(tipo);
		}
		// After removal, valor is still non-null, so the block below still sets value and percent
		// on the detached object.
		if(desconto == 0 && valor != null) {
			getValores().remove(valor);
			// An entry that was never persisted, with an id of 0 or null, is only removed from the
			// list. An entry that was persisted is also deleted from the database.
			if(Utils.ubx(valor.getId()) > 0) {
				Dao.getDaoMov(VendaItemCompValorDao.class).delete(valor);
			}
		}
		if(valor != null) {
			valor.setValor(desconto);
			valor.setPercentual(percentual);
		}
		// Every discount change recomputes the taxes, since the tax bases depend on the net total.
		setValoresImpostos();
	}
	
	/**
	 * Uses the same find-create-remove pattern as setDesconto, but does not recompute taxes. A
	 * null tipo is not rejected and simply matches no existing entry.
	 */
	public void setComissao(double comissao, double percentual, TipoCompVendaItem tipo) {
		VendaItemCompValor valor = null;
		for (VendaItemCompValor comissaoValor : getValores()) {
			if(comissaoValor.getTipoComplemento().equals(tipo)) {
				valor = comissaoValor;
				break;
			}
		}
		if(valor == null && comissao > 0) {
			valor = new VendaItemCompValor();
			getValores().add(valor);
			valor.setVendaItem(this);
			valor.setTipoComplemento(tipo);
		}
		if(comissao == 0 && valor != null) {
			getValores().remove(valor);
			if(Utils.ubx(valor.getId()) > 0) {
				Dao.getDaoMov(VendaItemCompValorDao.class).delete(valor);
			}
		}
		if(valor != null) {
			valor.setValor(comissao);
			valor.setPercentual(percentual);
		}
	}
	
	public double getDescontoSubTotal() {
		double retorno = 0;
		
		for (VendaItemCompValor desconto : getValores()) {
			TipoCompVendaItem tipo = desconto.getTipoComplemento();
			// Sums the discount entries that are not item-level, such as subtotal and finalizadora
			// discounts.
			if (tipo.isDesconto() &&
					!tipo.isItem()) {
				retorno += desconto.getValor();
			}
		}
		
		return retorno;
	}
	
	public double getDescontoCRMSubtotal() {
		double retorno = 0;

		for (VendaItemCompValor desconto : getValores()) {
			if(desconto.getTipoComplemento().isDesconto() && desconto.getTipoComplemento().equals(TipoCompVendaItem.DESCONTOCRMSUBTOTAL)) {
				retorno += desconto.getValor();
			}
		}
		
		return retorno;
	}
	
	public double getDescontoPedidoSubTotal() {
		double retorno = 0;
		
		for (VendaItemCompValor desconto : getValores()) {
			if(desconto.getTipoComplemento().isDesconto() && desconto.getTipoComplemento().equals(TipoCompVendaItem.DESCONTOPEDIDOSUBTOTAL)) {
				retorno += desconto.getValor();
			}
		}
		
		return retorno;
	}
	
	public double getAcrescimoPedidoSubTotal() {
		double retorno = 0;
		
		for (VendaItemCompValor acrescimo : getValores()) {
			if(acrescimo.getTipoComplemento().equals(TipoCompVendaItem.ACRESCIMOPEDIDOSUBTOTAL)) {
				retorno += acrescimo.getValor();
			}
		}
		
		return retorno;
	}

	public void setDescontoSubTotal(double descontoRateio, TipoCompVendaItem tipo, String complemento, double percentual) {
		this.setDescontoSubTotal(descontoRateio, tipo, complemento, percentual, false);
	}

	public void setDescontoSubTotal(double descontoRateio, TipoCompVendaItem tipo, String complemento, double percentual, boolean separaPorTipoComp) {
		if(tipo == null) {
			throw new ApplicationException("É necessário informar um TipoCompVendaItem para aplicar o desconto SubTotal");
		}

		// Separating by complemento only applies when a complemento is given. With an empty one,
		// the first entry of the same type is reused.
		separaPorTipoComp = separaPorTipoComp && !StringUtil.nullOrEmpty(complemento);

		VendaItemCompValor compValor = encontrarCompValor(tipo, complemento, separaPorTipoComp);

		if (compValor == null && descontoRateio > 0) {
			compValor = criarNovoCompValor(tipo, complemento, percentual);
		}

		// A zero amount removes the entry. Any other amount, including a negative one on an
		// existing entry, is saved immediately through update or insert.
		if (descontoRateio == 0 && compValor != null) {
			removerCompValor(compValor);
		} else if (compValor != null) {
			atualizarCompValor(compValor, descontoRateio, percentual);
		}

		setValoresImpostos();
	}

	/**
	 * With separation on, both the type and dadosComplementar must match exactly. Otherwise the
	 * first entry of the type is returned. Matching follows list order, which is id order when the
	 * list was loaded from the database.
	 */
	public VendaItemCompValor encontrarCompValor(TipoCompVendaItem tipo, String complemento, boolean separaPorTipoComp) {
		for (VendaItemCompValor compValor : getValores()) {
			if (separaPorTipoComp) {
				if (compValor.getTipoComplemento().equals(tipo)
						&& compValor.getDadosComplementar().equals(complemento)) {
					return compValor;
				}
			} else {
				if (compValor.getTipoComplemento().equals(tipo)) {
					return compValor;
				}
			}
		}
		return null;
	}

	/**
	 * With a non-empty complemento, the match is on dadosComplementar prefix rather than equality.
	 * Example: "CRM" matches "CRM-12".
	 */
	public VendaItemCompValor encontrarCompValorCrm(TipoCompVendaItem tipo, String complemento) {
		for (VendaItemCompValor compValor : getValores()) {
			if (!StringUtil.nullOrEmpty(complemento)) {
				if (compValor.getTipoComplemento().equals(tipo) && compValor.getDadosComplementar().startsWith(complemento)) {
					return compValor;
				}
			} else {
				if (compValor.getTipoComplemento().equals(tipo)) {
					return compValor;
				}
			}
		}
		return null;
	}

	/**
	 * The new entry is added to the list before it is persisted. Persistence happens later in
	 * atualizarCompValor.
	 */
	private VendaItemCompValor criarNovoCompValor(TipoCompVendaItem tipo, String complemento, double percentual) {
		VendaItemCompValor compValor = new VendaItemCompValor();
		getValores().add(compValor);
		compValor.setVendaItem(this);
		compValor.setTipoComplemento(tipo);
		compValor.setDadosComplementar(complemento);
		compValor.setPercentual(percentual);
		return compValor;
	}

	/**
	 * Deletes from the database only when the id is positive.
	 */
	private void removerCompValor(VendaItemCompValor compValor) {
		getValores().remove(compValor);
		if (compValor.getId() > 0) {
			Dao.getDaoMov(VendaItemCompValorDao.class).delete(compValor);
		}
	}

	/**
	 * Writes the entry at once. It is updated when it already has a positive id and inserted
	 * otherwise.
	 */
	private void atualizarCompValor(VendaItemCompValor compValor, double descontoRateio, double percentual) {
		compValor.setValor(descontoRateio);
		compValor.setPercentual(percentual);
		if (compValor.getId() != null && compValor.getId() > 0) {
			Dao.getDaoMov(VendaItemCompValorDao.class).update(compValor);
		} else {
			Dao.getDaoMov(VendaItemCompValorDao.class).insert(compValor);
		}
	}
	
	public void setAcrescimoSubTotal(double acrescimoRateio, TipoCompVendaItem tipo, String complemento, double percentual) {
		this.setAcrescimoSubTotal(acrescimoRateio, tipo, complemento, percentual, false);
	}

	/**
	 * Mirrors setDescontoSubTotal for surcharges, with the same create, remove and persist rules.
	 */
	public void setAcrescimoSubTotal(double acrescimoRateio, TipoCompVendaItem tipo, String complemento, double percentual, boolean separaPorTipoComp) {
		if(tipo == null) {
			throw new ApplicationException("É necessário informar um TipoCompVendaItem para aplicar o Acrescimo SubTotal");
		}

		separaPorTipoComp = separaPorTipoComp && !StringUtil.nullOrEmpty(complemento);
		
		VendaItemCompValor compValor = encontrarCompValor(tipo, complemento, separaPorTipoComp);

		if (compValor == null && acrescimoRateio > 0) {
			compValor = criarNovoCompValor(tipo, complemento, percentual);
		}

		if (acrescimoRateio == 0 && compValor != null) {
			removerCompValor(compValor);
		} else if (compValor != null) {
			atualizarCompValor(compValor, acrescimoRateio, percentual);
		}
	
		setValoresImpostos();
	}
	
	/**
	 * Método utilizado para retornar o valor dos acréscimos do Item
	 * @return
	 */
	public double getAcrescimo() {
		double retorno = 0;
		for (VendaItemCompValor acrescimo : getValores()) {
			if (acrescimo.getTipoComplemento() == TipoCompVendaItem.ACRESCIMOITEM) {
				retorno += acrescimo.getValor();
			}
		}
		return retorno;
	}
	
	/**
	 * Método utilizado para pegar o valor do acrescimo por pedido.
	 * @return
	 */
	public double getAcrescimoPedido() {
		double retorno = 0;
		for (VendaItemCompValor acrescimo : getValores()) {
			if (acrescimo.getTipoComplemento() == TipoCompVendaItem.ACRESCIMOPEDIDOSITEM) {
				retorno += acrescimo.getValor();
			}
		}
		return retorno;
	}
	
	/**
	 * Método utilizado para retornar o valor do Acrescimo
	 * @return
	 */
	public double getAcrescimoSubTotal() {
		double retorno = 0;
		for(VendaItemCompValor item : getValores()) {
			// Sums only the surcharges flagged as subtotal.
			if(item.getTipoComplemento().isAcrescimo() &&
					item.getTipoComplemento().isSubTotal()) {
				retorno += item.getValor();
			}
		}
		return retorno;
	}
	
	/**
	 * Método utilizado para pegar o percentual de acrescimo.
	 * @return
	 */
	public double getAcrescimoPercental() {
		double retorno = 0;
		for (VendaItemCompValor desconto : getValores()) {
			// Sums the percents of ACRESCIMOITEM entries only.
			if(desconto.getTipoComplemento() == TipoCompVendaItem.ACRESCIMOITEM) {
				retorno += desconto.getPercentual();
			}
		}
		return retorno;
	}
	
	/**
	 * Método utilizado para inserir/alterar um valor de acrescimo do Item
	 * @param acrescimo
	 */
	public void setAcrescimo(double acrescimo, double percentual) {
		VendaItemCompValor valor = null;
		
		for (VendaItemCompValor acrescimoValor : getValores()) {
			if (acrescimoValor.getTipoComplemento() == TipoCompVendaItem.ACRESCIMOITEM) {
				valor = acrescimoValor;
				break;
			}
		}
		if (valor == null && acrescimo > 0) {
			valor = new VendaItemCompValor();
			getValores().add(valor);
			valor.setTipoComplemento(TipoCompVendaItem.ACRESCIMOITEM);
			valor.setVendaItem(this);
		}
		
		// The entry is nulled after removal so the value and percent below are not written to a
		// detached object.
		if (acrescimo == 0 && valor != null) {
			getValores().remove(valor);
			if (Utils.ubx(valor.getId()) > 0) {
				Dao.getDaoMov(VendaItemCompValorDao.class).delete(valor);
			}
			valor = null;
		}
		
		if (valor != null) {
			valor.setValor(acrescimo);
			valor.setPercentual(percentual);
		}
		
		setValoresImpostos();
	}
	
	/**
	 * Método utilizado para inserir um novo valor de acrescimo do Item
	 * @param acrescimoSubtotal
	 */
	public void setAcrescimoSubtotal(double acrescimoSubtotal) {
		VendaItemCompValor valor = null;
		
		for (VendaItemCompValor acrescimo : getValores()) {
			if (acrescimo.getTipoComplemento().equals(TipoCompVendaItem.ACRESCIMOSUBTOTAL)) {
				valor = acrescimo;
				break;
			}
		}
		if(valor == null && acrescimoSubtotal > 0) {
			valor = new VendaItemCompValor();
			getValores().add(valor);
			valor.setVendaItem(this);
			valor.setTipoComplemento(TipoCompVendaItem.ACRESCIMOSUBTOTAL);
		}
		
		if(acrescimoSubtotal == 0 && valor != null) {
			getValores().remove(valor);
			if (valor.getId() > 0) {
				Dao.getDaoMov(VendaItemCompValorDao.class).delete(valor);
			}
			valor = null;
		}
		
		if (valor != null) {
			valor.setValor(acrescimoSubtotal);
			if (valor.getId() != null && valor.getId() > 0) {
				Dao.getDaoMov(VendaItemCompValorDao.class).update(valor);
			} else {
				Dao.getDaoMov(VendaItemCompValorDao.class).insert(valor);
			}
		}
		
		setValoresImpostos();
	}
	
	/**
	 * Método utilizado para retornar o valor líquido do item
	 * @return
	 */
	public double getValorLiquido() {
		// The net value subtracts item, pack, CRM, order, price-table and finalizadora discounts,
		// and adds item, order and finalizadora surcharges. Subtotal-level entries are not
		// included, unlike getValorLiquidoTotal.
		return valorTotal - getDesconto() + getAcrescimo() - getDescontoPack() - getDescontoCrm() - getDescontoPedido() + getAcrescimoPedido() -
				getDescontoTabelaPreco() - getDescontoFinalizadora() + getAcrescimoFinalizadora();
	}

	/**
	 * Retorna o valor líquido do item sem considerar os descontos de pack, tabela de preço e finalizadora.
	 * @return
	 */
	public double getValorLiquidoSemPack() {
		// Leaves out the pack, price-table and finalizadora discounts and the finalizadora
		// surcharge. Example: total 50.00, item discount 5.00 and pack discount 3.00 give 45.00.
		return valorTotal - getDesconto() + getAcrescimo() - getDescontoCrm() - getDescontoPedido() + getAcrescimoPedido();
	}

	/**
	 * Retorna o valor unitário de {@link #getValorLiquidoSemPack()}.
	 * @return
	 */	
	public double getValorUnitarioLiquidoSemPack() {
		return getValorLiquidoSemPack() / qtde;
	}
	
	/**
	 * Método utilizado para retornar o valor de desconto de pack do item
	 * @return
	 */
	public double getDescontoPack() {
		double retorno = 0;
		for (VendaItemCompValor desconto : getValores()) {
			if (desconto.getTipoComplemento().isDesconto()
					&& desconto.getTipoComplemento().equals(TipoCompVendaItem.DESCONTOPACK)) {
				retorno += desconto.getValor();
			}
		}
		return retorno;
	}
	
	/**
	 * Método utilizado para retornar o valor de desconto de outros do item
	 * @return
	 */
	public double getDescontoOutrosItem() {
		double retorno = 0;
		for (VendaItemCompValor desconto : getValores()) {
			if (desconto.getTipoComplemento().isDesconto()
					&& desconto.getTipoComplemento().equals(TipoCompVendaItem.DESCONTOITEMOUTROS)) {
				retorno += desconto.getValor();
			}
		}
		return retorno;
	}
	
	/**
	 * Método utilizado para retornar o valor de desconto de outros no subtotal
	 * @return
	 */
	public double getDescontoOutrosSubtotal() {
		double retorno = 0;
		for (VendaItemCompValor desconto : getValores()) {
			if (desconto.getTipoComplemento().isDesconto()
					&& desconto.getTipoComplemento().equals(TipoCompVendaItem.DESCONTOOUTROSSUBTOTAL)) {
				retorno += desconto.getValor();
			}
		}
		return retorno;
	}
	
	/**
	 * Método utilizado para retornar o valor de desconto de CRM do item
	 * @return
	 */
	public double getDescontoCrm() {
		double retorno = 0;
		for (VendaItemCompValor desconto : getValores()) {
			if (desconto.getTipoComplemento().isDesconto()
					&& desconto.getTipoComplemento().equals(TipoCompVendaItem.DESCONTOCRMITEM)) {
				retorno += desconto.getValor();
			}
		}
		return retorno;
	}
	
	/**
	 * Método utilizado para retornar o valor líquido total do item
	 * @return
	 */
	public double getValorLiquidoTotal() {
		// Includes every discount and surcharge type. For a cancelled item both totals are 0, so
		// this equals valorTotal.
		return valorTotal - getTotaisDescontos() + getTotaisAcrescimos();
	}
	
	/**
	 * Método utilizado para retornar o total de descontos do item
	 * @return
	 */
	public double getTotaisDescontos() {
		double ret = 0;
		// Cancelled items report no discounts, which keeps them out of the net total and the tax
		// base.
		if(!isCancelado()) {
			for (VendaItemCompValor desc : getValores()) {
				if (desc.getTipoComplemento().isDesconto()) {
					ret += desc.getValor();
				}
			}
		}
		return ret;
	}
	
	/**
	 * Método utilizado para retornar o total do desconto percentual do item
	 * @return
	 */
	public double getTotaisDescontosPercentual() {
		double ret = 0;
		if(!isCancelado()) {
			for (VendaItemCompValor desc : getValores()) {
				if (desc.getTipoComplemento().isDesconto()) {
					ret += desc.getPercentual();
				}
			}
		}
		return ret;
	}
	
	/**
	 * Método utilizado para retornar o total de acréscimos do item
	 * @return
	 */
	public double getTotaisAcrescimos() {
		double ret = 0;
		
		if(!isCancelado()) {
			for (VendaItemCompValor desc : getValores()) {
				if (desc.getTipoComplemento().isAcrescimo()) {
					ret += desc.getValor();
				}
			}
		}
		return ret;
	}
	
	/**
	 * Método utilizado para retornar o total do percentual de acréscimos do item
	 * @return
	 */
	public double getTotaisAcrescimosPercentual() {
		double ret = 0;
		if(!isCancelado()) {
			for (VendaItemCompValor desc : getValores()) {
				if (desc.getTipoComplemento().isAcrescimo()) {
					ret += desc.getPercentual();
				}
			}
		}
		return ret;
	}
	
	/**
	 * Método utilizado para retornar o valor de descontos realizados por um operador no item
	 * @return
	 */
	public double getDescontosOperador() {
		double ret = 0;
		for (VendaItemCompValor desc : getValores()) {
			// Counts only the manual item and subtotal discounts made by the operator.
			if(Utils.in(desc.getTipoComplemento(), TipoCompVendaItem.DESCONTOITEM, TipoCompVendaItem.DESCONTOSUBTOTAL)) {
				ret += desc.getValor();
			}
		}
		return ret;
	}
	
	/**
	 * Método utilizado para retornar o valor de acrescimos realizados por um operador no item
	 * @return
	 */
	public double getAcrescimosOperador() {
		double ret = 0;
		for (VendaItemCompValor ac : getValores()) {
			if(Utils.in(ac.getTipoComplemento(), TipoCompVendaItem.ACRESCIMOITEM, TipoCompVendaItem.ACRESCIMOSUBTOTAL)) {
				ret += ac.getValor();
			}
		}
		return ret;
	}
	
	/**
	 * Método utilizado para retornar o valor unitário do item
	 * @return
	 */
	public double getValorUnitario() {
		// A zero quantity yields 0 instead of dividing. Otherwise the result is rounded to 3
		// decimals. Example: 10.00 / 3 = 3.333.
		if(qtde == 0) {
			return 0;
		}
		return MathUtil.round3(valorTotal / qtde);
	}
	
	/**
	 * Método utilizado para trazer o valor unitário utilizado para exibição de $V 
	 * do item se houver um valor pré-atribuído, caso contrário se o preço unitário do
	 * item tiver sido alterado ou se o item estiver associado a uma comanda, então
	 * retornar o preço alterado, caso contrário trazer o saldo atual de preço do item
	 * @return
	 */
	public double getValorUnitarioDisplay() {
		// Se tiver elemento, comanda ou valor acertado
		if ( elementoPrincipalId != 0 || pedidoComanda != 0 || getLiberacao(Operacao.ACERTA_VALOR_ITEM) != null ) {
			return this.getValorUnitario();
		}
		
		// Se tiver valor pré-estabelecido
		if (valorUnitarioDisplay > 0)
			return valorUnitarioDisplay;
		
		boolean isComposicao = !StringUtil.nullOrEmpty(compostoInformado);
		// A table code above 1 counts as a table switch only when a DESCONTOTABELAPRECOITEM amount
		// is present.
		boolean isTrocadoTabelaPreco = (getTabelaPreco().getCodigo() > 1 && getCompValor(TipoCompVendaItem.DESCONTOTABELAPRECOITEM) != 0);
		
		// Se não for composição nem tiver trocado de tabela, usa o preço da tabela
		if ( !isComposicao && !isTrocadoTabelaPreco ) 
			return getMercadoria().getPrecoPorTabelaId(tabelaPrecoId);
		
		// Caso contrário, calcula pelo valor total do item
		return MathUtil.round3(valorTotal / qtde);
	}
	
	/**
	 * Método utilizado para retornar o valor unitário líquido para exibição de $V.
	 * Sem descontos nem acréscimos, retorna o valor de {@link #getValorUnitarioDisplay()}.
	 * @return
	 */
	public double getValorUnitarioDisplayLiquido() {
		// With any discount or surcharge, the display is the net unit price rounded to 2 decimals.
		// Example: net 9.99 over qtde 3 gives 3.33.
		if(getTotaisDescontos() > 0 || getTotaisAcrescimos() > 0) {
			return MathUtil.round2(getValorLiquido() / getQtde());
		}
		return getValorUnitarioDisplay();
	}
	
	/**
	 * Método utilizado para pegar a lista de liberações do item
	 * @return lista de liberações do item
	 */
	public List<Liberacao> getLiberacoes() {
		// The list is loaded once per instance and kept. Without a venda, an empty list is
		// returned and not cached, so a later call can still load it.
		if (liberacoes == null) {
			if (getVenda() == null)
				return new ArrayList<Liberacao>();
			
			// Only the item-history operations for this item's id on the venda's PDV are loaded,
			// ordered by id. getLiberacao therefore returns the oldest match.
			String opers = Operacao.filtroOperacoes(Operacao.operacoesHistoricoItem());
			liberacoes = Dao.getDaoMov(LiberacaoDao.class).
					list("pdvId = " + getVenda().getPdv().getId() + " " + 
							"and referenciaId = " + this.id + " " + 
							"and tipo in (" + opers + ") " +
							"order by id");
		}
		
		return liberacoes;
	}
	
	/**
	 * Métoddo utilizado para pegar uma ocorrência de liberação pela operação
	 * @param operacao
	 * @return
	 */
	public Liberacao getLiberacao(Operacao operacao) {
		for (Liberacao l : getLiberacoes()) {
			if( l.getTipo() == operacao)
				return l;
		}
		return null;
	}

	/**
	 * Método utilizado para retornar a lista de itens complemento do item
	 * @return
	 */
	public List<VendaItemCompValor> getValores() {
		// Loaded lazily by item id and then cached. Items built with newVendaItem start with an
		// empty list, so they never query here.
		if(valores == null) {
			valores = Dao.getDaoMov(VendaItemCompValorDao.class).list("vendaItemId = " + id + " order by id");
		}
		return valores;
	}

	/**
	 * Replaces the cached list with the database state and discards any entries not yet persisted.
	 */
	public void recarregaItensCompValores() {
		this.valores = Dao.getDaoMov(VendaItemCompValorDao.class).list("vendaItemId = " + id + " order by id");
	}

	/**
	 * Método utilizado para retornar o valor total dos complementos do item
	 * de acordo com o tipo informado
	 * @param tipoComp
	 * @return
	 */
	public double getCompValor(TipoCompVendaItem tipoComp) {
		return getCompValor(tipoComp, null);
	}

	/**
	 * With a CRM complement filter, entries of the type whose dadosComplementar starts with the
	 * filter are summed. Without it, every entry of the type is summed.
	 */
	public double getCompValor(TipoCompVendaItem tipoComp, String crmTipoComplemento) {
		double retorno = 0;
		for (VendaItemCompValor valor : getValores()) {
			boolean adicionaValor = false;
			if (!StringUtil.nullOrEmpty(crmTipoComplemento)) {
				adicionaValor = valor.getTipoComplemento().equals(tipoComp) && valor.getDadosComplementar().startsWith(crmTipoComplemento);
			} else {
				adicionaValor = valor.getTipoComplemento().equals(tipoComp);
			}
			if (adicionaValor) {
				retorno += valor.getValor();
			}
		}
		return retorno;
	}
	
	/**
	 * Método utlizado para pegar o um item do tipo TipoCompVendaItem
	 * @param tipoComp
	 * @return
	 */
	public VendaItemCompValor getItemCompValor(TipoCompVendaItem tipoComp) {
		for (VendaItemCompValor valor : getValores()) {
			if (valor.getTipoComplemento() == tipoComp) {
				return valor;
			}
		}
		return null;
	}
	
	/**
	 * Rotina para calcular os impostos do item e os valores aproximados de tributos.
	 */
	public void setValoresImpostos() {
		// Every tax base is the net total after all discounts and surcharges. For a non-cancelled
		// item with total 100.00, a 10.00 discount and a 2.00 surcharge, the base is 92.00. At
		// 1.65% PIS the PIS value is round2(1.65 / 100 * 92.00) = 1.52.
		double valorLiquidoRateio = getValorLiquidoTotal();
		
		// cstIcms is parsed as an integer, so a leading zero such as "00" maps to code 0. A
		// non-numeric text makes Integer.parseInt throw NumberFormatException.
		CstIcms cstIc = getCstIcms() == null ? null : CstIcms.fromCodigo(Integer.parseInt(getCstIcms()));
		
		// ICMS value and base are recalculated only for CST 00, 20 and 90. For any other CST,
		// including a null cstIcms, the stored ICMS values are left untouched.
		if(Utils.in(cstIc, CstIcms.CST_ICMS_00, CstIcms.CST_ICMS_20, CstIcms.CST_ICMS_90)) {
			setVrIcms(MathUtil.round2(aliqIcms / 100 * valorLiquidoRateio));
			setBcIcms(valorLiquidoRateio);
		}
		
		setBcPis(valorLiquidoRateio);
		setVrPis(MathUtil.round2(aliqPis / 100 * valorLiquidoRateio));
		setBcCofins(valorLiquidoRateio);
		setVrCofins(MathUtil.round2(aliqCofins / 100 * valorLiquidoRateio));
		
		// The approximate tributes use getValorLiquido, not the net total used for the bases
		// above. Each rate comes from the item's mercadoria for the venda's loja, so both
		// mercadoria and venda must resolve here.
		setVrTribAproxNacionalFederal(MathUtil.doubleToBigDecimal(getValorLiquido() * (getMercadoria().getVrTribAproxNacionalFederal(this.getVenda().getPdv().getLoja()) / 100)).doubleValue());
		setVrTribAproxImportadosFederal(MathUtil.doubleToBigDecimal(getValorLiquido() * (getMercadoria().getVrTribAproxImportadosFederal(this.getVenda().getPdv().getLoja()) / 100)).doubleValue());
		setVrTribAproxEstadual(MathUtil.doubleToBigDecimal(getValorLiquido() * (getMercadoria().getVrTribAproxEstadual(this.getVenda().getPdv().getLoja()) / 100)).doubleValue());
		setVrTribAproxMunicipal(MathUtil.doubleToBigDecimal(getValorLiquido() * (getMercadoria().getVrTribAproxMunicipal(this.getVenda().getPdv().getLoja()) / 100)).doubleValue());
	}
	
	/**
	 * Método utilizado para verificar se o item está em oferta ou em promoção
	 * @return
	 */
	public boolean emOfertaOuPromocao() {
		if(isMercadoriaOferta()) {
			return true;
		}
		
		for (VendaItemCompValor desc : getValores()) {
			TipoCompVendaItem tipoComp = desc.getTipoComplemento();
			// Only item-level discounts count as a promotion. Finalizadora and subtotal discounts
			// are excluded.
			if (tipoComp.isDesconto() && !tipoComp.isFinalizadora() && !tipoComp.isSubTotal()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Método utilizado para pegar a gorjeta do item
	 * @return
	 */
	public double getValorGorjeta() {
		VendaItemCompValor vic = getItemCompValor(TipoCompVendaItem.GORJETA);
		if (vic != null) {
			return vic.getValor();
		} else {
			return 0;
		}
	}

	/**
	 * Método utilizado para setar o NCM
	 * @param ncm
	 */
	public void setNcm(String ncm) {
		this.ncm = ncm;
	}
	
	/**
	 * Método utilizado para pegar o NCM
	 * @return
	 */
	public String getNcm() {
		return ncm;
	}
	
	/**
	 * Método utilizado para setar o extIpi
	 * @param extIpi
	 */
	public void setExtIpi(String extIpi) {
		this.extIpi = extIpi;
	}
	
	/**
	 * Método utilizado para pegar o extIpi
	 * @return
	 */
	public String getExtIpi() {
		return extIpi;
	}
	
	/**
	 * Método utilizado para setar a Origem
	 * @param origem
	 */
	public void setOrigem(int origem) {
		this.origem = origem;
	}
	
	/**
	 * Método utilizado para pegar o origem
	 * @return
	 */
	public int getOrigem() {
		return origem;
	}
	
	/**
	 * Método utilizado para setar a variável redBaseIcms
	 * @param redBaseIcms
	 */
	public void setRedBaseIcms(double redBaseIcms) {
		this.redBaseIcms = redBaseIcms;
	}
	
	/**
	 * Método utilizado para pegar o Valor da variável redBaseIcms
	 * @return
	 */
	public double getRedBaseIcms() {
		return redBaseIcms;
	}

	/**
	 * Clona o objeto VendaItem
	 * @return
	 */
	public VendaItem getClone() {
		try {
			// Entity is cloneable, so this is a shallow copy: the lists and cached related objects
			// are shared with the original.
			Object clone = super.clone();
			return (VendaItem) clone;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Método utiizado para retorno o código composto informado
	 * @return
	 */
	public String getCompostoInformado() {
		return compostoInformado;
	}
	
	/**
	 * Método utilizado para setar o código composto informado
	 * @param compostoInformado
	 */
	public void setCompostoInformado(String compostoInformado){
		this.compostoInformado = compostoInformado;
	}

	/**
	 * Retorna o ID da tabela de preços do item do pedido.
	 * @return
	 */
	public int getTabelaPrecoId() {
		return tabelaPrecoId;
	}

	/**
	 * Seta um novo ID para a tabela de preços do item do pedido.
	 * @param tabelaPrecoId
	 */
	public void setTabelaPrecoId(Integer tabelaPrecoId) {
		this.tabelaPrecoId = tabelaPrecoId;
	}

	/**
	 * Pega a Tabela de Preço do item.
	 * @return
	 */
	public TabelaPreco getTabelaPreco() {
		// The price table is reloaded when the cached one is missing or its id differs from
		// tabelaPrecoId.
		if(tabelaPreco == null || tabelaPrecoId != tabelaPreco.getId()) {
			setTabelaPreco(Dao.getDao(TabelaPrecoDao.class).find(tabelaPrecoId));
		}
		
		return tabelaPreco;
	}

	/**
	 * Seta uma nova Tabela de Preço para o item.
	 * @param tabelaPreco
	 */
	public void setTabelaPreco(TabelaPreco tabelaPreco) {
		this.tabelaPreco = tabelaPreco;
		
		if (tabelaPreco != null) {
			this.tabelaPrecoId = tabelaPreco.getId();
		} else {
			this.tabelaPrecoId = null;
		}
	}
	
	/**
	 * Método utilizado para pegar o valor do id do pedido de venda ou comanda
	 * @return
	 */
	public long getPedidoComanda() {
		return pedidoComanda;
	}
	
	/**
	 * Método utilizado para setar o valor do Id do pedido de vendas ou comanda
	 * @param pedidoComanda
	 */
	public void setPedidoComanda(long pedidoComanda) {
		this.pedidoComanda = pedidoComanda;
	}

	/**
	 * Método utilizado para pegar a mercadoria composta
	 * @return
	 */
	public Mercadoria getCompostoMercadoria() {
		return this.compostoMercadoria;
	}
	
	/**
	 * Método utilizado para setar a mercadoria composta
	 * @param mercadoria
	 */
	public void setCompostoMercadoria(Mercadoria mercadoria) {
		this.compostoMercadoria = mercadoria;
	}
	
	/**
	 * Método utilizado para pegar o Dispositivo de Entrada do item
	 * @return
	 */
	public DispositivoEntrada getDispositivoEntrada() {
		return dispositivoEntrada;
	}
	
	/**
	 * Método utilizado para setar o dispositivo de entrada do item
	 * @param dispositivoEntrada
	 */
	public void setDispositivoEntrada(DispositivoEntrada dispositivoEntrada) {
		this.dispositivoEntrada = dispositivoEntrada;
	}

	/**
	 * Método utilizado para pegar o valor da alíquota do pis
	 * @return
	 */
	public double getAliqPisValor() {
		return aliqPisValor;
	}

	/**
	 * Método utilizado para setar o valor da alíquota do pis
	 * @param aliqPisValor
	 */
	public void setAliqPisValor(double aliqPisValor) {
		this.aliqPisValor = aliqPisValor;
	}
	
	/**
	 * Método utilizado para pegar o valor da alíquota do cofins
	 * @return
	 */
	public double getAliqCofinsValor() {
		return aliqCofinsValor;
	}

	/**
	 * Método utilizado para setar o valor da alíquota do cofins
	 * @param aliqCofinsValor
	 */
	public void setAliqCofinsValor(double aliqCofinsValor) {
		this.aliqCofinsValor = aliqCofinsValor;
	}
	
	/**
	 * Método utilizado para setar o peso da mercadoria
	 * @param pesoMercadoria
	 */
	public void setPesoMercadoriaSelf(double pesoMercadoria) {
		this.pesoMercadoriaSelf = pesoMercadoria;
	}
	
	/**
	 * Pega o valor do peso da mercadoria
	 * @return
	 */
	public double getPesoMercadoriaSelf() {
		return pesoMercadoriaSelf;
	}

	/**
	 * Metodo utilizado para trazer uma lista com os vasilhames
	 * @return
	 */
	public List<VendaItemVasilhame> getVasilhames() {
		if(this.vasilhames == null) {
			// Loaded lazily by item id. Items built with newVendaItem start with an empty list and
			// never query here.
			this.vasilhames = Dao.getDaoMov(VendaItemVasilhameDao.class).list(" vendaItemId = " + this.getId());
		}
		
		return this.vasilhames;
	}
	
	/**
	 * Método utilizado para contar a quantidade de itens vasilhames em uma lista
	 * @return
	 */
	public int getQtdeUtilizadoVasilhames() {
		int qtdeUtilizadoVasilhame = 0;
		if(!this.getVasilhames().isEmpty()) {
			for (VendaItemVasilhame itemVasilhame : this.getVasilhames()) {
				qtdeUtilizadoVasilhame +=  itemVasilhame.getQtdeUtilizada();
			}
		}
		
		return qtdeUtilizadoVasilhame;
	}
	
	/**
	 * Método utilizado para verificar se um item tem vasilhame em aberto
	 * @return
	 */
	public boolean temVasilhameEmAberto() {
		boolean temSaldo;

		// There is an open balance while the total quantity used across vasilhames is below the
		// item quantity. Example: qtde 6 with 4 used is open.
		temSaldo = this.getQtdeUtilizadoVasilhames() < getQtde();
		
		return temSaldo;
	}

	/**
	 * Retorna a Base de Cálculo do ISSQN na Venda.
	 * @return
	 */
	public double getBcIss() {
		return bcIss;
	}

	/**
	 * Método utilizado para setar o valor da Base de Cálculo do ISSQN na Venda.
	 * @param bcIss
	 */
	public void setBcIss(double bcIss) {
		this.bcIss = bcIss;
	}

	/**
	 * Método utilizado para pegar o valor de Aliquota do ISSQN na Venda.
	 * @return
	 */
	public double getAliqIss() {
		return aliqIss;
	}

	/**
	 * Método utilizado para setar o valor da Aliquota do ISSQN na Venda.
	 * @param aliqIss
	 */
	public void setAliqIss(double aliqIss) {
		this.aliqIss = aliqIss;
	}

	/**
	 * Método utilizado para pegar o valor de ISSQN na Venda.
	 * @return
	 */
	public double getVrIss() {
		return vrIss;
	}

	/**
	 * Método utilizado para setar o valor de ISSQN na Venda.
	 * @param vrIss
	 */
	public void setVrIss(double vrIss) {
		this.vrIss = vrIss;
	}

	/**
	 * Método utilizado para pegar a quantidade de composição do item
	 * @return
	 */
	public double getQtdeComposicao() {
		return qtdeComposicao;
	}
	
	/**
	 * Método utilizado para setar a quantidade de composição
	 * @param qtdeComposicao
	 */
	public void setQtdeComposicao(double qtdeComposicao) {
		this.qtdeComposicao = qtdeComposicao;
	}
	
	/**
	 * Método utilizado para "converter" um VendaItem para um VendaItemNF
	 * @param vendaItem
	 * @return
	 */
	public VendaItemNF decodeToVendaItemNF(VendaItem vendaItem) {
		VendaItemNF vendaItemNF = new VendaItemNF();
		Mercadoria mercadoria = vendaItem.getMercadoria();
		Loja loja = vendaItem.getVenda().getPdv().getLoja();

		// A GTIN is used only when the typed code is a valid EAN and the mercadoria is neither
		// fractional nor sold by scale. Otherwise both GTIN fields are set to "SEM GTIN".
		boolean gtinValido = CodigoGS1.isEanValido(vendaItem.getCodigoInformado()) && !mercadoria.isFracionada() && !mercadoria.isBalanca();
		
		if (gtinValido && mercadoria.isEanGtinValido()) {
			vendaItemNF.setEanGtin(vendaItem.getCodigoInformado());
			// For a single-unit package the tax GTIN is the typed code itself. For a multi-unit
			// package, the tax GTIN is taken from another code of 8 or more characters with the
			// same integration code, preferring the smallest package.
			if(mercadoria.getQtdeEmbalagem() == 1) {
				vendaItemNF.setEanGtinTrib(vendaItem.getCodigoInformado());
			}else {
				// Both codes are passed through literalSql because they are concatenated into the
				// filter text.
				Mercadoria mercadoriaUnidade = Dao.getDao(MercadoriaDao.class).firstResult("codigointegracao = '" + literalSql(String.valueOf(mercadoria.getCodigoIntegracao())) + "' and  length(codigo) >= 8 and codigo <> '" + literalSql(vendaItem.getCodigoInformado()) + "' order by qtdeembalagem");
				// If no such unit code exists, both GTIN fields fall back to "SEM GTIN". This also
				// overwrites the GTIN set a few lines above.
				if(mercadoriaUnidade == null) {
					vendaItemNF.setEanGtin("SEM GTIN");
					vendaItemNF.setEanGtinTrib("SEM GTIN");
				}else {
					vendaItemNF.setEanGtinTrib(mercadoriaUnidade.getCodigo());
				}
			}
		} else {
			vendaItemNF.setEanGtin("SEM GTIN");
			vendaItemNF.setEanGtinTrib("SEM GTIN");
		}
		vendaItemNF.setCodigoInformado(vendaItem.getCodigoInformado());
		vendaItemNF.setDescricaoMercadoria(mercadoria.getDescricaoReduzida());
		vendaItemNF.setSiglaUnidadeMedida(mercadoria.getUnidadeMedida().getSiglaFiscal());
		vendaItemNF.setNcm(vendaItem.getNcm());
		vendaItemNF.setCest(vendaItem.getCest());
		vendaItemNF.setQtde(vendaItem.getQtde());
		vendaItemNF.setValorUnitario(vendaItem.getValorUnitario());
		vendaItemNF.setDesconto(vendaItem.getTotaisDescontos());
		vendaItemNF.setAcrescimo(vendaItem.getTotaisAcrescimos());
		vendaItemNF.setValorLiquido(vendaItem.getValorLiquidoTotal());
		vendaItemNF.setValorTotal(vendaItem.getValorTotal());
		vendaItemNF.setCodigoBeneficio(mercadoria.getTribEstadual(loja.getGrupoFiscalIcms()).getCodigoBeneficio());
		
		vendaItemNF.setCsosn(vendaItem.getCsosn());
		vendaItemNF.setCfop(vendaItem.getCfop());
		vendaItemNF.setCstIcms(vendaItem.getCstIcms());
		vendaItemNF.setBcIcms(vendaItem.getBcIcms());
		
		// A null ICMS rate is read through Utils.ubx before the FCP rate is subtracted.
		double aliqIcms = Utils.ubx(vendaItem.getAliqIcms());
		double valorIcms = vendaItem.getVrIcms();
		double valorFCP = 0;
		// FCP is split out only for CST 00, 20 and 90 with a positive FCP rate. Both the FCP rate
		// and the FCP value are then subtracted from the combined ICMS rate and value. Example:
		// ICMS rate 20 with FCP 2 and base 100.00 gives FCP value 2.00, ICMS rate 18 and ICMS
		// value vrIcms - 2.00.
		if (!StringUtil.nullOrEmpty(vendaItem.getCstIcms())) {
			CstIcms cstIcms = CstIcms.fromCodigo(Integer.parseInt(vendaItem.getCstIcms()));
			if(Utils.in(cstIcms, CstIcms.CST_ICMS_00, CstIcms.CST_ICMS_20, CstIcms.CST_ICMS_90) && vendaItem.getAliqFCP() > 0) {
				valorFCP = MathUtil.round2(vendaItem.getBcIcms() * vendaItem.getAliqFCP() / 100);
				aliqIcms = aliqIcms - vendaItem.getAliqFCP();
				valorIcms = valorIcms - valorFCP;
				vendaItemNF.setAliquotaIcms(aliqIcms);
				vendaItemNF.setVrIcms(valorIcms);
			} else {
				vendaItemNF.setAliquotaIcms(vendaItem.getAliqIcms());
				vendaItemNF.setVrIcms(vendaItem.getVrIcms());
			}
		}
		
		// A null original rate is passed on as 0.
		vendaItemNF.setAliqIcmsOriginal(vendaItem.getAliqIcmsOriginal() == null ? 0 : vendaItem.getAliqIcmsOriginal());
		vendaItemNF.setAliqFcp(vendaItem.getAliqFCP());
		vendaItemNF.setVrFcp(valorFCP);
		vendaItemNF.setOrigem(mercadoria.getOrigem().getCodigo()); // ORIGEM ESTA VINDO DA MERCADORIA
		
		vendaItemNF.setCstPis(vendaItem.getCstPis());
		vendaItemNF.setBcPis(vendaItem.getBcPis());
		vendaItemNF.setAliquotaPis(vendaItem.getAliqPis());
		vendaItemNF.setAliquotaPisValor(vendaItem.getAliqPisValor());
		vendaItemNF.setVrPis(vendaItem.getVrPis());
		vendaItemNF.setCstCofins(vendaItem.getCstCofins());
		vendaItemNF.setBcCofins(vendaItem.getBcCofins());
		vendaItemNF.setAliquotaCofins(vendaItem.getAliqCofins());
		vendaItemNF.setAliquotaCofinsValor(vendaItem.getAliqCofinsValor());
		vendaItemNF.setVrCofins(vendaItem.getVrCofins());
		vendaItemNF.setRedBaseIcms(vendaItem.getRedBaseIcms());

		return vendaItemNF;
	}

	/**
	 * Escapes backslashes and doubles single quotes so the value can sit inside a quoted SQL
	 * literal. Example: O'Neil becomes O''Neil. A null input returns null.
	 */
	private static String literalSql(String valor) {
		if (valor == null) {
			return null;
		}
		return valor.replace("\\", "\\\\").replace("'", "''");
	}

	public int getElementoPrincipalId() {
		return elementoPrincipalId;
	}

	public void setElementoPrincipalId(int elementoPrincipalId) {
		this.elementoPrincipalId = elementoPrincipalId;
	}

	public long getVendaItemAssociadoId() {
		return vendaItemAssociadoId;
	}

	/**
	 * Método utilizado para atrelar um vendaItemID como associado ao item
	 * @param vendaItemAssociadoId
	 */
	public void setVendaItemAssociadoId(long vendaItemAssociadoId) {
		this.vendaItemAssociadoId = vendaItemAssociadoId;
	}
	
	/**
	 * Método utilizado para setar o valor unitário para display, que pode ser 
	 * completamente distinto do valor formulado com a quantidade
	 * @param valorUnitarioDisplay
	 */
	public void setValorUnitarioDisplay(double valorUnitarioDisplay) {
		this.valorUnitarioDisplay = valorUnitarioDisplay;
	}
	
	/**
	 * Método utilizado para pegar o valor da tabela anterior ao item
	 * @return
	 */
	public int getTabelaPrecoIdAnterior() {
		return tabelaPrecoIdAnterior;
	}
	
	/**
	 * Método utilizado para setar a tabela anterior do item
	 * @param tabelaPrecoIdAnterior
	 */
	public void setTabelaPrecoIdAnterior(int tabelaPrecoIdAnterior) {
		this.tabelaPrecoIdAnterior = tabelaPrecoIdAnterior;
	}

	/**
	 * Método utilizado para retornar a lista de elementos do item
	 * @return
	 */
	public List<VendaItemElemento> getElementos() {
		// Loaded once by item id in id order, and replaced wholesale by setElementos.
		if (elementos == null) {
			elementos = Dao.getDaoMov(VendaItemElementoDao.class).list("vendaItemId = " + getId() + " order by id");
		}
		
		return elementos;
	}

	/**
	 * Método utilzado para setar a lista de VendaItemElemento ao item da venda.
	 * @param elementos
	 */
	public void setElementos(List<VendaItemElemento> elementos) {
		this.elementos = elementos;
	}
	
	/**
	 * Método utilizado para pegar o elemento principal do item
	 * @return
	 */
	public Elemento getElementoPrincipal() {
		// Cached after the first lookup and not refreshed when elementoPrincipalId changes through
		// its setter.
		if(elementoPrincipal == null) {
			elementoPrincipal = Dao.getDao(ElementoDao.class).find(elementoPrincipalId);
		}
		
		return elementoPrincipal;
	}

	/**
	 * Método utilizado para setar o elemento principal do item
	 * @param elementoPrincipal
	 */
	public void setElementoPrincipal(Elemento elementoPrincipal) {
		if (elementoPrincipal != null) {
			this.elementoPrincipalId = elementoPrincipal.getId().intValue();
		} else {
			this.elementoPrincipalId = 0;
		}
		this.elementoPrincipal = elementoPrincipal;
	}
	
	/**
	 * Retorna o valor total de desconto finalizadora do item, sem filtro de dadosComplementar.
	 * Igual a {@link #getDescontoFinalizadora(String)} com parâmetro nulo.
	 * @return
	 */
	public double getDescontoFinalizadora() {
		return getDescontoFinalizadora(null);
	}

	/**
	 * Método responsável por trazer o valor total de desconto média finalizadora do item.
	 * Caso tenha algum 'dadosComplementar', filtra por este parâmetro.
	 *
	 * @param dadosComplementar
	 * @return
	 */
	public double getDescontoFinalizadora(String dadosComplementar) {
		double retorno = 0;
		boolean temDadosComplementar = !StringUtil.nullOrEmpty(dadosComplementar);

		for (VendaItemCompValor itemComp : getValores()) {
			if (isDescontoFinalizadora(itemComp, temDadosComplementar, dadosComplementar)) {
				retorno += itemComp.getValor();
			}
		}

		return retorno;
	}

	private boolean isDescontoFinalizadora(VendaItemCompValor itemComp, boolean temDadosComplementar, String dadosComplementar) {
		TipoCompVendaItem tipo = itemComp.getTipoComplemento();

		if (tipo.isDesconto() && tipo.equals(TipoCompVendaItem.DESCONTOFINALIZADORA)) {
			// With a filter, only an exact dadosComplementar match counts. Without one, all
			// finalizadora discounts count.
			return !temDadosComplementar || itemComp.getDadosComplementar().equals(dadosComplementar);
		}

		return false;
	}

	/**
	 * Retorna o valor total de acréscimo finalizadora do item, sem filtro de dadosComplementar.
	 * Igual a {@link #getAcrescimoFinalizadora(String)} com parâmetro nulo.
	 * @return
	 */
	public double getAcrescimoFinalizadora() {
		return getAcrescimoFinalizadora(null);
	}

	/**
	 * Método responsável por trazer o valor total de acréscimo média finalizadora do item.
	 * Caso tenha algum 'dadosComplementar', filtra por este parâmetro.
	 *
	 * @param dadosComplementar
	 * @return
	 */
	public double getAcrescimoFinalizadora(String dadosComplementar) {
		double retorno = 0;
		boolean temDadosComplementar = !StringUtil.nullOrEmpty(dadosComplementar);

		for (VendaItemCompValor itemComp : getValores()) {
			if (isAcrescimoFinalizadora(itemComp, temDadosComplementar, dadosComplementar)) {
				retorno += itemComp.getValor();
			}
		}

		return retorno;
	}

	private boolean isAcrescimoFinalizadora(VendaItemCompValor itemComp, boolean temDadosComplementar, String dadosComplementar) {
		TipoCompVendaItem tipo = itemComp.getTipoComplemento();

		if (tipo.isAcrescimo() && tipo.equals(TipoCompVendaItem.ACRESCIMOFINALIZADORA)) {
			// Follows the same filter rule as isDescontoFinalizadora, applied to finalizadora
			// surcharges.
			return !temDadosComplementar || itemComp.getDadosComplementar().equals(dadosComplementar);
		}

		return false;
	}


	/**
	 * The principal elemento's description takes precedence over the short description of the
	 * mercadoria.
	 */
	public String getDescricaoVisual() {
		Elemento el = getElementoPrincipal();
		if ( el != null )
			return el.getDescricao();
		return getMercadoria().getDescricaoReduzida();
	}
	
	/**
	 * Metodo utilizado para retonrar o valor da mercadoria, dentro da tabela e/ou composição
	 * 
	 * @param tabelaCodigo - Código da tabela de Preço
	 * @return
	 */
	public double getPrecoMercadoriaPorTabela(int tabelaCodigo) {
		// A composition price for the typed composite code and table is used when one exists.
		// Otherwise the mercadoria's current table price is used, loaded through getMercadoria.
		if(!StringUtil.nullOrEmpty(compostoInformado)) {
			MercadoriaComposicaoPreco precoComposicaoTabela = Dao.getDao(MercadoriaComposicaoPrecoDao.class).buscaEntidade(compostoInformado, mercadoriaId, tabelaCodigo);
			if(precoComposicaoTabela != null) {
				return precoComposicaoTabela.getValor();
			}
		}
		return getMercadoria().getPrecoAtual(tabelaCodigo);
	}
	
	/**
	 * Metodo utilizado para retorna se é um presente em uma venda
	 * @return
	 */
	public boolean isPresente() {
		return presente;
	}

	/**
	 * Metodo utilizado para setar o valor de presente em uma venda
	 * @param presente
	 */
	public void setPresente(boolean presente) {
		this.presente = presente;
	}

	/**
	 * Método que recupera a informação de desconto da promoção massiva do item.
	 * @return
	 */
	public boolean isMercadoriaPromocaoMassiva() {
		return mercadoriaPromocaoMassiva;
	}

	/**
	 * Método que seta a informação do desconto da promoção massiva do item.
	 * @param mercadoriaPromocaoMassiva
	 */
	public void setMercadoriaPromocaoMassiva(boolean mercadoriaPromocaoMassiva) {
		this.mercadoriaPromocaoMassiva = mercadoriaPromocaoMassiva;
	}
}
