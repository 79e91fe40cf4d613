/*
 * Persistent entity for a store's comanda number range, comandaInicial to comandaFinal, with
 * comandasInutilizadas kept as a single string; the related Loja is fetched lazily through LojaDao
 * from lojaId.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.LojaDao;

public class Comanda extends Entity<Integer> {

	private static final long serialVersionUID = 1L;
	
	private int lojaId;
	/**
	 * Transient cache, not serialized; getLoja rebuilds it from lojaId.
	 */
	private transient Loja loja;
	private int comandaInicial;
	private int comandaFinal;
	private String comandasInutilizadas;	
	
	public void setLojaId(int lojaId) {
		this.lojaId = lojaId;
	}	
	
	/**
	 * Reloads when nothing is cached and lojaId is nonzero, or when the cached Loja's id no longer
	 * matches, as after setLojaId; lojaId 0 with no cache returns null.
	 */
	public Loja getLoja() {
		if (loja == null && lojaId != 0) {
			setLoja(Dao.getDao(LojaDao.class).find(lojaId));
		}
		if (loja != null && loja.getId() != lojaId) {
			setLoja(Dao.getDao(LojaDao.class).find(lojaId));
		}
		return loja;
	}

	/**
	 * Keeps lojaId in step with the object; null resets it to 0.
	 */
	public void setLoja(Loja loja) {
		if (loja != null) {
			this.lojaId = loja.getId();
		} else {
			lojaId = 0;
		}
		this.loja = loja;
	}

	public int getComandaInicial() {
		return comandaInicial;
	}

	public void setComandaInicial(int comandaInicial) {
		this.comandaInicial = comandaInicial;
	}

	public int getComandaFinal() {
		return comandaFinal;
	}

	public void setComandaFinal(int comandaFinal) {
		this.comandaFinal = comandaFinal;
	}

	public String getComandasInutilizadas() {
		return comandasInutilizadas;
	}

	public void setComandasInutilizadas(String comandasInutilizadas) {
		this.comandasInutilizadas = comandasInutilizadas;
	}

	
}
