/*
 * Holds a saved keyboard layout: a description, a list of key mappings, and the keyboard type
 * together with a copy of that type's description.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

import java.util.ArrayList;
import java.util.List;

public class TecladoLeiaute extends Entity<Integer> {
	
	private static final long serialVersionUID = 996838867626676959L;
	
	private String descricao;
	
	/**
	 * Transient, so Java serialization skips it; a deserialized instance holds null here, not an
	 * empty list, because field initializers are not rerun.
	 */
	private transient List<MapeamentoTecla> mapeamentoTeclas = new ArrayList<MapeamentoTecla>();

	private Teclados tipo;

	private String tipoDescricao;

	public TecladoLeiaute() {
		
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(final String descricao) {
		this.descricao = descricao;
	}

	public List<MapeamentoTecla> getMapeamentoTeclas() {
		return mapeamentoTeclas;
	}

	public void setMapeamentoTeclas(final List<MapeamentoTecla> mapeamentoTeclas) {
		this.mapeamentoTeclas = mapeamentoTeclas;
	}

	/**
	 * Copies tipo.getDescricao() into tipoDescricao so the two stay in step. A null argument is
	 * stored first, and then getDescricao throws NullPointerException.
	 */
	public void setTipo(final Teclados tipo) {
		this.tipo = tipo;
		this.setTipoDescricao(tipo.getDescricao());
	}

	public Teclados getTipo() {
		return tipo;
	}

	public String getTipoDescricao() {
		return tipoDescricao;
	}

	/**
	 * Setting this directly can leave it out of step with tipo.
	 */
	public void setTipoDescricao(final String tipoDescricao) {
		this.tipoDescricao = tipoDescricao;
	}
}
