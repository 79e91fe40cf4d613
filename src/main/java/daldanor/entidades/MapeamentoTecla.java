/*
 * Persistent entity that binds one keyboard key code to an Operacao and a complement text, within
 * a keyboard layout. The layout is held both as its id and as a lazily loaded object. The setters
 * keep the two in step, and the getter fetches the object through the DAO on first use.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.TecladoLeiauteDao;

public class MapeamentoTecla extends Entity<Integer> {

	private static final long serialVersionUID = -1285959886858216869L;
	private int tecladoLeiauteId;
	/**
	 * Not serialized, so after deserialization this is null and getTecladoLeiaute reloads it from
	 * tecladoLeiauteId.
	 */
	private transient TecladoLeiaute tecladoLeiaute;
	private int codigoTecla;
	private Operacao operacao;
	private String complemento;
	private String excluido;
	private Integer keyCode;

	public MapeamentoTecla() {
		
	}

	public void setTecladoLeiauteId(int tecladoLeiauteId) {
		this.tecladoLeiauteId = tecladoLeiauteId;
		// Drops the cached layout so the next get loads the one matching the new id.
		this.tecladoLeiaute = null;
	}
	
	public TecladoLeiaute getTecladoLeiaute() {
		// Id 0 means no layout. If find returns null, setTecladoLeiaute(null) also resets the id
		// to 0, so later calls skip the lookup.
		if(tecladoLeiaute == null && tecladoLeiauteId != 0) {
			setTecladoLeiaute(Dao.getDao(TecladoLeiauteDao.class).find(tecladoLeiauteId));
		}
		return tecladoLeiaute;
	}
	
	public void setTecladoLeiaute(TecladoLeiaute tecladoLeiaute){
		if(tecladoLeiaute != null) {
			this.tecladoLeiauteId = tecladoLeiaute.getId();
		} else {
			this.tecladoLeiauteId = 0;
		}
		this.tecladoLeiaute = tecladoLeiaute;
	}

	public int getCodigoTecla() {
		return codigoTecla;
	}

	public void setCodigoTecla(int codigoTecla) {
		this.codigoTecla = codigoTecla;
	}

	public Operacao getOperacao() {
		return operacao;
	}

	public void setOperacao(Operacao operacao) {
		this.operacao = operacao;
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}
	
	public String getExcluido() {
		return excluido;
	}

	public void setExcluido(String excluido) {
		this.excluido = excluido;
	}
	
	public Integer getKeyCode() {
		return keyCode;
	}

	public void setKeyCode(Integer keycode) {
		this.keyCode = keycode;
	}
}
