/*
 * Persistent record of a generated load (timestamp, md5 text, version number, store id) whose Loja
 * is loaded lazily from lojaId.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.LojaDao;

import java.util.Date;

public class CargaGerada extends Entity<Integer> {

	private static final long serialVersionUID = -3495024064241343608L;

	private Date dataHora;
	private String md5;
	private int versaoDBCad;
	private int lojaId;

	
	/**
	 * Transient, so it is not serialized; getLoja rebuilds it from lojaId.
	 */
	transient private Loja loja;
	
	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	
	public void setVersaoDBCad(int versaoDBCad) {
		this.versaoDBCad = versaoDBCad;
	}

	public int getVersaoDBCad() {
		return versaoDBCad;
	}

	public void setLojaId(int id) {
		lojaId = id;
	}

	public int getLojaId() {
		return lojaId;
	}

	public void setLoja(Loja loja) {
		this.loja = loja;
		this.lojaId = loja == null ? 0 : loja.getId();
	}

	/**
	 * Reloads when nothing is cached or lojaId has changed: setLojaId(5) followed by getLoja
	 * fetches store 5. A null lookup result resets lojaId to 0.
	 */
	public Loja getLoja() {
		if(loja == null || lojaId != loja.getId()) {
			setLoja(Dao.getDao(LojaDao.class).find(lojaId));
		}
		return loja;
	}
}
