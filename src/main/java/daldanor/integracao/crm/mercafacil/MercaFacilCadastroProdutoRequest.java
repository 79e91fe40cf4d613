/*
 * Request body carrying the product master list. Callers create Produto entries and add them to
 * the list that getProdutos returns. Each Produto is filled only through setters, so it is written
 * out from its fields.
 */
package daldanor.integracao.crm.mercafacil;

import java.util.ArrayList;
import java.util.List;

/**
 * Product master upload to the CRM.
 */
public class MercaFacilCadastroProdutoRequest {

	public enum UnidadeMedida {
		UN,
		KG,
		LT;

		/**
		 * Maps a unit abbreviation (any case) to the CRM unit; anything not weighed or liquid is a
		 * unit.
		 */
		public static UnidadeMedida fromStr(String sigla) {
			if (sigla != null) {
				for (UnidadeMedida u : values()) {
					if (u.name().equalsIgnoreCase(sigla.trim())) {
						return u;
					}
				}
			}
			return UN;
		}
	}

	/**
	 * This is a non-static inner class, so each instance must be created from a request instance,
	 * as in request.new Produto().
	 */
	public class Produto {
		private String codigo;
		private String ean;
		private String descricao;
		private UnidadeMedida unidade;
		private boolean ativo;
		private double custo;
		private double preco;
		private String departamento;
		private String grupo;
		private String familia;

		public void setCodigo(String codigo) {
			this.codigo = codigo;
		}

		public void setEan(String ean) {
			this.ean = ean;
		}

		public void setDescricao(String descricao) {
			this.descricao = descricao;
		}

		public void setUnidade(UnidadeMedida unidade) {
			this.unidade = unidade;
		}

		public void setAtivo(boolean ativo) {
			this.ativo = ativo;
		}

		public void setCusto(double custo) {
			this.custo = custo;
		}

		public void setPreco(double preco) {
			this.preco = preco;
		}

		public void setDepartamento(String departamento) {
			this.departamento = departamento;
		}

		public void setGrupo(String grupo) {
			this.grupo = grupo;
		}

		public void setFamilia(String familia) {
			this.familia = familia;
		}
	}

	/**
	 * Starts empty and has no setter, so products are added to the live list returned by
	 * getProdutos.
	 */
	private List<Produto> produtos = new ArrayList<>();

	public List<Produto> getProdutos() {
		return produtos;
	}
}
