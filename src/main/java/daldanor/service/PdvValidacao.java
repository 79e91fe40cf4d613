/*
 * Holds the data for a point-of-sale compatibility check: the store code, the point-of-sale code
 * and the GUID, set through the constructor or through setters. A Pdv entity is attached
 * separately through setPdv. The class is Serializable, so these values can be serialized as a
 * group.
 */
package daldanor.service;

import daldanor.entidades.Pdv;

import java.io.Serializable;

/**
 * Classe com as informações para validação da compatibilidade do pdv
 * 
 *
 */
public class PdvValidacao implements Serializable {
	
	private static final long serialVersionUID = -6259232148212087236L;

	private int lojaCodigo;
	private int pdvCodigo;
	
	private String guid;
	
	private Pdv pdv; 

	public PdvValidacao(int lojaCodigo, int pdvCodigo, String guid) {
		this.lojaCodigo = lojaCodigo;
		this.pdvCodigo = pdvCodigo;
		this.guid = guid;
	}
	
	/**
	 * Leaves both codes at 0, and the GUID and Pdv at null, until the setters are called.
	 */
	public PdvValidacao() {
	}

	public Pdv getPdv() {
		return pdv;
	}

	public void setPdv(Pdv pdv) {
		this.pdv = pdv;
	}

	public int getLojaCodigo() {
		return lojaCodigo;
	}

	public void setLojaCodigo(int lojaCodigo) {
		this.lojaCodigo = lojaCodigo;
	}

	public int getPdvCodigo() {
		return pdvCodigo;
	}

	public void setPdvCodigo(int pdvCodigo) {
		this.pdvCodigo = pdvCodigo;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	

	
}
