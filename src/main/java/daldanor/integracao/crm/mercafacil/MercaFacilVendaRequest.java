/*
 * Sale payload built by the PDV and sent to the CRM. It carries the sale's identification, gross
 * and net totals, one Produto per line and one MeioPagtos per tender. Products and tenders are
 * inner classes, so each one is created from the sale instance and added to the live lists
 * returned by getItens and getPagtos. temDesconto compares the gross and net figures to decide
 * whether CRM discounts were used.
 */
package daldanor.integracao.crm.mercafacil;

import java.util.ArrayList;
import java.util.List;

/**
 * Closed sale sent to the CRM (or reversed): identification, totals, products and payments.
 */
public class MercaFacilVendaRequest extends MercaFacilTransacaoRequest {

	/**
	 * Tender kinds reported to the CRM. CASHBACK marks the part paid from the customer's cashback
	 * balance.
	 */
	public enum TipoMeioPagto {
		DINHEIRO,
		CREDITO,
		DEBITO,
		PIX,
		CASHBACK,
		OUTROS
	}

	/**
	 * Non-static inner class, created as venda.new Produto(). valorBruto and valorLiquido are the
	 * line totals before and after discount, and temDesconto compares them.
	 */
	public class Produto {
		private String codigo;
		private String ean;
		private String descricao;
		private double qtde;
		private double valorUnitario;
		private double valorBruto;
		private double valorLiquido;

		public String getCodigo() {
			return codigo;
		}

		public void setCodigo(String codigo) {
			this.codigo = codigo;
		}

		public String getEan() {
			return ean;
		}

		public void setEan(String ean) {
			this.ean = ean;
		}

		public String getDescricao() {
			return descricao;
		}

		public void setDescricao(String descricao) {
			this.descricao = descricao;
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

		public double getValorBruto() {
			return valorBruto;
		}

		public void setValorBruto(double valorBruto) {
			this.valorBruto = valorBruto;
		}

		public double getValorLiquido() {
			return valorLiquido;
		}

		public void setValorLiquido(double valorLiquido) {
			this.valorLiquido = valorLiquido;
		}
	}

	/**
	 * Non-static inner class, created as venda.new MeioPagtos(). The operator and brand are each
	 * kept both as a code and as a name.
	 */
	public class MeioPagtos {
		private TipoMeioPagto tipo;
		private double valor;
		/**
		 * Number of instalments for card tenders. It stays 0 unless it is set.
		 */
		private int qtdeParcela;
		private String codigoOperadora;
		private String operadora;
		private String codigoBandeira;
		private String bandeira;

		public TipoMeioPagto getTipo() {
			return tipo;
		}

		public void setTipo(TipoMeioPagto tipo) {
			this.tipo = tipo;
		}

		public double getValor() {
			return valor;
		}

		public void setValor(double valor) {
			this.valor = valor;
		}

		public int getQtdeParcela() {
			return qtdeParcela;
		}

		public void setQtdeParcela(int qtdeParcela) {
			this.qtdeParcela = qtdeParcela;
		}

		public String getCodigoOperadora() {
			return codigoOperadora;
		}

		public void setCodigoOperadora(String codigoOperadora) {
			this.codigoOperadora = codigoOperadora;
		}

		public String getOperadora() {
			return operadora;
		}

		public void setOperadora(String operadora) {
			this.operadora = operadora;
		}

		public String getCodigoBandeira() {
			return codigoBandeira;
		}

		public void setCodigoBandeira(String codigoBandeira) {
			this.codigoBandeira = codigoBandeira;
		}

		public String getBandeira() {
			return bandeira;
		}

		public void setBandeira(String bandeira) {
			this.bandeira = bandeira;
		}
	}

	private String origem;
	private String codigoPdv;
	private String codigoOperador;
	private String cpfCnpj;
	private String coo;
	private String data;
	private String hora;
	/**
	 * The sale totals before and after discounts. temDesconto compares them first.
	 */
	private double valorBruto;
	private double valorLiquido;
	/**
	 * Both lists start empty and have no setters, so entries are appended through the getters.
	 */
	private List<Produto> itens = new ArrayList<>();
	private List<MeioPagtos> pagtos = new ArrayList<>();

	/**
	 * True when the sale or any product was sold for less than its gross value, i.e. the CRM's
	 * discounts were applied and the transaction must be confirmed.
	 */
	public boolean temDesconto() {
		// Strict less-than comparison on doubles. For example, gross 100 and net 95 returns true,
		// while net 100.5 against gross 100 (a surcharge) does not count. Any tiny rounding gap
		// below gross also counts.
		if (valorLiquido < valorBruto) {
			return true;
		}
		// Reached only when the sale totals show no discount. For example, totals of 100/100 with
		// one line at gross 10 and net 8 still return true.
		for (Produto p : itens) {
			if (p.getValorLiquido() < p.getValorBruto()) {
				return true;
			}
		}
		return false;
	}

	public String getOrigem() {
		return origem;
	}

	public void setOrigem(String origem) {
		this.origem = origem;
	}

	public String getCodigoPdv() {
		return codigoPdv;
	}

	public void setCodigoPdv(String codigoPdv) {
		this.codigoPdv = codigoPdv;
	}

	public String getCodigoOperador() {
		return codigoOperador;
	}

	public void setCodigoOperador(String codigoOperador) {
		this.codigoOperador = codigoOperador;
	}

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public String getCoo() {
		return coo;
	}

	public void setCoo(String coo) {
		this.coo = coo;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getHora() {
		return hora;
	}

	public void setHora(String hora) {
		this.hora = hora;
	}

	public double getValorBruto() {
		return valorBruto;
	}

	public void setValorBruto(double valorBruto) {
		this.valorBruto = valorBruto;
	}

	public double getValorLiquido() {
		return valorLiquido;
	}

	public void setValorLiquido(double valorLiquido) {
		this.valorLiquido = valorLiquido;
	}

	public List<Produto> getItens() {
		return itens;
	}

	public List<MeioPagtos> getPagtos() {
		return pagtos;
	}
}
