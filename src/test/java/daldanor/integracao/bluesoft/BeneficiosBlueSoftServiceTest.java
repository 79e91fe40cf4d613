package daldanor.integracao.bluesoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import daldanor.common.utils.DaldanorMD5;
import daldanor.common.utils.UtilEnv;
import daldanor.integracao.StandInIntegracoes;
import daldanor.integracao.bluesoft.BeneficiosBlueSoftService.ClienteConvenioLimite;
import daldanor.integracao.bluesoft.BeneficiosBlueSoftService.LimiteFinalizadoraCliente;
import daldanor.integracao.plugin.config.ConfigServicoApiBluesoft;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BeneficiosBlueSoftServiceTest {

	private StandInIntegracoes standIn;
	private BeneficiosBlueSoftService bluesoft;

	@Before
	public void inicia() throws Exception {
		standIn = new StandInIntegracoes();
		ConfigServicoApiBluesoft cfg = new ConfigServicoApiBluesoft();
		cfg.setHostName(standIn.url("bluesoft") + "/");
		cfg.setClientId("pdv-loja01");
		cfg.setClientSecret("segredo-bluesoft");
		bluesoft = new BeneficiosBlueSoftService(cfg);
	}

	@After
	public void para() {
		standIn.para();
	}

	private JsonObject bluesoftDados() throws Exception {
		return standIn.dados().getAsJsonObject("bluesoft");
	}

	@Test
	public void voucherEmpenhaConfirmaECancela() throws Exception {
		assertTrue(bluesoft.getVoucherDevolucao("100100", 1).valido);
		assertNull(bluesoft.empenhaVoucherCredito("{\"codigo\":\"100100\",\"loja\":1,\"ecf\":1,\"operador\":1,\"valorUtilizado\":30.0}"));
		assertEquals(70.0, bluesoft.getVoucherDevolucao("100100", 1).valorTotal, 0.001);
		assertNull(bluesoft.confirmaEmpenhoVoucherCredito("{\"codigo\":\"100100\"}"));
		assertEquals(30.0, bluesoftDados().getAsJsonObject("vouchers").getAsJsonObject("100100").get("utilizado").getAsDouble(), 0.001);

		// A reservation of 80 exceeds the 70 left and is refused. One of 20 fits, and cancelling
		// it brings the queried total back to 70.
		assertNotNull(bluesoft.empenhaVoucherCredito("{\"codigo\":\"100100\",\"valorUtilizado\":80.0}"));
		assertNull(bluesoft.empenhaVoucherCredito("{\"codigo\":\"100100\",\"valorUtilizado\":20.0}"));
		assertNull(bluesoft.cancelaVoucherCredito("{\"codigo\":\"100100\"}"));
		assertEquals(70.0, bluesoft.getVoucherDevolucao("100100", 1).valorTotal, 0.001);
	}

	@Test
	public void convenioComSenhaELimiteDeFinalizadora() throws Exception {
		// The agreement balance goes from 500 to 380 after reserving 120, and back to 500 after
		// cancelling the same 120.
		ClienteConvenioLimite convenio = bluesoft.ConsultarConvenio("39053344705");
		assertEquals("ANA COLABORADORA", convenio.retornaNomeCliente());
		assertTrue(convenio.validaCodigoConvenio(1).getExigeSenha());
		// The wrong password 0000 is rejected and 4321 is accepted, both sent through senha() with
		// matching checksums.
		assertFalse(bluesoft.validarSenhaClienteConvenio(senha("0000")));
		assertTrue(bluesoft.validarSenhaClienteConvenio(senha("4321")));
		assertNull(bluesoft.empemhaValorConvenio("{\"cpfCnpj\":\"39053344705\",\"codigoConvenio\":1,\"valor\":120.0}"));
		assertEquals(380.0, bluesoft.ConsultarConvenio("39053344705").validaCodigoConvenio(1).getSaldo(), 0.001);
		assertNull(bluesoft.cancelaValorConvenio("{\"cpfCnpj\":\"39053344705\",\"codigoConvenio\":1,\"valor\":120.0}"));
		assertEquals(500.0, bluesoft.ConsultarConvenio("39053344705").validaCodigoConvenio(1).getSaldo(), 0.001);

		// Reserving 250 on payment type 3 at store 1 leaves 50 of the customer's limit, so the
		// limit was 300. A further 60 exceeds the 50 and is refused.
		assertNull(bluesoft.empemhaValorFinalizadora("{\"cpfCnpj\":\"12345678909\",\"finalizadora\":\"3\",\"loja\":1,\"valor\":250.0}"));
		LimiteFinalizadoraCliente limite = bluesoft.ConsultarLimiteFinalizadora("12345678909", 1, "3");
		assertEquals(50.0, limite.retornaSaldoCliente(), 0.001);
		assertNotNull(bluesoft.empemhaValorFinalizadora("{\"cpfCnpj\":\"12345678909\",\"finalizadora\":\"3\",\"loja\":1,\"valor\":60.0}"));
	}

	/** The password as the till sends it: Base64 and the checksum md5(palavraChave + password). */
	private static String senha(String senha) {
		// For example, senha("4321") sends the Base64 of "4321" and the lowercase MD5 hex of
		// "pdv-bluesoft4321". The CPF and agreement code stay fixed to the test customer.
		return "{\"cpfCnpj\":\"39053344705\",\"codigoConvenio\":1,\"senha\":\"" + UtilEnv.base64Encode(senha.getBytes())
				+ "\",\"checkSum\":\"" + DaldanorMD5.getMD5("pdv-bluesoft" + senha).toLowerCase() + "\"}";
	}
}
