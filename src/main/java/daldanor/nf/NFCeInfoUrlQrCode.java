package daldanor.nf;

import daldanor.entidades.Uf;
import daldanor.pdv.core.WebServiceEndereco;

/**
 * QR code addresses of a state, taken from the NFC-e web-service file (see WebServiceEndereco).
 */
public class NFCeInfoUrlQrCode {

	public NFCeUrlQrCode getNFCeInfo(Uf uf) {
		// "p" picks production and "h" homologação; a state missing from the file gives null for
		// that address.
		WebServiceEndereco producao = WebServiceEndereco.gerEnderecos(uf.getDescricao(), "p");
		WebServiceEndereco homologacao = WebServiceEndereco.gerEnderecos(uf.getDescricao(), "h");
		return new NFCeUrlQrCode(producao == null ? null : producao.getUrlQRCode(), homologacao == null ? null : homologacao.getUrlQRCode());
	}
}
