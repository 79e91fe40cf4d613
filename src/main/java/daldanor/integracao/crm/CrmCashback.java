/*
 * Serializable result of a cashback redemption: an error message and a transaction id, both plain
 * strings with no checks.
 */
package daldanor.integracao.crm;

import java.io.Serializable;

public class CrmCashback implements Serializable {
	private static final long serialVersionUID = 1L;

	private String mensagemErro;
	private String transacaoId;

	public String getMensagemErro() {
		return mensagemErro;
	}

	public void setMensagemErro(String mensagemErro) {
		this.mensagemErro = mensagemErro;
	}

	public String getTransacaoId() {
		return transacaoId;
	}

	public void setTransacaoId(String transacaoId) {
		this.transacaoId = transacaoId;
	}
}
