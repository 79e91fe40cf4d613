/*
 * Plain serializable bean describing one registration field returned by
 * ConfigServicoCrm.getCadastro: a key name, a display label, a data kind, the accepted input
 * sources and a question flag.
 */
package daldanor.integracao.crm.configs;

import java.io.Serializable;

public class ConfigCrmCampoCadastroAtualiza implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String nome;
	private String texto;
	private String tipoDado;
	/**
	 * Several sources are packed into one comma-separated string, as in "pin_pad,teclado" set by
	 * the Bnex configuration.
	 */
	private String tiposEntrada;
	/**
	 * Starts as false, and the Bnex field never sets it.
	 */
	private boolean pergunta;

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getTipoDado() {
		return tipoDado;
	}

	public void setTipoDado(String tipoDado) {
		this.tipoDado = tipoDado;
	}

	public String getTiposEntrada() {
		return tiposEntrada;
	}

	public void setTiposEntrada(String tiposEntrada) {
		this.tiposEntrada = tiposEntrada;
	}

	public boolean isPergunta() {
		return pergunta;
	}

	public void setPergunta(boolean pergunta) {
		this.pergunta = pergunta;
	}
}
