/*
 * Models the PIS data of a CF-e item. PIS wraps five optional variants: PISAliq holds a base and a
 * percent rate, PISQtde holds a quantity and a value rate, PISNT and PISSN hold only a CST, and
 * PISOutr holds all four values as optional fields. PISST is a separate block. Every class is
 * inner, so construction must follow the nesting: PIS p = cfe.new PIS(); PISAliq a = p.new
 * PISAliq(). The top-level pis and pisst fields carry no annotation, unlike the fields inside the
 * nested classes.
 */
package daldanor.cfe;

public class PisCFe {
	
	public class PIS {
		
		/**
		 * The five variant fields take ordenacao 1 to 5, and nothing ties them together, so any
		 * number of them may be set at once.
		 */
		@AnotacoesCFe(tagXML = "PISAliq", ordenacao = 1)
		private PISAliq pisAliq;
		
		@AnotacoesCFe(tagXML = "PISQtde", ordenacao = 2)
		private PISQtde pisQtde;
		
		@AnotacoesCFe(tagXML = "PISNT", ordenacao = 3)
		private PISNT pisnt;
		
		@AnotacoesCFe(tagXML = "PISSN", ordenacao = 4)
		private PISSN pissn;
		
		@AnotacoesCFe(tagXML = "PISOutr", ordenacao = 5)
		private PISOutr pisOutr;

		public class PISAliq {
			
			/**
			 * cst is a boxed Integer but getCst returns int, so reading it before setCst throws
			 * NullPointerException on unboxing. vrBase and aliq are primitives and read 0.0 until
			 * set.
			 */
			@AnotacoesCFe(tagXML = "CST", ordenacao = 1, obrigatorio = true, tamanhoCampo = 2
					, validarZero = false, preecherZero = true, descricao = "Código de Situação Tributária do PIS")
			private Integer cst;
			
			@AnotacoesCFe(tagXML = "vBC", ordenacao = 2, obrigatorio = true, tamanhoCampo = 15, digitos = 2
					, descricao = "Valor da Base de Cálculo do PIS")
			private double vrBase;
			
			/**
			 * pPIS takes digitos = 4 within tamanhoCampo = 5, whereas vBC above takes digitos = 2
			 * within 15.
			 */
			@AnotacoesCFe(tagXML = "pPIS", ordenacao = 3, obrigatorio = true, tamanhoCampo = 5, digitos = 4
					, descricao = "Alíquota do PIS (em percentual)")
			private double aliq;
			
			public int getCst() {
				return cst;
			}

			public void setCst(int cst) {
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

		public PISAliq getPisAliq() {
			return pisAliq;
		}

		public void setPisAliq(PISAliq pisAliq) {
			this.pisAliq = pisAliq;
		}

		public class PISQtde {
			
			/**
			 * Unlike in PISAliq, this CST getter returns the boxed Integer, so an unset value
			 * comes back as null instead of throwing.
			 */
			@AnotacoesCFe(tagXML = "CST", ordenacao = 1, obrigatorio = true, tamanhoCampo = 2
					, preecherZero = true, validarZero = false, descricao = "Código de Situação Tributária do PIS")
			private Integer cst;
			
			/**
			 * qBCProd and vAliqProd both use digitos = 4, with sizes of 16 and 15.
			 */
			@AnotacoesCFe(tagXML = "qBCProd", ordenacao = 2, obrigatorio = true, tamanhoCampo = 16, digitos = 4
					, descricao = "Quantidade Vendida")
			private double qtdeBase;
			
			@AnotacoesCFe(tagXML = "vAliqProd", ordenacao = 3, obrigatorio = true, tamanhoCampo = 15, digitos = 4
					, descricao = "Alíquota do PIS (em reais)")
			private double vrAliq;

			public Integer getCst() {
				return cst;
			}

			public void setCst(Integer cst) {
				this.cst = cst;
			}

			public double getQtdeBase() {
				return qtdeBase;
			}

			public void setQtdeBase(double qtdeBase) {
				this.qtdeBase = qtdeBase;
			}

			public double getVrAliq() {
				return vrAliq;
			}

			public void setVrAliq(double vrAliq) {
				this.vrAliq = vrAliq;
			}
		}

		public PISQtde getPisQtde() {
			return pisQtde;
		}

		public void setPisQtde(PISQtde pisQtde) {
			this.pisQtde = pisQtde;
		}

		public class PISNT {
			
			@AnotacoesCFe(tagXML = "CST", ordenacao = 1, obrigatorio = true, tamanhoCampo = 2
					, preecherZero = true, validarZero = false, descricao = "Código de Situação Tributária do PIS")
			private Integer cst;

			public Integer getCst() {
				return cst;
			}

			public void setCst(Integer cst) {
				this.cst = cst;
			}
		}

		public PISNT getPisnt() {
			return pisnt;
		}

		public void setPisnt(PISNT pisnt) {
			this.pisnt = pisnt;
		}

		public class PISSN {
			
			/**
			 * This CST omits preecherZero and validarZero, which every other PIS CST here sets, so
			 * both flags take the annotation's defaults.
			 */
			@AnotacoesCFe(tagXML = "CST", ordenacao = 1, obrigatorio = true, tamanhoCampo = 2
					, descricao = "Código de Situação Tributária do PIS")
			private Integer cst;

			public Integer getCst() {
				return cst;
			}

			public void setCst(Integer cst) {
				this.cst = cst;
			}
			
		}

		public PISSN getPissn() {
			return pissn;
		}

		public void setPissn(PISSN pissn) {
			this.pissn = pissn;
		}

		public class PISOutr {
			
			@AnotacoesCFe(tagXML = "CST", ordenacao = 1, obrigatorio = true, tamanhoCampo = 2
					, preecherZero = true, validarZero = false, descricao = "Código de Situação Tributária do PIS")
			private Integer cst;
			
			/**
			 * In PISOutr only CST is required. The four values below lack obrigatorio and are
			 * boxed Doubles, so each reads null until set, and a caller may fill the base-and-rate
			 * pair, the quantity pair or neither.
			 */
			@AnotacoesCFe(tagXML = "vBC", ordenacao = 2, tamanhoCampo = 15, digitos = 2
					, descricao = "Valor da Base de Cálculo do PIS")
			private Double vrBase;
			
			@AnotacoesCFe(tagXML = "pPIS", ordenacao = 3, tamanhoCampo = 5, digitos = 4
					, descricao = "Alíquota do PIS (em percentual)")
			private Double aliq;
			
			@AnotacoesCFe(tagXML = "qBCProd", ordenacao = 4, tamanhoCampo = 16, digitos = 4
					, descricao = "Quantidade Vendida")
			private Double qtde;
			
			@AnotacoesCFe(tagXML = "vAliqProd", ordenacao = 5, tamanhoCampo = 15, digitos = 4
					, descricao = "Alíquota do PIS (em reais)")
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

		public PISOutr getPisOutr() {
			return pisOutr;
		}

		public void setPisOutr(PISOutr pisOutr) {
			this.pisOutr = pisOutr;
		}
	}
	
	/**
	 * PISST is an inner class of PisCFe itself, not of PIS, so it is built with cfe.new PISST().
	 * Its four values are optional boxed Doubles with no descricao.
	 */
	public class PISST {
		@AnotacoesCFe(tagXML = "vBC", ordenacao = 1, tamanhoCampo = 15, digitos = 2)
		private Double vrBase;
		
		@AnotacoesCFe(tagXML = "pPIS", ordenacao = 2, tamanhoCampo = 5, digitos = 4)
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

	/**
	 * Both blocks start null, and neither getter creates a block on demand.
	 */
	private PIS pis;
	private PISST pisst;

	public PIS getPis() {
		return pis;
	}

	public void setPis(PIS pis) {
		this.pis = pis;
	}
	
	public PISST getPisst() {
		return pisst;
	}

	public void setPisst(PISST pisst) {
		this.pisst = pisst;
	}

}
