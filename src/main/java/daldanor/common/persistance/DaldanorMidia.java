package daldanor.common.persistance;

import java.io.Serializable;

import daldanor.common.utils.StringUtil;

/**
 * Binary content (an image) kept in a blob column. conteudoPersiste holds the stored bytes;
 * conteudoReduzido marks an instance loaded without them, whose bytes are read again from the
 * table before an update.
 */
public class DaldanorMidia implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte[] conteudoPersiste;
	/**
	 * No setter here; true means conteudoPersiste does not hold the stored bytes.
	 */
	private boolean conteudoReduzido;

	public byte[] getConteudoPersiste() {
		return conteudoPersiste;
	}

	public void setConteudoPersiste(byte[] conteudoPersiste) {
		this.conteudoPersiste = conteudoPersiste;
	}

	public boolean isConteudoReduzido() {
		return conteudoReduzido;
	}

	/** The content in Base64, or null when there is none. */
	public String getConteudo() {
		// Encodes again on every call; a 3-byte content gives 4 Base64 characters.
		return conteudoPersiste == null ? null : StringUtil.byteToBase64(conteudoPersiste);
	}
}
