/*
 * Checks the messages Licenca gives from the state left by a server reply: validity date, server
 * error message and quantity-exceeded flag. Licenca.get returns a shared object, so each test
 * starts by clearing all three.
 */
package daldanor.pdv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import daldanor.common.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;

import java.util.Date;

/**
 * What the till shows about its licence (PdvController.validaLicenca, the opening of the
 * register) from the state left by the server's reply.
 */
public class LicencaTest {

	private Licenca licenca;

	@Before
	public void limpa() {
		licenca = Licenca.get();
		licenca.setValidade(null);
		licenca.setMsgErro(null);
		licenca.setQtdeExcedida(false);
	}

	@Test
	public void recusaDoServidorESemLicencaComAMensagemDele() {
		licenca.setMsgErro("Licença não disponível para o dispositivo");
		// With a server message and no validity date, both error getters return that message.
		assertFalse(licenca.isValidadeOK());
		assertEquals("Licença não disponível para o dispositivo", licenca.getErroVencida());
		assertEquals("Licença não disponível para o dispositivo", licenca.getErroLicenca());
	}

	@Test
	public void validadeValeAteOFimDoDiaEDepoisVence() {
		licenca.setValidade(new Date());
		// A validity date of today still passes; one day earlier fails, with the date formatted by
		// DateUtils.dateToStr.
		assertTrue(licenca.isValidadeOK());
		assertNull(licenca.getErroVencida());
		assertNull(licenca.getErroLicenca());

		Date ontem = DateUtils.addDays(new Date(), -1);
		licenca.setValidade(ontem);
		assertFalse(licenca.isValidadeOK());
		assertEquals("Licença do pdv vencida em " + DateUtils.dateToStr(ontem), licenca.getErroVencida());
	}

	@Test
	public void quantidadeExcedidaMostraAMensagemDoServidorMesmoComValidade() {
		licenca.setValidade(DateUtils.addDays(new Date(), 30));
		licenca.setQtdeExcedida(true);
		licenca.setMsgErro("limite de pdvs atingido");
		// With 30 days of validity left there is no expiry message, but the exceeded flag makes
		// getErroLicenca return the server text.
		assertNull(licenca.getErroVencida());
		assertEquals("limite de pdvs atingido", licenca.getErroLicenca());
	}
}
