/*
 * Holds one voucher record as plain fields with getters and setters: validity window, minimum sale
 * value, discount, use and behaviour types, per-use value and limit, store, client CPF, product,
 * integration flag and campaign, plus a list of CuponVoucherDetalhe rows. The nested enums pair
 * each constant with a fixed numeric code and a text description, so a stored integer can be
 * matched to a constant through getCodigo. No method checks or links the fields. The link between
 * cpfCliente and COM_CLIENTE_PRE_CADASTRADO, named in the field comment and the enum text, is not
 * enforced here and is left to the code that reads the object.
 */
package daldanor.integracao.crm.petcamp;

import java.util.Date;
import java.util.List;

public class CuponVoucher {
	private long codigoVoucher;
	private Date validadeInicial;
	private Date validadeFinal;
	private double minimoVenda;
	private TipoDesconto tipoDesconto;
	private TipoUtilizacao tipoUtilizacao;
	private TipoAplicacao tipoAplicacao;
	private double valorAplicacao;
	private int limiteUtilizacao;
	private TipoComportamento tipoComportamento;
	private String codVoucherAlternativo;
	private String loja;
	private String cpfCliente; // para tipoComportamento =
	// COM_CLIENTE_PRE_CADASTRADO
	private String codigoProduto;
	/**
	 * Kept as a primitive int, so an unset value reads as 0; CuponVoucherUtilizado uses Integer
	 * for the same field, where unset reads as null.
	 */
	private int integrado;
	private Date dataInclusao;
	private int idCampanha;

	/**
	 * Package-private, unlike the other fields, so classes in daldanor.integracao.crm.petcamp can
	 * read or replace the list directly without the accessors; it stays null until setDetalhes is
	 * called.
	 */
	List<CuponVoucherDetalhe> detalhes;
	
	/**
	 * Codes 0 and 1 match the constants' declaration order, so getCodigo and ordinal() give the
	 * same number; reordering the constants would make them differ.
	 */
	public enum TipoDesconto {
		DESCONTO_VOUCHER_COMPRA(0, "DESCONTO DO VOUCHER NA COMPRA(SUBTOTAL)"), DESCONTO_VOUCHER_ITEM(1, "DESCONTO DO VOUCHER NO ITEM");

		private int codigo;
		private String descricao;

		<T> TipoDesconto(int codigo, String descricao) {
			this.codigo = codigo;
			this.descricao = descricao;
		}

		public int getCodigo() {
			return codigo;
		}

		public String getDescricao() {
			return descricao;
		}

	}

	public enum TipoUtilizacao {
		REUTILIZAVEL(0, "REUTILIZÁVEL"), UTILIZACAO_UNICA(1, "UTILIZAÇÃO ÚNICA");

		private int codigo;
		private String descricao;

		<T> TipoUtilizacao(int codigo, String descricao) {
			this.codigo = codigo;
			this.descricao = descricao;
		}

		public int getCodigo() {
			return codigo;
		}

		public String getDescricao() {
			return descricao;
		}

	}

	/**
	 * Unlike the other two enums, this one has setters; enum constants are single shared
	 * instances, so setCodigo or setDescricao changes the value seen by every voucher holding that
	 * constant for the rest of the run.
	 */
	public enum TipoComportamento {
		SEM_OU_COM_CLIENTE_IDENTIFICADO(0, "SEM CLIENTE IDENTIFICADO OU COM CLIENTE IDENTIFICADO"), COM_CLIENTE_PRE_CADASTRADO(1,
				"APENAS COM UM CLIENTE PRÉ-CADASTRADO NO VOUCHER(VERIFICAR cpfCliente)"), QUALQUER_CLIENTE_CADASTRADO(2, "QUALQUER CLIENTE CADASTRADO");

		private int codigo;
		private String descricao;

		<T> TipoComportamento(int codigo, String descricao) {
			this.codigo = codigo;
			this.descricao = descricao;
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

	}

	public long getCodigoVoucher() {
		return codigoVoucher;
	}

	public void setCodigoVoucher(long codigoVoucher) {
		this.codigoVoucher = codigoVoucher;
	}

	public Date getValidadeInicial() {
		return validadeInicial;
	}

	public void setValidadeInicial(Date validadeInicial) {
		this.validadeInicial = validadeInicial;
	}

	public Date getValidadeFinal() {
		return validadeFinal;
	}

	public void setValidadeFinal(Date validadeFinal) {
		this.validadeFinal = validadeFinal;
	}

	public double getMinimoVenda() {
		return minimoVenda;
	}

	public void setMinimoVenda(double minimoVenda) {
		this.minimoVenda = minimoVenda;
	}

	public TipoDesconto getTipoDesconto() {
		return tipoDesconto;
	}

	public void setTipoDesconto(TipoDesconto tipoDesconto) {
		this.tipoDesconto = tipoDesconto;
	}

	public TipoUtilizacao getTipoUtilizacao() {
		return tipoUtilizacao;
	}

	public void setTipoUtilizacao(TipoUtilizacao tipoUtilizacao) {
		this.tipoUtilizacao = tipoUtilizacao;
	}

	public TipoAplicacao getTipoAplicacao() {
		return tipoAplicacao;
	}

	public void setTipoAplicacao(TipoAplicacao tipoAplicacao) {
		this.tipoAplicacao = tipoAplicacao;
	}

	public double getValorAplicacao() {
		return valorAplicacao;
	}

	public void setValorAplicacao(double valorAplicacao) {
		this.valorAplicacao = valorAplicacao;
	}

	public String getCpfCliente() {
		return cpfCliente;
	}

	public void setCpfCliente(String cpfCliente) {
		this.cpfCliente = cpfCliente;
	}

	public String getCodigoProduto() {
		return codigoProduto;
	}

	public void setCodigoProduto(String codigoProduto) {
		this.codigoProduto = codigoProduto;
	}

	public String getLoja() {
		return loja;
	}

	public void setLoja(String loja) {
		this.loja = loja;
	}

	public int getLimiteUtilizacao() {
		return limiteUtilizacao;
	}

	public void setLimiteUtilizacao(int limiteUtilizacao) {
		this.limiteUtilizacao = limiteUtilizacao;
	}

	public TipoComportamento getTipoComportamento() {
		return tipoComportamento;
	}

	public void setTipoComportamento(TipoComportamento tipoComportamento) {
		this.tipoComportamento = tipoComportamento;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made through it show up in this
	 * voucher.
	 */
	public List<CuponVoucherDetalhe> getDetalhes() {
		return detalhes;
	}

	public void setDetalhes(List<CuponVoucherDetalhe> detalhes) {
		this.detalhes = detalhes;
	}
	public int getIdCampanha() {
		return idCampanha;
	}

	public void setIdCampanha(int idCampanha) {
		this.idCampanha = idCampanha;
	}
	public Date getDataInclusao() {
		return dataInclusao;
	}

	public void setDataInclusao(Date dataInclusao) {
		this.dataInclusao = dataInclusao;
	}

	public int getIntegrado() {
		return integrado;
	}

	public void setIntegrado(int integrado) {
		this.integrado = integrado;
	}

	public String getCodVoucherAlternativo() {
		return codVoucherAlternativo;
	}

	public void setCodVoucherAlternativo(String codVoucherAlternativo) {
		this.codVoucherAlternativo = codVoucherAlternativo;
	}

}
