/*
 * Describes one promotion: its code, description, tipo and validity dates, plus the trigger and
 * discount groups, given either as registered group codes or as lists of product codes. It also
 * holds the trigger quantity or value, how many items are discounted and by how much, the
 * participating stores and the value bands. The class only stores these values; the @Schema text
 * explains how each PromocaoTipoInt constant selects the fields that matter, but no method
 * enforces it. All four lists start as empty ArrayLists, and each getter returns the stored object
 * itself.
 */
package daldanor.integracao.vos;

import daldanor.integracao.gson.DateAdapter;

import com.google.gson.annotations.JsonAdapter;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// @formatter:off
@Schema(name = "Promocao")
public class PromocaoInt implements Serializable {
	private static final long serialVersionUID = 1L;

	@Schema(description = "Código da promoção", title = "N(9)", example = "2", minimum = "1")
	private int codigo; 
	
	@Schema(description = "Descrição da promoção", title = "T(120)", maxLength = 120)
	private String descricao;

	/**
	 * By default Gson writes tipo as the PromocaoTipoInt constant name, so renaming a constant
	 * changes the promotion's JSON.
	 */
	@Schema(description = "Tipo da promoção")
	private PromocaoTipoInt tipo;
	
	/**
	 * Gson converts dataInicio and dataFim with DateAdapter, a different adapter from the
	 * DateTimeAdapter used on dataHora in PedidoInt and OutrasOperacoesInt.
	 */
	@Schema(description = "Data de início da promoção", title = "D")
	@JsonAdapter(DateAdapter.class)
	private Date dataInicio;

	@Schema(description = "Data de fim da promoção", title = "D")
	@JsonAdapter(DateAdapter.class)
	private Date dataFim;

	/**
	 * A primitive int, so when the ERP has no group registry it stays 0 unless set, and
	 * grupoGatilho carries the product codes instead.
	 */
	@Schema(description = "Código do grupo de gatilho, somente informar se o ERP ter cadastro de grupos, "
			+ "senão utilizar grupoGatilho", title = "N(9)", example = "2", minimum = "1")
	private int codigoGrupoGatilho;

	/**
	 * A boxed Integer, so null can mean not given. Per the schema text, a null here makes the
	 * trigger group act as the discount group, a rule left to the code that reads this class.
	 */
	@Schema(description = "Código do grupo de desconto, somente informar se o ERP ter cadastro de grupos, "
			+ "senão utilizar grupoDesconto, não informar para desconto do tipo “DESCONTO_A_PARTIR_DE” porque "
			+ "neste caso o próprio grupo gatilho é de descontos, para outros tipos quando não informado será "
			+ "utilizado o grupo de gatilho como desconto", title = "N(9)", example = "2", minimum = "1")
	private Integer codigoGrupoDesconto;
	
	/**
	 * qtdeGatilho and valorGatilho are nullable Doubles; the schema text ties valorGatilho to
	 * A_CADA_X_LEVE_Y only.
	 */
	@Schema(description = "Quantidade na qual a promoção irá ser ativada", title = "N(12,3)", example = "2.356")
	private Double qtdeGatilho;

	@Schema(description = "Valor no qual a promoção irá ser ativada, somente para promoção do tipo a cada X "
			+ "leve Y", title = "N(12,2)", example = "2.35")
	private Double valorGatilho;

	/**
	 * A primitive double, so unlike the other quantities it cannot be null and defaults to 0.0
	 * when unset.
	 */
	@Schema(description = "Quantidade de mercadorias que irão receber o desconto", title = "N(12,3)", example = "2.356")
	private double qtdeDescontos;
	
	/**
	 * Caps how many items can receive this promotion on one receipt; null means the value was not
	 * given.
	 */
	@Schema(description = "Quantidade máxima de mercadorias que podem receber promoções, serve para limitar "
			+ "quantas promoções vão ocorrer de um tipo no cupom", title = "N(12,3)", example = "2.356")
	private Double qtdeMaxima;
	
	@Schema(description = "Percentual de desconto sobre os itens que irão receber a promoção (grupo desconto)", title = "N(5,2)", example = "2.35")
	private Double percDesconto;
	
	@Schema(description = "Valor de desconto unitário sobre os itens que irão receber a promoção (grupo desconto)", title = "N(15,2)", example = "2.35")
	private Double valorDesconto;
	
	@Schema(description = "Preço unitário fixado sobre os itens que irão receber a promoção (grupo desconto)", title = "N(15,2)", example = "2.35")
	private Double valorUnitario;	

	@Schema(description = "códigos das lojas que vão participar da promoção, quando não informados serão "
			+ "consideradas todas as lojas")
	private List<Integer> codigosLojasParticipantes = new ArrayList<>();
	
	@Schema(description = "Faixa de valores para desconto escalonado")
	private List<PromocaoFaixaValorInt> faixasValores = new ArrayList<>();
	
	@Schema(description = "Códigos das mercadorias que compõe o grupo de gatilho, somente utilizar se não ter "
			+ "cadastro de grupo separado")
	private List<String> grupoGatilho = new ArrayList<>();
	
	@Schema(description = "Códigos das mercadorias que compõe o grupo de gatilho, somente utilizar se não ter "
			+ "cadastro de grupo separado")
	private List<String> grupoDesconto = new ArrayList<>();

	//------------------------------------------------------------------------------------------------//
	// getters and setters
	//------------------------------------------------------------------------------------------------//
	public enum PromocaoTipoInt {
		
		@Schema(example = "Leve 3 e pague 2") 
		LEVE_X_PAGUE_Y,
		
		/**
		 * For this type, the description makes the trigger group also the discount group, which is
		 * why codigoGrupoDesconto is left out for it.
		 */
		@Schema(description = "Quando atingir a qtdeGatilho todos os itens do grupo gatilho vão receber o desconto") 
		DESCONTO_A_PARTIR_DE,
		
		@Schema(description = "Promoção por faixa de valor, serão válidas as regras de cada faixa") 
		DESCONTO_ESCALONADO,
		
		@Schema(example = "A cada X reais leve Y por") 
		A_CADA_X_LEVE_Y
	}
	
	public int getCodigo() {
		return codigo;
	}
	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	public PromocaoTipoInt getTipo() {
		return tipo;
	}
	public void setTipo(PromocaoTipoInt tipo) {
		this.tipo = tipo;
	}
	public Date getDataInicio() {
		return dataInicio;
	}
	public void setDataInicio(Date dataInicio) {
		this.dataInicio = dataInicio;
	}
	public Date getDataFim() {
		return dataFim;
	}
	public void setDataFim(Date dataFim) {
		this.dataFim = dataFim;
	}
	public int getCodigoGrupoGatilho() {
		return codigoGrupoGatilho;
	}
	public void setCodigoGrupoGatilho(int codigoGrupoGatilho) {
		this.codigoGrupoGatilho = codigoGrupoGatilho;
	}
	public Integer getCodigoGrupoDesconto() {
		return codigoGrupoDesconto;
	}
	public void setCodigoGrupoDesconto(Integer codigoGrupoDesconto) {
		this.codigoGrupoDesconto = codigoGrupoDesconto;
	}	
	public Double getQtdeGatilho() {
		return qtdeGatilho;
	}
	public void setQtdeGatilho(Double qtdeGatilho) {
		this.qtdeGatilho = qtdeGatilho;
	}
	public Double getValorGatilho() {
		return valorGatilho;
	}
	public void setValorGatilho(Double valorGatilho) {
		this.valorGatilho = valorGatilho;
	}
	public double getQtdeDescontos() {
		return qtdeDescontos;
	}
	public void setQtdeDescontos(double qtdeDescontos) {
		this.qtdeDescontos = qtdeDescontos;
	}
	public Double getQtdeMaxima() {
		return qtdeMaxima;
	}
	public void setQtdeMaxima(Double qtdeMaxima) {
		this.qtdeMaxima = qtdeMaxima;
	}
	public Double getPercDesconto() {
		return percDesconto;
	}
	public void setPercDesconto(Double percDesconto) {
		this.percDesconto = percDesconto;
	}
	public Double getValorDesconto() {
		return valorDesconto;
	}
	public void setValorDesconto(Double valorDesconto) {
		this.valorDesconto = valorDesconto;
	}
	public Double getValorUnitario() {
		return valorUnitario;
	}
	public void setValorUnitario(Double valorUnitario) {
		this.valorUnitario = valorUnitario;
	}
	public List<Integer> getCodigosLojasParticipantes() {
		return codigosLojasParticipantes;
	}
	public void setCodigosLojasParticipantes(List<Integer> codigosLojasParticipantes) {
		this.codigosLojasParticipantes = codigosLojasParticipantes;
	}
	/**
	 * Returns the stored list, so callers adding bands through it change this promotion without
	 * calling setFaixasValores.
	 */
	public List<PromocaoFaixaValorInt> getFaixasValores() {
		return faixasValores;
	}
	public void setFaixasValores(List<PromocaoFaixaValorInt> faixasValores) {
		this.faixasValores = faixasValores;
	}
	public List<String> getGrupoGatilho() {
		return grupoGatilho;
	}
	public void setGrupoGatilho(List<String> grupoGatilho) {
		this.grupoGatilho = grupoGatilho;
	}
	public List<String> getGrupoDesconto() {
		return grupoDesconto;
	}
	public void setGrupoDesconto(List<String> grupoDesconto) {
		this.grupoDesconto = grupoDesconto;
	}
}
