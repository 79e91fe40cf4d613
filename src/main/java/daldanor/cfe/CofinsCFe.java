/*
 * Holds the COFINS tax data of one CF-e item as a tree of plain holders. Each field's XML tag,
 * order, size and decimal places are declared only in @AnotacoesCFe, and there is no serialization
 * logic here. The outer object keeps two groups, COFINS and COFINSST, each reached through its
 * getter and setter. COFINS in turn holds five alternative subgroups, each a different way of
 * stating the tax. Every nested class is an inner (non-static) class, so an instance needs its
 * enclosing one, as in cofinsCFe.new COFINS() and then cofins.new COFINSAliq().
 */
package daldanor.cfe;

public class CofinsCFe {

	/**
	 * Starts null and has no annotation of its own. It stays null until setCofins is called, and
	 * the same holds for cofinsst with setCofinsst.
	 */
	private COFINS cofins;

	private COFINSST cofinsst;

	/**
	 * Holds five subgroups with ordenacao 1 to 5. Nothing here stops more than one being set at
	 * once, so the caller decides which one to fill and leaves the rest null.
	 */
	public class COFINS {

		@AnotacoesCFe(tagXML = "COFINSAliq", ordenacao = 1)
		private COFINSAliq cofinsAliq;

		@AnotacoesCFe(tagXML = "COFINSQtde", ordenacao = 2)
		private COFINSQtde cofinsQtde;

		@AnotacoesCFe(tagXML = "COFINSNT", ordenacao = 3)
		private COFINSNT cofinsnt;

		@AnotacoesCFe(tagXML = "COFINSSN", ordenacao = 4)
		private COFINSSN cofinssn;

		@AnotacoesCFe(tagXML = "COFINSOutr", ordenacao = 5)
		private COFINSOutr cofinsOutr;

		/**
		 * Percentage form. All three fields are marked obrigatorio, and vrBase and aliq are
		 * primitive doubles, so they read 0.0 rather than null when never set.
		 */
		public class COFINSAliq {

			@AnotacoesCFe(tagXML = "CST", ordenacao = 1, obrigatorio = true, tamanhoCampo = 2, preecherZero = true, validarZero = false, descricao = "Código de Situação Tributária da COFINS")
			private Integer cst;

			@AnotacoesCFe(tagXML = "vBC", ordenacao = 2, obrigatorio = true, tamanhoCampo = 15, digitos = 2, descricao = "Valor da Base de Cálculo da COFINS")
			private double vrBase;

			@AnotacoesCFe(tagXML = "pCOFINS", ordenacao = 3, obrigatorio = true, tamanhoCampo = 5, digitos = 4, descricao = "Alíquota da COFINS (em percentual)")
			private double aliq;

			public Integer getCst() {
				return cst;
			}

			public void setCst(Integer cst) {
				this.cst = cst;
			}

			public double getVrBase() {
				return vrBase;
			}

			public void setVrBase(double vrBase) {
				this.vrBase = vrBase;
			}

			public double getAliq() {
				return aliq;
			}

			public void setAliq(double aliq) {
				this.aliq = aliq;
			}
		}

		public COFINSAliq getCofinsAliq() {
			return cofinsAliq;
		}

		public void setCofinsAliq(COFINSAliq cofinsAliq) {
			this.cofinsAliq = cofinsAliq;
		}

		/**
		 * Quantity form. A quantity sold and a rate in reais take the place of the base and
		 * percentage of COFINSAliq, and as there the doubles default to 0.0.
		 */
		public class COFINSQtde {

			@AnotacoesCFe(tagXML = "CST", ordenacao = 1, obrigatorio = true, tamanhoCampo = 2, preecherZero = true, validarZero = false, descricao = "Código de Situação Tributária da COFINS")
			private Integer cst;

			@AnotacoesCFe(tagXML = "qBCProd", ordenacao = 2, obrigatorio = true, tamanhoCampo = 16, digitos = 4, descricao = "Quantidade Vendida")
			private double qtde;

			@AnotacoesCFe(tagXML = "vAliqProd", ordenacao = 3, obrigatorio = true, tamanhoCampo = 15, digitos = 4, descricao = "Alíquota da COFINS (em reais)")
			private double vrAliq;

			public Integer getCst() {
				return cst;
			}

			public void setCst(Integer cst) {
				this.cst = cst;
			}

			public double getQtde() {
				return qtde;
			}

			public void setQtde(double qtde) {
				this.qtde = qtde;
			}

			public double getVrAliq() {
				return vrAliq;
			}

			public void setVrAliq(double vrAliq) {
				this.vrAliq = vrAliq;
			}
		}

		public COFINSQtde getCofinsQtde() {
			return cofinsQtde;
		}

		public void setCofinsQtde(COFINSQtde cofinsQtde) {
			this.cofinsQtde = cofinsQtde;
		}

		/**
		 * COFINSNT and COFINSSN carry only the CST, with the same annotation as the other
		 * subgroups. Because cst is an Integer, it is null until set.
		 */
		public class COFINSNT {

			@AnotacoesCFe(tagXML = "CST", ordenacao = 1, obrigatorio = true, tamanhoCampo = 2, preecherZero = true, validarZero = false, descricao = "Código de Situação Tributária da COFINS")
			private Integer cst;

			public Integer getCst() {
				return cst;
			}

			public void setCst(Integer cst) {
				this.cst = cst;
			}
		}

		public COFINSNT getCofinsnt() {
			return cofinsnt;
		}

		public void setCofinsnt(COFINSNT cofinsnt) {
			this.cofinsnt = cofinsnt;
		}

		public class COFINSSN {

			@AnotacoesCFe(tagXML = "CST", ordenacao = 1, obrigatorio = true, tamanhoCampo = 2, preecherZero = true, validarZero = false, descricao = "Código de Situação Tributária da COFINS")
			private Integer cst;

			public Integer getCst() {
				return cst;
			}

			public void setCst(Integer cst) {
				this.cst = cst;
			}
		}

		public COFINSSN getCofinssn() {
			return cofinssn;
		}

		public void setCofinssn(COFINSSN cofinssn) {
			this.cofinssn = cofinssn;
		}

		/**
		 * Catch-all form. Only cst is obrigatorio, and the four amounts are boxed Double without
		 * obrigatorio, so any of them may be left null, unlike the primitive fields of COFINSAliq
		 * and COFINSQtde. None of its annotations has a descricao.
		 */
		public class COFINSOutr {

			@AnotacoesCFe(tagXML = "CST", ordenacao = 1, obrigatorio = true, tamanhoCampo = 2, preecherZero = true, validarZero = false)
			private Integer cst;

			@AnotacoesCFe(tagXML = "vBC", ordenacao = 2, tamanhoCampo = 15, digitos = 2)
			private Double vrBase;

			@AnotacoesCFe(tagXML = "pCOFINS", ordenacao = 3, tamanhoCampo = 5, digitos = 4)
			private Double aliq;

			@AnotacoesCFe(tagXML = "qBCProd", ordenacao = 4, tamanhoCampo = 16, digitos = 4)
			private Double qtde;

			@AnotacoesCFe(tagXML = "vAliqProd", ordenacao = 5, tamanhoCampo = 15, digitos = 4)
			private Double vrAliq;

			public Integer getCst() {
				return cst;
			}

			public void setCst(Integer cst) {
				this.cst = cst;
			}

			public Double getVrBase() {
				return vrBase;
			}

			public void setVrBase(Double vrBase) {
				this.vrBase = vrBase;
			}

			public Double getAliq() {
				return aliq;
			}

			public void setAliq(Double aliq) {
				this.aliq = aliq;
			}

			public Double getQtde() {
				return qtde;
			}

			public void setQtde(Double qtde) {
				this.qtde = qtde;
			}

			public Double getVrAliq() {
				return vrAliq;
			}

			public void setVrAliq(Double vrAliq) {
				this.vrAliq = vrAliq;
			}
		}

		public COFINSOutr getCofinsOutr() {
			return cofinsOutr;
		}

		public void setCofinsOutr(COFINSOutr cofinsOutr) {
			this.cofinsOutr = cofinsOutr;
		}
	}

	/**
	 * Substitution group with the same four amounts as COFINSOutr, numbered 1 to 4. All four are
	 * optional Double, and the group has no CST field.
	 */
	public class COFINSST {

		@AnotacoesCFe(tagXML = "vBC", ordenacao = 1, tamanhoCampo = 15, digitos = 2)
		private Double vrBase;

		@AnotacoesCFe(tagXML = "pCOFINS", ordenacao = 2, tamanhoCampo = 5, digitos = 4)
		private Double aliq;

		@AnotacoesCFe(tagXML = "qBCProd", ordenacao = 3, tamanhoCampo = 16, digitos = 4)
		private Double qtde;

		@AnotacoesCFe(tagXML = "vAliqProd", ordenacao = 4, tamanhoCampo = 15, digitos = 4)
		private Double vrAliq;

		public Double getVrBase() {
			return vrBase;
		}

		public void setVrBase(Double vrBase) {
			this.vrBase = vrBase;
		}

		public Double getAliq() {
			return aliq;
		}

		public void setAliq(Double aliq) {
			this.aliq = aliq;
		}

		public Double getQtde() {
			return qtde;
		}

		public void setQtde(Double qtde) {
			this.qtde = qtde;
		}

		public Double getVrAliq() {
			return vrAliq;
		}

		public void setVrAliq(Double vrAliq) {
			this.vrAliq = vrAliq;
		}
	}

	public COFINS getCofins() {
		return cofins;
	}

	public void setCofins(COFINS cofins) {
		this.cofins = cofins;
	}

	public COFINSST getCofinsst() {
		return cofinsst;
	}

	public void setCofinsst(COFINSST cofinsst) {
		this.cofinsst = cofinsst;
	}
}
