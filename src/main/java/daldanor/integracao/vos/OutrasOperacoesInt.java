/*
 * Carries one non-fiscal cash-register operation as plain data: a tipo from
 * OutrasOperacoesTipoInt, the store, PDV, operator and optional customer it belongs to, discount
 * and surcharge amounts, and lists of received títulos, finalizadoras and bank-correspondent
 * entries. The class holds no logic. Each method reads or replaces one field, so fields can be set
 * in any order, and nothing checks the ranges that the @Schema annotations document. Gson reads
 * and writes dataHora through DateTimeAdapter, and the class is java.io.Serializable as well as
 * extending EntityInt.
 */
package daldanor.integracao.vos;

import daldanor.integracao.gson.DateTimeAdapter;

import com.google.gson.annotations.JsonAdapter;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Operações de caixa não fiscais ou inexistentes no cupom/requisitos fiscais
 */
// @formatter:off
@Schema(name = "OutrasOperacoes")
public class OutrasOperacoesInt extends EntityInt implements Serializable {
	/**
	 * Fixed at 1L, so a stream written with a different field set still deserializes, and fields
	 * absent from the stream come back with their default values.
	 */
	private static final long serialVersionUID = 1L;
	
	@Schema(description = "Tipo da operação")
	private OutrasOperacoesTipoInt tipo;
	/**
	 * A primitive int, so an operation whose store was never set reads as 0, below the documented
	 * minimum of 1; the same holds for codigoPdv, coo and codigoOperador.
	 */
	@Schema(description = "Código da loja", title = "N(9)", example = "2", minimum = "1")
	private int codigoLoja; 
	@Schema(description = "CNPJ da loja", title = "T(14)", example = "10305668000100", maxLength = 14)
	private String cnpjLoja;
	@Schema(description = "Código do PDV", title = "N(9)", example = "2", minimum = "1")
	private int codigoPdv;
	@Schema(description = "Contador de ordem de operação", title = "N(9)", example = "2", minimum = "1")
	private int coo;
	@Schema(description = "Data/Hora da operação", title = "D", type = "string", format = "date")
	@JsonAdapter(DateTimeAdapter.class)
	private Date dataHora;	
	@Schema(description = "Código do operador", title = "N(9)", example = "2", minimum = "1")
	private int codigoOperador;
	@Schema(description = "CPF/CNPJ do cliente se a operação envolveu cliente", title = "T(14)", example = "10305668000100", maxLength = 14)
	private String cpfCnpjCliente;
	@Schema(description = "Código do cliente se a operação envolveu cliente", title = "T(18)", maxLength = 18)
	private String codigoCliente;
	/**
	 * A boxed Double, unlike the int fields, so null can mean no discount was given, as distinct
	 * from 0.0; code that unboxes it has to check for null first.
	 */
	@Schema(description = "Descontos aplicados na operação", title = "N(15,2)", example = "2.35")
	private Double descontos;
	@Schema(description = "Acréscimos aplicados na operação", title = "N(15,2)", example = "2.35")
	private Double acrescimos;
	@Hidden
	private Double valorAuxiliar1;
	@Hidden
	private Double valorAuxiliar2;
	@Hidden
	private Double valorAuxiliar3;
	/**
	 * Declared as Object, so Java serialization of the whole operation throws
	 * NotSerializableException if the value stored here is not Serializable.
	 */
	@Hidden
	private Object objAuxiliar1;
	/**
	 * Not initialized, unlike the lists in PedidoInt, so getTitulos returns null until setTitulos
	 * is called; the same holds for finalizadoras and correspondentesBancarios.
	 */
	@Schema(description = "Títulos recebidos, somente se a operação for do tipos “RECEBIMENTO_TITULO, RECEBIMENTO_DIVERSO”")
	private List<TituloRecebidoInt> titulos;
	@Schema(description = "Finalizadoras envolvidas na operação")
	private List<FinalizadoraValorInt> finalizadoras;
	@Schema(description = "Somente para o tipo CORRESPONDENTE_BANCARIO")
	private List<CorrespondenteBancarioInt> correspondentesBancarios;

	public OutrasOperacoesTipoInt getTipo() {
		return tipo;
	}
	public void setTipo(OutrasOperacoesTipoInt tipo) {
		this.tipo = tipo;
	}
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
	public int getCoo() {
		return coo;
	}
	public void setCoo(int coo) {
		this.coo = coo;
	}
	/**
	 * Returns the stored Date object, not a copy, so calling setTime on the result changes this
	 * operation's dataHora.
	 */
	public Date getDataHora() {
		return dataHora;
	}
	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}
	public int getCodigoOperador() {
		return codigoOperador;
	}
	public void setCodigoOperador(int codigoOperador) {
		this.codigoOperador = codigoOperador;
	}
	public String getCpfCnpjCliente() {
		return cpfCnpjCliente;
	}
	public void setCpfCnpjCliente(String cpfCnpjCliente) {
		this.cpfCnpjCliente = cpfCnpjCliente;
	}
	public String getCodigoCliente() {
		return codigoCliente;
	}
	public void setCodigoCliente(String codigoCliente) {
		this.codigoCliente = codigoCliente;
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
	public Double getValorAuxiliar1() {
		return valorAuxiliar1;
	}
	public void setValorAuxiliar1(Double valorAuxiliar1) {
		this.valorAuxiliar1 = valorAuxiliar1;
	}
	public Double getValorAuxiliar2() {
		return valorAuxiliar2;
	}
	public void setValorAuxiliar2(Double valorAuxiliar2) {
		this.valorAuxiliar2 = valorAuxiliar2;
	}
	public Double getValorAuxiliar3() {
		return valorAuxiliar3;
	}
	public void setValorAuxiliar3(Double valorAuxiliar3) {
		this.valorAuxiliar3 = valorAuxiliar3;
	}
	/**
	 * Returns the stored list itself, so adding to or removing from the result changes this
	 * operation.
	 */
	public List<FinalizadoraValorInt> getFinalizadoras() {
		return finalizadoras;
	}
	public void setFinalizadoras(List<FinalizadoraValorInt> finalizadoras) {
		this.finalizadoras = finalizadoras;
	}
	public List<TituloRecebidoInt> getTitulos() {
		return titulos;
	}
	public void setTitulos(List<TituloRecebidoInt> titulos) {
		this.titulos = titulos;
	}
	public List<CorrespondenteBancarioInt> getCorrespondentesBancarios() {
		return correspondentesBancarios;
	}
	public void setCorrespondentesBancarios(List<CorrespondenteBancarioInt> correspondentesBancarios) {
		this.correspondentesBancarios = correspondentesBancarios;
	}
	public Object getObjAuxiliar1() {
		return objAuxiliar1;
	}
	public void setObjAuxiliar1(Object objAuxiliar1) {
		this.objAuxiliar1 = objAuxiliar1;
	}
}
