/*
 * Lists the kinds of point-of-sale device with their persisted codes 1 to 16 and labels;
 * PdvDispositivo switches on these to decide what its referenciaId means. Three lookups map a
 * code, a label or a boxed code back to a constant, each returning null when nothing matches.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum PdvDispositivoTipo implements EnumPersistente {

	TELA(1, "Tela"),

	TECLADO(2, "Teclado"),

	LEITOR(3, "Leitor"),

	PIN_PAD(4, "Pin Pad"),

	BALANCA(5, "Balança"),

	IMP_CHEQUE(6, "Impressora de Cheque"),

	CMC7(7, "Leitor CMC7"),

	IMP_CHEQUE_CMC7(8, "Impressora de Cheque CMC7"),

	SAT(9, "S@t"),

	NF(10, "NF-e / NFC-e"),

	GAVETA(11, "Gaveta"),

	IMPRESSORA(12, "Impressora"),

	BALANCASELF(13, "Balança Self CheckOut / Autonomo"),

	POSTE_SINALIZACAO(14, "Poste de Sinalização"),

	ESTEIRA_SELF(15, "Esteira Self CheckOut / Autonomo"),

	BIOMETRIA(16, "Leitor Biométrico");

	private int codigo;

	private String descricao;

	private PdvDispositivoTipo(int codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public static PdvDispositivoTipo fromCodigo(int codigo) {
		for (PdvDispositivoTipo e : PdvDispositivoTipo.values()) {
			if (e.getCodigo() == codigo) {
				return e;
			}
		}

		return null;
	}

	/**
	 * Case-insensitive match on the label, e.g. "gaveta" gives GAVETA; a null argument matches
	 * nothing and returns null.
	 */
	public static PdvDispositivoTipo fromDescricao(String descicao) {
		for (PdvDispositivoTipo e : PdvDispositivoTipo.values()) {
			if (e.getDescricao().equalsIgnoreCase(descicao)) {
				return e;
			}
		}

		return null;
	}

	@Override
	public int getCodigo() {
		return this.codigo;
	}

	@Override
	public String getDescricao() {
		return this.descricao;
	}

	/**
	 * Same result as fromCodigo for non-null input, but takes a boxed value and returns null for
	 * null instead of failing on unboxing.
	 */
	public static PdvDispositivoTipo getDispositivoTipo(Integer valor) {
		for (PdvDispositivoTipo dispositivoTipo : values()) {
			if (valor != null && Integer.valueOf(dispositivoTipo.getCodigo()).equals(valor)) {
				return dispositivoTipo;
			}
		}
		return null;
	}
}
