/*
 * Holds the ICMS data of a CF-e item as four optional variant blocks, each a nested class with its
 * own annotated fields and plain getters and setters. Every field carries an AnotacoesCFe
 * annotation giving a tag name, an ordering number, a field size and flags, so the layout is kept
 * as metadata. The nested classes are inner, not static, so a block must be built from an existing
 * holder, as in holder.new ICMS00(), and then passed to the matching setter.
 */
package daldanor.cfe;

public class IcmsCFe {
	
	/**
	 * All four variant fields share ordenacao = 1, and the class does not enforce that only one is
	 * set, so choosing which block to fill is up to the caller.
	 */
	@AnotacoesCFe(tagXML = "ICMS00", ordenacao = 1)
	private ICMS00 icms00;
	
	@AnotacoesCFe(tagXML = "ICMS40", ordenacao = 1)
	private ICMS40 icms40;
	
	@AnotacoesCFe(tagXML = "ICMSSN102", ordenacao = 1)
	private ICMSSN102 icmssn102;
	
	@AnotacoesCFe(tagXML = "ICMSSN900", ordenacao = 1)
	private ICMSSN900 icmssn900;

	public class ICMS00 {
		
		/**
		 * Origin and CST are boxed Integers, so an unset value stays null; both set validarZero =
		 * false, while pICMS below keeps that flag at its default.
		 */
		@AnotacoesCFe(tagXML = "Orig", ordenacao = 1, obrigatorio = true, tamanhoCampo = 1, validarZero = false
				, descricao = "Origem da mercadoria")
		private Integer origem;
		
		@AnotacoesCFe(tagXML = "CST", ordenacao = 2, obrigatorio = true, tamanhoCampo = 2, preecherZero = true
				, validarZero = false, descricao = "Tributação do ICMS ")
		private Integer cst;
		
		/**
		 * pICMS takes digitos = 2 within tamanhoCampo = 5 and is a boxed Double, so it also reads
		 * null until it is set.
		 */
		@AnotacoesCFe(tagXML = "pICMS", ordenacao = 3, obrigatorio = true, tamanhoCampo = 5, digitos = 2
				, descricao = "Alíquota efetiva do imposto")
		private Double aliq;
		
		public Integer getOrigem() {
			return origem;
		}

		public void setOrigem(Integer origem) {
			this.origem = origem;
		}

		public Integer getCst() {
			return cst;
		}

		public void setCst(Integer cst) {
			this.cst = cst;
		}

		public Double getAliq() {
			return aliq;
		}

		public void setAliq(Double aliq) {
			this.aliq = aliq;
		}
	}

	public ICMS00 getIcms00() {
		return icms00;
	}

	public void setIcms00(ICMS00 icms00) {
		this.icms00 = icms00;
	}

	/**
	 * ICMS40 carries only origin and CST, with the same annotations as in ICMS00, and has no rate
	 * field.
	 */
	public class ICMS40 {
		
		@AnotacoesCFe(tagXML = "Orig", ordenacao = 1, obrigatorio = true, tamanhoCampo = 1, validarZero = false
				, descricao = "Origem da mercadoria")
		private Integer origem;
		
		@AnotacoesCFe(tagXML = "CST", ordenacao = 2, obrigatorio = true, tamanhoCampo = 2, preecherZero = true
				, validarZero = false, descricao = "Tributação do ICMS ")
		private Integer cst;

		public Integer getOrigem() {
			return origem;
		}

		public void setOrigem(Integer origem) {
			this.origem = origem;
		}

		public Integer getCst() {
			return cst;
		}

		public void setCst(Integer cst) {
			this.cst = cst;
		}
	}

	public ICMS40 getIcms40() {
		return icms40;
	}

	public void setIcms40(ICMS40 icms40) {
		this.icms40 = icms40;
	}
	
	public class ICMSSN102 {
		
		@AnotacoesCFe(tagXML = "Orig", ordenacao = 1, obrigatorio = true, tamanhoCampo = 1, validarZero = false
				, descricao = "Origem da mercadoria")
		private Integer origem;
		
		/**
		 * Unlike CSOSN in ICMSSN900, this field sets neither preecherZero nor validarZero, so both
		 * take the annotation's defaults.
		 */
		@AnotacoesCFe(tagXML = "CSOSN", ordenacao = 2, obrigatorio = true, tamanhoCampo = 3
				, descricao = "Código de Situação da Operação – Simples Nacional")
		private Integer csosn;

		public Integer getOrigem() {
			return origem;
		}

		public void setOrigem(Integer origem) {
			this.origem = origem;
		}

		public Integer getCsosn() {
			return csosn;
		}

		public void setCsosn(Integer csosn) {
			this.csosn = csosn;
		}
	}

	public ICMSSN102 getIcmssn102() {
		return icmssn102;
	}

	public void setIcmssn102(ICMSSN102 icmssn102) {
		this.icmssn102 = icmssn102;
	}
	
	public class ICMSSN900 {
		
		@AnotacoesCFe(tagXML = "Orig", ordenacao = 1, obrigatorio = true, tamanhoCampo = 1, validarZero = false
				, descricao = "Origem da mercadoria")
		private Integer origem;
		
		@AnotacoesCFe(tagXML = "CSOSN", ordenacao = 2, obrigatorio = true, tamanhoCampo = 3, preecherZero = true
				, validarZero = false, descricao = "Código de Situação da Operação – SIMPLES NACIONAL")
		private Integer csosn;
		
		@AnotacoesCFe(tagXML = "pICMS", ordenacao = 3, obrigatorio = true, tamanhoCampo = 5, digitos = 2
				, descricao = "Alíquota efetiva do imposto")
		private Double aliq;
		
		/**
		 * These accessors use primitive int and double over boxed fields. Calling a getter before
		 * its setter unboxes null and throws NullPointerException.
		 */
		public int getOrigem() {
			return origem;
		}
		public void setOrigem(int origem) {
			this.origem = origem;
		}
		public int getCsosn() {
			return csosn;
		}
		public void setCsosn(int csosn) {
			this.csosn = csosn;
		}
		public double getAliq() {
			return aliq;
		}
		public void setAliq(double aliq) {
			this.aliq = aliq;
		}
	} 

	public ICMSSN900 getIcmssn900() {
		return icmssn900;
	}

	public void setIcmssn900(ICMSSN900 icmssn900) {
		this.icmssn900 = icmssn900;
	}
}
