/*
 * Holds a CRM messaging response for display to the operator. It carries a title and text, whether
 * input is expected, with a mask and length bounds, whether a CPF is requested, a list of button
 * answers, and whether the message should be shown. It adds these fields to CrmTransacaoBase and
 * only stores values. The one exception is the minimum length, which the getter turns from null
 * into 0.
 */
package daldanor.integracao.crm;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class CrmMensageriaResposta extends CrmTransacaoBase {
	private static final long serialVersionUID = 1L;

	private String titulo;
	private String texto;
	private boolean entrada;
	private String mascaraEntrada;
	/**
	 * Boxed so "not informed" is null. The getter maps that to 0, while maxCaracteres is returned
	 * still nullable and callers must check it.
	 */
	private Integer minCaracteres;
	private Integer maxCaracteres;
	private boolean solicitaCpf;
	/**
	 * May be null when never set.
	 */
	private List<CrmRespostaMensageriaBotoes> respostasBotoes;
	private boolean exibeMsg;

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public boolean isEntrada() {
		return entrada;
	}

	public void setEntrada(boolean entrada) {
		this.entrada = entrada;
	}

	public String getMascaraEntrada() {
		return mascaraEntrada;
	}

	public void setMascaraEntrada(String mascaraEntrada) {
		this.mascaraEntrada = mascaraEntrada;
	}

	public int getMinCaracteres() {
		// sem mínimo informado, não há restrição
		return minCaracteres == null ? 0 : minCaracteres;
	}

	public void setMinCaracteres(int minCaracteres) {
		this.minCaracteres = minCaracteres;
	}

	public Integer getMaxCaracteres() {
		return maxCaracteres;
	}

	public void setMaxCaracteres(Integer maxCaracteres) {
		this.maxCaracteres = maxCaracteres;
	}

	public List<CrmRespostaMensageriaBotoes> getRespostasBotoes() {
		return respostasBotoes;
	}

	public void setRespostasBotoes(List<CrmRespostaMensageriaBotoes> respostasBotoes) {
		this.respostasBotoes = respostasBotoes;
	}

	public boolean isSolicitaCpf() {
		return solicitaCpf;
	}

	public void setSolicitaCpf(boolean solicitaCpf) {
		this.solicitaCpf = solicitaCpf;
	}

	public boolean isExibeMsg() {
		return exibeMsg;
	}

	public void setExibeMsg(boolean exibeMsg) {
		this.exibeMsg = exibeMsg;
	}
}
