/*
 * Checks DaldanorCertificado on A1 certificates built by AmbienteFiscalTeste. For a current
 * certificate it checks the CNPJ, the days left and the NFe settings it yields. For an expired one
 * it checks the UserException with a CNPJ marker raised when settings are asked. A wrong password
 * must also raise a UserException.
 */
package daldanor.nfe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import daldanor.common.exceptions.UserException;
import daldanor.framework.AmbienteFiscalTeste;

import java.nio.file.Files;

import org.junit.Test;

/**
 * The A1 certificate: CNPJ from the subject, days left, expiry and the "[cnpj:...]" marker that the
 * NF server and the till cut out of the message.
 */
public class DaldanorCertificadoTest {

	@Test
	public void certificadoValido() throws Exception {
		DaldanorCertificado certificado = new DaldanorCertificado(AmbienteFiscalTeste.certificadoBytes(), AmbienteFiscalTeste.SENHA, "SP", 0);

		assertEquals(AmbienteFiscalTeste.CNPJ, certificado.getCnpjCpf());
		assertTrue(certificado.getDiasRestante() >= 363 && certificado.getDiasRestante() <= 365);
		assertTrue(certificado.isVencido());
		assertEquals("2", certificado.getConfiguracoesNfe().getAmbiente().getCodigo());
	}

	@Test
	public void certificadoVencidoNaoConfigura() throws Exception {
		byte[] vencido = Files.readAllBytes(AmbienteFiscalTeste.certificado("vencido.pfx", -400, 30).toPath());
		DaldanorCertificado certificado = new DaldanorCertificado(vencido, AmbienteFiscalTeste.SENHA, "SP", 0);

		assertFalse(certificado.isVencido());
		try {
			certificado.getConfiguracoesNfe();
			fail();
		} catch (UserException e) {
			String mensagem = e.getMessage();
			int marcador = mensagem.indexOf("[cnpj:");
			// The text between the [ and the first ] is cnpj: followed by the digits, so splitting
			// on the colon leaves the CNPJ at index 1.
			assertEquals(AmbienteFiscalTeste.CNPJ, mensagem.substring(marcador + 1, mensagem.indexOf("]")).split("\\:")[1]);
			// The marker is the tail of the message: from its [ to the end it spans 27 characters.
			assertEquals(marcador + 27, mensagem.length());
		}
	}

	@Test(expected = UserException.class)
	public void senhaErrada() throws Exception {
		new DaldanorCertificado(AmbienteFiscalTeste.certificadoBytes(), "errada");
	}
}
