/*
 * Groups the payment data of a CF-e: a list of MP entries, each holding a payment code, a value, a
 * card administrator code and an authorization number, plus a change value. MP is an inner class,
 * so each entry must be built with pagamento.new MP() before it is added to the list.
 */
package daldanor.cfe;

import java.util.ArrayList;
import java.util.List;

public class PagamentoCFe {
	
	public class MP {
		@AnotacoesCFe(tagXML = "cMP", ordenacao = 1, obrigatorio = true, tamanhoCampo = 2, noPai = "MP"
				, preecherZero = true, descricao = "Código do Meio de Pagamento empregado para quitação do CF-e")
		private int codMeioPagto;

		@AnotacoesCFe(tagXML = "vMP", ordenacao = 2, obrigatorio = true, tamanhoCampo = 15, noPai = "MP"
				, digitos = 2, descricao = "Valor do Meio de Pagamento empregado para quitação do CF-e")
		private double vrMeioPagto;
		
		/**
		 * cAdmC is the only MP field without noPai. It is a boxed Integer that stays null when
		 * unset.
		 */
		@AnotacoesCFe(tagXML = "cAdmC", ordenacao = 3, tamanhoCampo = 3)
		private Integer codAdmCartao;
		
		@AnotacoesCFe(tagXML = "cAut", ordenacao = 4, tamanhoCampo = 20, noPai = "MP"
				, descricao = "Número de autorização da operação cartão de crédito e/ou Débito")
		private String numeroAutorizacao;

		public int getCodMeioPagto() {
			return codMeioPagto;
		}

		public void setCodMeioPagto(int codMeioPagto) {
			this.codMeioPagto = codMeioPagto;
		}

		public double getVrMeioPagto() {
			return vrMeioPagto;
		}

		public void setVrMeioPagto(double vrMeioPagto) {
			this.vrMeioPagto = vrMeioPagto;
		}

		public Integer getCodAdmCartao() {
			return codAdmCartao;
		}

		public void setCodAdmCartao(Integer codAdmCartao) {
			this.codAdmCartao = codAdmCartao;
		}

		public String getNumeroAutorizacao() {
			return numeroAutorizacao;
		}

		public void setNumeroAutorizacao(String numeroAutorizacao) {
			this.numeroAutorizacao = numeroAutorizacao;
		}
	}
	
	/**
	 * Starts as an empty list, so getMp on a new object returns a usable list. setMp stores the
	 * caller's reference without copying it, and getMp returns that same list, so adding to it
	 * changes this object; setMp(null) makes getMp return null.
	 */
	@AnotacoesCFe(tagXML = "MP", ordenacao = 1, obrigatorio = true, tamanhoCampo = 10
			, noPai = "pgto", descricao = "Informações dos Meios de Pagamento empregados na quitação do CF-e")
	private List<MP> mp = new ArrayList<>();
	
	/**
	 * A primitive double, so it reads 0.0 when never set. gerarXML = false appears on no other
	 * field here.
	 */
	@AnotacoesCFe(tagXML = "vTroco", ordenacao = 4, tamanhoCampo = 15, noPai = "pgto", gerarXML = false
			, digitos = 2, descricao = "Valor do Meio de Pagamento empregado para quitação do CF-e")
	private double vrTroco;

	public List<MP> getMp() {
		return mp;
	}

	public void setMp(List<MP> mp) {
		this.mp = mp;
	}

	public double getVrTroco() {
		return vrTroco;
	}

	public void setVrTroco(double vrTroco) {
		this.vrTroco = vrTroco;
	}	
}
