package daldanor.integracao.crm.petcamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import daldanor.common.utils.CrmUtil;
import daldanor.integracao.StandInIntegracoes;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmTipo;
import daldanor.integracao.crm.CrmTipoCadastro;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.DaldanorIntegracaoCRM;
import daldanor.integracao.crm.DaldanorIntegracaoCRMFactory;
import daldanor.integracao.crm.configs.ConfigServicoCrmPetCamp;

import java.net.Socket;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs against the PetCamp MariaDB stand-in (stubs/src/main/resources/stubs/integracao/petcamp.sql)
 * at 127.0.0.1:3307, or the address in -Dpetcamp.host; skipped when that server is not running.
 */
public class DaldanorIntegracaoCRMPetCampTest {

	/**
	 * The value is given as host:port; inicia splits it on ':' and needs both parts.
	 */
	private static final String HOST = System.getProperty("petcamp.host", "127.0.0.1:3307");
	private DaldanorIntegracaoCRM crm;

	@Before
	public void inicia() throws Exception {
		String[] hostPorta = HOST.split(":");
		try (Socket s = new Socket(hostPorta[0], Integer.parseInt(hostPorta[1]))) {
			// reachable
		} catch (Exception e) {
			// When the probe connection fails, assumeNoException marks the test as skipped rather
			// than failed.
			Assume.assumeNoException("Banco PetCamp (MariaDB) não está no ar em " + HOST, e);
		}
		crm = DaldanorIntegracaoCRMFactory.criaIntegracao(StandInIntegracoes.config(ConfigServicoCrmPetCamp.class,
				"{hostName:'" + HOST + "',usuario:'petcamp',senha:'petcamp',utilizaServicoPdv:true}"));
		// every test starts with no voucher used
		try (Connection c = DaldanorConexaoPetCamp.createConnection(HOST, "petcamp", "petcamp")) {
			// Emptying this table before each test lets the same vouchers be used again, and the
			// deletion is committed before the tests run their queries.
			c.createStatement().executeUpdate("DELETE FROM cuponsvouchersUtilizados");
			c.commit();
		}
	}

	@Test
	public void identificaClienteNoRetag() {
		CrmConsultaClienteResposta maria = crm.consultaCliente(StandInIntegracoes.cliente(CrmTipo.CRM_PET_CAMP, "12345678909"));
		assertEquals(CrmTipoCadastro.CADASTRADO, maria.getCadastrado());
		assertEquals("MARIA DA SILVA", maria.getNome());
		assertEquals(1, maria.getTabelaPrecoCodigo());
		assertEquals("Cliente não encontrado!", crm.consultaCliente(StandInIntegracoes.cliente(CrmTipo.CRM_PET_CAMP, "71428793860")).getMensagemErro());
	}

	@Test
	public void voucherReservadoNaConsultaConfirmadoNaVenda() throws Exception {
		CrmVenda venda = StandInIntegracoes.venda(CrmTipo.CRM_PET_CAMP, "12345678909");
		// Two voucher codes are given in a single comma-separated string.
		venda.setBinsInformados("PET10,RACAO20");
		CrmVenda resposta = crm.consultaVenda(venda);
		assertNull(resposta.getErro());
		assertEquals(10.0, resposta.getDescontoSubTotal(), 0.001);
		// 20% on the one unit the voucher allows: 74.70 / 3 * 0.2
		assertEquals(4.98, resposta.getItens().get(0).getValorDesconto(), 0.001);
		// The response context carries, under the PetCamp-prefixed tag, the comma-separated ids of
		// the voucher-use rows, one per code.
		String ids = CrmUtil.trataValorDadosComplementares(resposta.getContext(), CrmUtil.geraTagCrmTipo(CrmTipo.CRM_PET_CAMP, "cuponsVouchersUtilizadosId"));
		assertEquals(2, ids.split(",").length);

		assertNull(crm.enviaVenda(resposta));
		try (Connection c = DaldanorConexaoPetCamp.createConnection(HOST, "petcamp", "petcamp");
				ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM cuponsvouchersUtilizados WHERE integrado = 1 AND id IN (" + ids + ")")) {
			rs.next();
			assertEquals(2, rs.getInt(1));
		}

		CrmVenda outra = StandInIntegracoes.venda(CrmTipo.CRM_PET_CAMP, "12345678909");
		outra.setBinsInformados("RACAO20");
		// A voucher already confirmed in a sale is refused when it is given again on the next sale
		// query.
		assertTrue(crm.consultaVenda(outra).getErro().contains("já utilizado"));
	}

	@Test
	public void voucherNumericoPeloCodigoAlternativo() throws Exception {
		try (Connection c = DaldanorConexaoPetCamp.createConnection(HOST, "petcamp", "petcamp")) {
			// This voucher row with the numeric code 505050 exists only for this test and is
			// deleted in finally, so it does not remain for later runs.
			c.createStatement().executeUpdate("INSERT INTO cuponsVoucher VALUES (1004, '2020-01-01', '2099-12-31', 0, 0, 0, 1, 5.00, 0, 0, '505050', '', NULL, NULL, 1, '2026-01-01', 10)");
			c.commit();
			try {
				CrmVenda venda = StandInIntegracoes.venda(CrmTipo.CRM_PET_CAMP, "12345678909");
				venda.setBinsInformados("505050");
				CrmVenda resposta = crm.consultaVenda(venda);
				assertNull(resposta.getErro());
				// The numeric code on its own yields a subtotal discount of 5.00.
				assertEquals(5.0, resposta.getDescontoSubTotal(), 0.001);
			} finally {
				c.createStatement().executeUpdate("DELETE FROM cuponsVoucher WHERE cod_voucher = 1004");
				c.commit();
			}
		}
	}

	@Test
	public void voucherVencidoRecusado() {
		CrmVenda venda = StandInIntegracoes.venda(CrmTipo.CRM_PET_CAMP, "12345678909");
		venda.setBinsInformados("VENCIDO5");
		// The expired voucher comes back as an error message rather than as a discount.
		assertTrue(crm.consultaVenda(venda).getErro().contains("já está expirado"));
	}
}
