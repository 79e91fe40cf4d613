/*
 * Serializable reply to a SAT request, carrying an error flag with its message or the RetornoSAT
 * result. Its fields are package-private, so classes in daldanor.pdv.sat can set them directly.
 */
package daldanor.pdv.sat;

import java.io.Serializable;

public class SATServerResponse  implements Serializable {

	private static final long serialVersionUID = -3147195839409525501L;
	
	boolean erro;
	String msgErro;
	DaldanorSat.RetornoSAT retornoSat;
	
	public boolean isErro() {
		return erro;
	}

	public void setErro(boolean erro) {
		this.erro = erro;
	}

	public String getMsgErro() {
		return msgErro;
	}

	public void setMsgErro(String msgErro) {
		this.msgErro = msgErro;
	}

	public DaldanorSat.RetornoSAT getRetornoSat() {
		return retornoSat;
	}

	public void setRetornoSat(DaldanorSat.RetornoSAT retornoSat) {
		this.retornoSat = retornoSat;
	}
	
}
