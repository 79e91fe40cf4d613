/*
 * Lists the cash drawer models, with and without an opening sensor, each with the numeric code
 * persisted in PdvDispositivo.referenciaId and a display label.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum PdvDispositivoGaveta implements EnumPersistente {

    GENERICASENSOR(1, "Genérica com sensor de abertura"),

    GENERICASEMSENSOR(2, "Genérica sem sensor de abertura"),

    BEMATECHCOMSENSOR(3, "Bematech com sensor de abertura");

    private int codigo;

    private String descricao;

    private PdvDispositivoGaveta(int codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @Override
    public int getCodigo() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return this.descricao;
    }

	/**
	 * Compares the field directly; codes outside 1 to 3 return null, which atualizaReferencia then
	 * turns into referenciaId 0.
	 */
	public static PdvDispositivoGaveta fromCodigo(int codigo) {
		for (PdvDispositivoGaveta item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}

		return null;
	}
}
