package daldanor.pdv.biometria;

import java.io.Serializable;

/**
 * A fingerprint capture of one reader model. It is serialized into Usuario.biometria when an
 * operator is enrolled; msgErro tells why a capture failed.
 */
public abstract class DaldanorBiometriaRetorno implements Serializable {

	/**
	 * Fixed at 1, so captures already serialized in Usuario.biometria still deserialize after
	 * compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	private String msgErro;

	public String getMsgErro() {
		return msgErro;
	}

	public void setMsgErro(String msgErro) {
		this.msgErro = msgErro;
	}
}
