/*
 * Checks the XML file name that a cancelled SAT record derives from its access key.
 */
package daldanor.pdv.nf;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VendaSatNfceNFTest {

	@Test
	public void nomeDoXmlDeCfeCancelado() {
		VendaSatNfceNF registro = new VendaSatNfceNF();
		registro.setChaveAcesso("CFe35260111222333000181590000000010000150000010");
		registro.setSituacao(VendaSituacaoNF.CANCELADA);
		// The expected name keeps the key's digits and swaps the leading "CFe" for "ADC".
		assertEquals("ADC35260111222333000181590000000010000150000010", registro.getNomeArquivoXml());
	}
}
