/*
 * Carries one PDV's daily closing summary for a store: the COO range, money totals, counts, the
 * accumulated gt totals and two nested lists with per-tax and per-payment breakdowns. Gson fills
 * and writes it by field, using DateAdapter for the day and DateTimeAdapter for the timestamp, and
 * the nested ResumoDiarioTribInt and ResumoDiarioFinalizInt objects travel inside the same JSON.
 * Every accessor reads or writes one field with no checks or derived values, so totals are taken
 * exactly as supplied and none is recomputed from the lists or the counts.
 */
package daldanor.integracao.vos;

import daldanor.integracao.gson.DateAdapter;
import daldanor.integracao.gson.DateTimeAdapter;

import com.google.gson.annotations.JsonAdapter;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Published in the API docs as ResumoDiario, whatever the class is called.
 */
@Schema(name = "ResumoDiario")
public class ResumoDiarioInt extends EntityInt implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@Schema(description = "Código da loja", title = "N(9)", example = "2", minimum = "1")
	private int codigoLoja;
	
	/**
	 * As a String it keeps any leading zeros of the CNPJ; the maxLength of 14 appears only in the
	 * docs and is not enforced here.
	 */
	@Schema(description = "CNPJ da loja", title = "T(14)", example = "11222333000181", maxLength = 14)
	private String cnpjLoja;

	/**
	 * Like codigoLoja, an omitted code reads as 0, since both are primitive ints.
	 */
	@Schema(description = "Código do PDV", title = "N(9)", example = "2", minimum = "1")
	private int codigoPdv;
	
	/**
	 * Each date field has its own adapter, so changing the format of this day value leaves the
	 * dataHora format alone.
	 */
	@Schema(description = "Data do resumo", title = "D", type = "string", format = "date")
	@JsonAdapter(DateAdapter.class)
	private Date data;
	
	/**
	 * Has no Schema annotation, so the docs list it undescribed, but Gson still reads and writes
	 * it.
	 */
	@JsonAdapter(DateTimeAdapter.class)
	private Date dataHora;
	
	/**
	 * cooInicial and cooFinal are independent ints: nothing checks that the final one is not below
	 * the initial one, and both read 0 when omitted.
	 */
	@Schema(description = "Coo do início do dia", title = "N(9)", example = "2", minimum = "1")
	private int cooInicial;
	
	@Schema(description = "Coo do fim do dia", title = "N(9)", example = "2", minimum = "1")
	private int cooFinal;
	
	/**
	 * Money fields are doubles holding whatever the sender computed; no sum such as gross minus
	 * discounts is derived here, and an omitted amount reads 0.0.
	 */
	@Schema(description = "Venda bruta do dia", title = "N(15,2)", example = "2.35")
	private double vendaBruta;
	
	@Schema(description = "Venda líquida do dia", title = "N(15,2)", example = "2.35")
	private double vendaLiquida;

	@Schema(description = "Soma dos descontos em subtotal", title = "N(15,2)", example = "2.35")
	private double descontosSubtotal;
	
	@Schema(description = "Soma dos descontos em itens", title = "N(15,2)", example = "2.35")
	private double descontosItens;
	
	@Schema(description = "Soma dos acréscimos em subtotal", title = "N(15,2)", example = "2.35")
	private double acrescimosSubtotal;
	
	@Schema(description = "Soma dos acréscimos em itens", title = "N(15,2)", example = "2.35")
	private double acrescimosItens;
	
	@Schema(description = "Soma dos cancelamentos de vendas", title = "N(15,2)", example = "2.35")
	private double cancelamentosVendas;
	
	/**
	 * A separate total from cancelamentosVendas; the class does not add either one into the other.
	 */
	@Schema(description = "Soma dos cancelamentos de vendas em aberto", title = "N(15,2)", example = "2.35")
	private double cancelamentosVendasAbertas;
	
	@Schema(description = "Soma dos cancelamentos de itens", title = "N(15,2)", example = "2.35")
	private double cancelamentosItens;

	@Schema(description = "Total de troco concedido", title = "N(15,2)", example = "2.35")
	private double totalTroco;
	
	/**
	 * Counts are primitive ints, so an omitted count cannot be told apart from a real 0 on the
	 * Java side.
	 */
	@Schema(description = "Quantidade de vendas", title = "N(9)", example = "2", minimum = "0")
	private int qtdeVendas;
	
	@Schema(description = "Quantidade de itens", title = "N(9)", example = "2", minimum = "0")
	private int qtdeItens;
	
	@Schema(description = "Quantidade de descontos em subtotal", title = "N(9)", example = "2", minimum = "0")
	private int qtdeDescontosSubtotal;
	
	@Schema(description = "Quantidade de descontos em itens", title = "N(9)", example = "2", minimum = "0")
	private int qtdeDescontosItens;
	
	@Schema(description = "Quantidade de acréscimos em subtotal", title = "N(9)", example = "2", minimum = "0")
	private int qtdeAcrescimosSubtotal;
	
	@Schema(description = "Quantidade de acréscimos em itens", title = "N(9)", example = "2", minimum = "0")
	private int qtdeAcrescimosItens;
	
	@Schema(description = "Quantidade de cancelamentos de vendas", title = "N(9)", example = "2", minimum = "0")
	private int qtdeCancelamentosVendas;
	
	@Schema(description = "Quantidade de cancelamentos de vendas abertas", title = "N(9)", example = "2", minimum = "0")
	private int qtdeCancelamentosVendasAbertas;
	
	@Schema(description = "Quantidade de cancelamentos de itens", title = "N(9)", example = "2", minimum = "0")
	private int qtdeCancelamentosItens;
	
	/**
	 * The gt fields are stored beside the daily totals as separate values; the class keeps no link
	 * between them and the day's figures.
	 */
	@Schema(description = "Valor acumulado das vendas", title = "N(15,2)", example = "2.35")
	private double gtVendas;
	
	@Schema(description = "Valor acumulado de descontos", title = "N(15,2)", example = "2.35")
	private double gtDescontos;
	
	@Schema(description = "Valor acumulado de acréscimos", title = "N(15,2)", example = "2.35")
	private double gtAcrescimos;
	
	@Schema(description = "Valor acumulado de cancelamentos", title = "N(15,2)", example = "2.35")
	private double gtCancelamentos;
	
	/**
	 * Hidden only removes it from the API docs; Gson still handles it, and as an Integer it stays
	 * null rather than 0 when the JSON omits it.
	 */
	@Hidden private Integer contadorReducaoZ;
	
	/**
	 * Also hidden from the docs only, and null when absent.
	 */
	@Hidden private Integer codigoAutorizador;
	
	/**
	 * Null, not an empty list, when the JSON omits it; the setter stores the given list itself, so
	 * later changes to that list show through here.
	 */
	@Schema(description = "Resumo de tributos")
	private List<ResumoDiarioTribInt> tributos;

	/**
	 * Same null and shared-list behaviour as tributos, with one element per finalizadora.
	 */
	@Schema(description = "Resumo das finalizadoras")
	private List<ResumoDiarioFinalizInt> finalizadoras;

	public int getCodigoLoja() {
		return codigoLoja;
	}

	public void setCodigoLoja(int codigoLoja) {
		this.codigoLoja = codigoLoja;
	}

	public String getCnpjLoja() {
		return cnpjLoja;
	}

	public void setCnpjLoja(String cnpjLoja) {
		this.cnpjLoja = cnpjLoja;
	}

	public int getCodigoPdv() {
		return codigoPdv;
	}

	public void setCodigoPdv(int codigoPdv) {
		this.codigoPdv = codigoPdv;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}

	public int getCooInicial() {
		return cooInicial;
	}

	public void setCooInicial(int cooInicial) {
		this.cooInicial = cooInicial;
	}

	public int getCooFinal() {
		return cooFinal;
	}

	public void setCooFinal(int cooFinal) {
		this.cooFinal = cooFinal;
	}

	public double getVendaBruta() {
		return vendaBruta;
	}

	public void setVendaBruta(double vendaBruta) {
		this.vendaBruta = vendaBruta;
	}

	public double getVendaLiquida() {
		return vendaLiquida;
	}

	public void setVendaLiquida(double vendaLiquida) {
		this.vendaLiquida = vendaLiquida;
	}

	public double getDescontosSubtotal() {
		return descontosSubtotal;
	}

	public void setDescontosSubtotal(double descontosSubtotal) {
		this.descontosSubtotal = descontosSubtotal;
	}

	public double getDescontosItens() {
		return descontosItens;
	}

	public void setDescontosItens(double descontosItens) {
		this.descontosItens = descontosItens;
	}

	public double getAcrescimosSubtotal() {
		return acrescimosSubtotal;
	}

	public void setAcrescimosSubtotal(double acrescimosSubtotal) {
		this.acrescimosSubtotal = acrescimosSubtotal;
	}

	public double getAcrescimosItens() {
		return acrescimosItens;
	}

	public void setAcrescimosItens(double acrescimosItens) {
		this.acrescimosItens = acrescimosItens;
	}

	public double getCancelamentosVendas() {
		return cancelamentosVendas;
	}

	public void setCancelamentosVendas(double cancelamentosVendas) {
		this.cancelamentosVendas = cancelamentosVendas;
	}

	public double getCancelamentosVendasAbertas() {
		return cancelamentosVendasAbertas;
	}

	public void setCancelamentosVendasAbertas(double cancelamentosVendasAbertas) {
		this.cancelamentosVendasAbertas = cancelamentosVendasAbertas;
	}

	public double getCancelamentosItens() {
		return cancelamentosItens;
	}

	public void setCancelamentosItens(double cancelamentosItens) {
		this.cancelamentosItens = cancelamentosItens;
	}

	public double getTotalTroco() {
		return totalTroco;
	}

	public void setTotalTroco(double totalTroco) {
		this.totalTroco = totalTroco;
	}

	public int getQtdeVendas() {
		return qtdeVendas;
	}

	public void setQtdeVendas(int qtdeVendas) {
		this.qtdeVendas = qtdeVendas;
	}

	public int getQtdeItens() {
		return qtdeItens;
	}

	public void setQtdeItens(int qtdeItens) {
		this.qtdeItens = qtdeItens;
	}

	public int getQtdeDescontosSubtotal() {
		return qtdeDescontosSubtotal;
	}

	public void setQtdeDescontosSubtotal(int qtdeDescontosSubtotal) {
		this.qtdeDescontosSubtotal = qtdeDescontosSubtotal;
	}

	public int getQtdeDescontosItens() {
		return qtdeDescontosItens;
	}

	public void setQtdeDescontosItens(int qtdeDescontosItens) {
		this.qtdeDescontosItens = qtdeDescontosItens;
	}

	public int getQtdeAcrescimosSubtotal() {
		return qtdeAcrescimosSubtotal;
	}

	public void setQtdeAcrescimosSubtotal(int qtdeAcrescimosSubtotal) {
		this.qtdeAcrescimosSubtotal = qtdeAcrescimosSubtotal;
	}

	public int getQtdeAcrescimosItens() {
		return qtdeAcrescimosItens;
	}

	public void setQtdeAcrescimosItens(int qtdeAcrescimosItens) {
		this.qtdeAcrescimosItens = qtdeAcrescimosItens;
	}

	public int getQtdeCancelamentosVendas() {
		return qtdeCancelamentosVendas;
	}

	public void setQtdeCancelamentosVendas(int qtdeCancelamentosVendas) {
		this.qtdeCancelamentosVendas = qtdeCancelamentosVendas;
	}

	public int getQtdeCancelamentosVendasAbertas() {
		return qtdeCancelamentosVendasAbertas;
	}

	public void setQtdeCancelamentosVendasAbertas(int qtdeCancelamentosVendasAbertas) {
		this.qtdeCancelamentosVendasAbertas = qtdeCancelamentosVendasAbertas;
	}

	public int getQtdeCancelamentosItens() {
		return qtdeCancelamentosItens;
	}

	public void setQtdeCancelamentosItens(int qtdeCancelamentosItens) {
		this.qtdeCancelamentosItens = qtdeCancelamentosItens;
	}

	public double getGtVendas() {
		return gtVendas;
	}

	public void setGtVendas(double gtVendas) {
		this.gtVendas = gtVendas;
	}

	public double getGtDescontos() {
		return gtDescontos;
	}

	public void setGtDescontos(double gtDescontos) {
		this.gtDescontos = gtDescontos;
	}

	public double getGtAcrescimos() {
		return gtAcrescimos;
	}

	public void setGtAcrescimos(double gtAcrescimos) {
		this.gtAcrescimos = gtAcrescimos;
	}

	public double getGtCancelamentos() {
		return gtCancelamentos;
	}

	public void setGtCancelamentos(double gtCancelamentos) {
		this.gtCancelamentos = gtCancelamentos;
	}

	/**
	 * Returns null when the value was never set, so unboxing the result into an int throws
	 * NullPointerException.
	 */
	public Integer getContadorReducaoZ() {
		return contadorReducaoZ;
	}

	public void setContadorReducaoZ(Integer contadorReducaoZ) {
		this.contadorReducaoZ = contadorReducaoZ;
	}

	/**
	 * Returns the stored list itself, so callers must allow for null, and any change they make
	 * alters this summary.
	 */
	public List<ResumoDiarioTribInt> getTributos() {
		return tributos;
	}

	public void setTributos(List<ResumoDiarioTribInt> tributos) {
		this.tributos = tributos;
	}

	public List<ResumoDiarioFinalizInt> getFinalizadoras() {
		return finalizadoras;
	}

	public void setFinalizadoras(List<ResumoDiarioFinalizInt> finalizadoras) {
		this.finalizadoras = finalizadoras;
	}

	public Integer getCodigoAutorizador() {
		return codigoAutorizador;
	}

	public void setCodigoAutorizador(Integer codigoAutorizador) {
		this.codigoAutorizador = codigoAutorizador;
	}

}
