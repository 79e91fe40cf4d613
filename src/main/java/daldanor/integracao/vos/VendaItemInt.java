/*
 * Data carrier for one sold item, serializable and documented by OpenAPI schema annotations. Plain
 * getters and setters hold the item's codes, quantities, values and fiscal data. Lookup helpers
 * scan the complement and release lists and return the first entry that matches. Lookups and sums
 * treat a null or empty list as having no entries.
 */
package daldanor.integracao.vos;

import daldanor.common.utils.Utils;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.media.Schema;

import java.beans.Transient;
import java.io.Serializable;
import java.util.List;

/**
 * The schema is published as VendaItem, so API documentation shows that name rather than the Java
 * class name.
 */
@Schema(name = "VendaItem")
public class VendaItemInt implements Serializable {

	/**
	 * Fixed version id, so serialized instances stay readable only while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A primitive int starts at 0, so an item whose number was never set reads the same as a
	 * cancelled one.
	 */
	@Schema(description = "Posição fiscal do item dentro do cupom, para item cancelado virá zero",
			title = "N(3)", example = "2", minimum = "1")
	private int numItem;

	@Schema(description = "Indicador de item cancelado",
			title = "L")
	private boolean cancelado;

	@Schema(description = "Geralmente o gtin ou código digitado",
			title = "T(60)", maxLength = 60)
	private String codigoInformado;

	@Schema(description = "Código interno da mercadoria",
			title = "T(60)", maxLength = 60)
	private String codigoMercadoria;

	@Schema(description = "Gtin da mercadoria",
			title = "T(14)", maxLength = 14)
	private String gtin;

	/**
	 * Hidden only removes the field from the generated schema; Java serialization and the
	 * accessors still carry it.
	 */
	@Hidden
	private String descricaoMercadoria;

	@Schema(description = "Quantidade registrada do item",
			title = "N(15,3)", example = "2.35")
	private double qtde;

	/**
	 * Example from the stated rule: a total of 7.05 over qtde 3 gives a unit value of 2.35.
	 */
	@Schema(description = "Valor unitário do item, deverá ser igual a valorTotal / qtde",
			title = "N(15,3)", example = "2.356")
	private double valorUnitario;

	/**
	 * Example: valorUnitario 2.00 times qtde 3 is 6.00; with a 0.50 discount the net value is
	 * 5.50.
	 */
	@Schema(description = "Valor total líquido do item = (valorUnitario X qtde) - descontos acréscimos",
			title = "N(15,2)", example = "2.35")
	private double valorLiquido;

	@Schema(description = "Valor bruto do item",
			title = "N(15,2)", example = "2.35")
	private double valorBruto;

	/**
	 * Integer rather than int lets a missing seller stay null instead of becoming 0.
	 */
	@Schema(description = "Código do vendedor",
			title = "N(9)", example = "2", minimum = "1")
	private Integer codigoVendedor;

	/**
	 * As a primitive, an unset table code reads 0, not the described default of 1, unless a caller
	 * or deserializer assigns it.
	 */
	@Schema(description = "Código da tabela de preço utilizada na venda, o padrão é 1",
			title = "N(9)", example = "2", minimum = "1")
	private int codigoTabelaPreco;

	@Schema(description = "Indicador que mostra se a mercadoria foi vendida em oferta",
			title = "L")
	private boolean mercadoriaEmOferta;

	@Schema(description = "Se este item for de composição neste campo será informado o código interno da mercadoria pai",
			title = "T(60)", maxLength = 60)
	private String codigoComposicaoInformado;

	/**
	 * Wrapper types here and below let an absent order number or weight stay null.
	 */
	@Schema(description = "Número do pedido/comanda que gerou este item",
			title = "N(18)", example = "2", minimum = "1")
	private Long pedidoComanda;

	@Schema(description = "Peso conferido na balança de Self Checkout",
			title = "N(15,3)", example = "2.356")
	private Double pesoConferido;

	@Schema(description = "Dispositivo de entrada do código")
	private TipoDispositivoEntradaInt tipoDispositivoEntrada;

	@Schema(description = "Dados fiscais do item vendido")
	private DadosFiscaisInt dadosFiscais;

	/**
	 * May be null; the complement lookups below handle null and empty alike.
	 */
	@Schema(description = "complementos de valores do item, sendo aplicados direto no item ou por rateio de valores sobre subtotal, podendo ser descontos, acréscimos, promoções, etc.")
	private List<VendaItemCompValorInt> complementosValor;

	@Schema(description = "liberações registrada sobre o item, de forma geral vem como autorização de descontos, cancelamento, etc.")
	private List<LiberacaoInt> liberacoes;

	/**
	 * Hidden from the schema like descricaoMercadoria, but kept for Java serialization.
	 */
	@Hidden
	private String unidadeMedida;



	public int getNumItem() {
		return numItem;
	}





	public void setNumItem(int numItem) {
		this.numItem = numItem;
	}





	public boolean isCancelado() {
		return cancelado;
	}





	public void setCancelado(boolean cancelado) {
		this.cancelado = cancelado;
	}





	public String getCodigoInformado() {
		return codigoInformado;
	}





	public void setCodigoInformado(String codigoInformado) {
		this.codigoInformado = codigoInformado;
	}





	public String getCodigoMercadoria() {
		return codigoMercadoria;
	}





	public void setCodigoMercadoria(String codigoMercadoria) {
		this.codigoMercadoria = codigoMercadoria;
	}





	public String getGtin() {
		return gtin;
	}





	public void setGtin(String gtin) {
		this.gtin = gtin;
	}





	public String getDescricaoMercadoria() {
		return descricaoMercadoria;
	}





	public void setDescricaoMercadoria(String descricaoMercadoria) {
		this.descricaoMercadoria = descricaoMercadoria;
	}





	public double getQtde() {
		return qtde;
	}





	public void setQtde(double qtde) {
		this.qtde = qtde;
	}





	public double getValorUnitario() {
		return valorUnitario;
	}





	public void setValorUnitario(double valorUnitario) {
		this.valorUnitario = valorUnitario;
	}





	public double getValorLiquido() {
		return valorLiquido;
	}





	public void setValorLiquido(double valorLiquido) {
		this.valorLiquido = valorLiquido;
	}





	public double getValorBruto() {
		return valorBruto;
	}

	public void setValorBruto(double valorBruto) {
		this.valorBruto = valorBruto;
	}





	public Integer getCodigoVendedor() {
		return codigoVendedor;
	}





	public void setCodigoVendedor(Integer codigoVendedor) {
		this.codigoVendedor = codigoVendedor;
	}





	public int getCodigoTabelaPreco() {
		return codigoTabelaPreco;
	}





	public void setCodigoTabelaPreco(int codigoTabelaPreco) {
		this.codigoTabelaPreco = codigoTabelaPreco;
	}





	public boolean isMercadoriaEmOferta() {
		return mercadoriaEmOferta;
	}





	public void setMercadoriaEmOferta(boolean mercadoriaEmOferta) {
		this.mercadoriaEmOferta = mercadoriaEmOferta;
	}



	public Long getPedidoComanda() {
		return pedidoComanda;
	}





	public void setPedidoComanda(Long pedidoComanda) {
		this.pedidoComanda = pedidoComanda;
	}





	public Double getPesoConferido() {
		return pesoConferido;
	}





	public void setPesoConferido(Double pesoConferido) {
		this.pesoConferido = pesoConferido;
	}





	public DadosFiscaisInt getDadosFiscais() {
		return dadosFiscais;
	}





	public void setDadosFiscais(DadosFiscaisInt dadosFiscais) {
		this.dadosFiscais = dadosFiscais;
	}





	public List<VendaItemCompValorInt> getComplementosValor() {
		return complementosValor;
	}





	public void setComplementosValor(List<VendaItemCompValorInt> complementosValor) {
		this.complementosValor = complementosValor;
	}



	public List<LiberacaoInt> getLiberacoes() {
		return liberacoes;
	}





	public void setLiberacoes(List<LiberacaoInt> liberacoes) {
		this.liberacoes = liberacoes;
	}





	public String getCodigoComposicaoInformado() {
		return codigoComposicaoInformado;
	}





	public void setCodigoComposicaoInformado(String codigoComposicaoInformado) {
		this.codigoComposicaoInformado = codigoComposicaoInformado;
	}





	public String getUnidadeMedida() {
		return unidadeMedida;
	}





	public void setUnidadeMedida(String unidadeMedida) {
		this.unidadeMedida = unidadeMedida;
	}





	/**
	 * Returns the first complement whose type is the same instance as the argument, using ==.
	 * Later entries of the same type are ignored. It returns null when the list is null, empty or
	 * has no match.
	 */
	@Transient
	public VendaItemCompValorInt getComplemento(TipoCompVendaItemInt tipoComplemento) {
		if (!Utils.nullOrEmpty(complementosValor)) {
			for (VendaItemCompValorInt cv : complementosValor) {
				if (cv.getTipoComplemento() == tipoComplemento) {
					return cv;
				}
			}
		}
		return null;
	}





	/**
	 * Yields 0 both when the complement is absent and when its value is zero, so callers cannot
	 * tell these cases apart.
	 */
	@Transient
	public double getComplementoValor(TipoCompVendaItemInt tipoComplemento) {
		VendaItemCompValorInt cp = getComplemento(tipoComplemento);
		if (cp != null) {
			return cp.getValor();
		}
		return 0;
	}





	/**
	 * Adds the first-match value of each listed type. Example: types A and B with A at 1.50 and B
	 * absent give 1.50. A type listed twice is counted twice, and the list itself must not be
	 * null.
	 */
	@Transient
	public double getComplementoValor(List<TipoCompVendaItemInt> tiposComplemento) {
		double valor = 0;
		for (TipoCompVendaItemInt tipoComplemento : tiposComplemento) {
			valor += getComplementoValor(tipoComplemento);
		}
		return valor;
	}





	/**
	 * Matches the release type case-insensitively, so "desc" finds "DESC". Each stored type must
	 * be non-null because the method is called on it. A null argument matches nothing and returns
	 * null.
	 */
	@Transient
	public LiberacaoInt getLiberacao(String tipoOperacaoPdv) {
		if (!Utils.nullOrEmpty(liberacoes)) {
			for (LiberacaoInt lbrc : liberacoes) {
				if (lbrc.getTipo().equalsIgnoreCase(tipoOperacaoPdv)) {
					return lbrc;
				}
			}
		}
		return null;
	}





	/**
	 * Returns the device recorded for how the code was entered, or null if it was never set.
	 */
	public TipoDispositivoEntradaInt getTipoDispositivoEntrada() {
		return tipoDispositivoEntrada;
	}





	public void setTipoDispositivoEntrada(TipoDispositivoEntradaInt tipoDispositivoEntrada) {
		this.tipoDispositivoEntrada = tipoDispositivoEntrada;
	}



}
