/*
 * Holds one order that a point of sale can later consume: its situacao, codes, registration date,
 * customer, salesperson, discount and surcharge amounts, price table, items and the stores allowed
 * to use it. Every method is a plain getter or setter, so values are stored as given and none of
 * the ranges in the @Schema text are checked. The nested PedidoSituacaoInt enum gives the order's
 * state, and both lists start as empty ArrayLists rather than null.
 */
package daldanor.integracao.vos;

import daldanor.integracao.gson.DateTimeAdapter;

import com.google.gson.annotations.JsonAdapter;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// @formatter:off
@Schema(name = "Pedido")
public class PedidoInt implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * By default Gson writes and reads situacao as the PedidoSituacaoInt constant name, so
	 * renaming a constant changes the JSON value the order exchanges.
	 */
	@Schema(description = "Situação do pedido, utilizado, etc.")
	private PedidoSituacaoInt situacao;
	@Schema(description = "Código da pedido", title = "N(9)", example = "2", minimum = "1")
	private int codigo;
	/**
	 * Kept apart from codigo; the schema text allows both to hold the same number, depending on
	 * the ERP.
	 */
	@Schema(description = "Código de registro de pedido no PDV, comanda, etc. Pode ser o mesmo do código, isto "
			+ "depende do ERP", title = "N(9)", example = "2", minimum = "1")
	private int codigoRegistroPdv;

	/**
	 * Gson converts this field through DateTimeAdapter rather than its default Date format.
	 */
	@Schema(description = "Data de registro do pedido", title = "D")
	@JsonAdapter(DateTimeAdapter.class)
	private Date dataHora;
	@Schema(description = "CPF ou CNPJ do cliente", title = "T(14)", example = "10305668000100", maxLength = 14)
	private String cpfCnpjCliente;
	@Schema(description = "Nome do cliente ou nome fantasia em se tratando de pessoa jurídica", title = "T(100)", maxLength = 100)
	private String nomeCliente;
	/**
	 * Integer rather than int, so an order with no salesperson can carry null instead of 0.
	 */
	@Schema(description = "Código do vendedor", title = "N(9)", example = "2", minimum = "1")
	private Integer codigoVendedor;
	@Schema(description = "Valor de descontos aplicado no pedido", title = "N(15,2)", example = "2.35")
	private Double descontos;
	@Schema(description = "Valor de acréscimos aplicado no pedido", title = "N(15,2)", example = "2.35")
	private Double acrescimos;
	@Schema(description = "Código Tabela de preço diferenciada para o pedido", title = "N(9)", example = "2", minimum = "1")
	private int codigoTabelaPreco;

	@Schema(description = "Itens do pedido")
	private List<PedidoItemInt> itens = new ArrayList<>();
	@Schema(description = "códigos das lojas que podem consumir o pedido, quando não informados serão "
			+ "consideradas todas as lojas")
	private List<Integer> codigosLojas = new ArrayList<>();

	//------------------------------------------------------------------------------------------------//
	// getters and setters
	//------------------------------------------------------------------------------------------------//
	public enum PedidoSituacaoInt {
		@Schema(description = "Indica que o pedido ainda não foi utilizado") 
		NAO_UTILIZADO,
		@Schema(description = "Indica que o pedido foi utilizado") 
		UTILIZADO,
		@Schema(description = "Indica que o pedido foi cancelado") 
		CANCELADO
	}
	public PedidoSituacaoInt getSituacao() {
		return situacao;
	}
	public void setSituacao(PedidoSituacaoInt situacao) {
		this.situacao = situacao;
	}
	public int getCodigo() {
		return codigo;
	}
	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}
	public int getCodigoRegistroPdv() {
		return codigoRegistroPdv;
	}
	public void setCodigoRegistroPdv(int codigoRegistroPdv) {
		this.codigoRegistroPdv = codigoRegistroPdv;
	}
	public Date getDataHora() {
		return dataHora;
	}
	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}
	public String getCpfCnpjCliente() {
		return cpfCnpjCliente;
	}
	public void setCpfCnpjCliente(String cpfCnpjCliente) {
		this.cpfCnpjCliente = cpfCnpjCliente;
	}
	public String getNomeCliente() {
		return nomeCliente;
	}
	public void setNomeCliente(String nomeCliente) {
		this.nomeCliente = nomeCliente;
	}
	public Integer getCodigoVendedor() {
		return codigoVendedor;
	}
	public void setCodigoVendedor(Integer codigoVendedor) {
		this.codigoVendedor = codigoVendedor;
	}
	public Double getDescontos() {
		return descontos;
	}
	public void setDescontos(Double descontos) {
		this.descontos = descontos;
	}
	public Double getAcrescimos() {
		return acrescimos;
	}
	public void setAcrescimos(Double acrescimos) {
		this.acrescimos = acrescimos;
	}
	public int getCodigoTabelaPreco() {
		return codigoTabelaPreco;
	}
	public void setCodigoTabelaPreco(int codigoTabelaPreco) {
		this.codigoTabelaPreco = codigoTabelaPreco;
	}
	/**
	 * Returns the live list, so adding items through the result changes this order directly.
	 */
	public List<PedidoItemInt> getItens() {
		return itens;
	}
	public void setItens(List<PedidoItemInt> itens) {
		this.itens = itens;
	}
	public List<Integer> getCodigosLojas() {
		return codigosLojas;
	}
	public void setCodigosLojas(List<Integer> codigosLojas) {
		this.codigosLojas = codigosLojas;
	}
}
