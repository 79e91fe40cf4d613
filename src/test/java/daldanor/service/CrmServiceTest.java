/*
 * Checks how CrmService decides whether the CRM service is active and where its calls go, using a
 * CRM_VORTICE config row pointed at the local StandInIntegracoes server. Before and after each
 * test the config table is emptied and the static CrmService instance is set to null by
 * reflection, so no state carries between tests. configuraVortice inserts the row with the
 * utilizaServicoPdv flag as given. The tests check three things: the vendor call logged in
 * standIn.registro(), the null answer when there is no config, and a sale sent closed and then
 * cancelled whose redeemed cashback comes back.
 */
package daldanor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import daldanor.common.persistance.Dao;
import daldanor.common.utils.CrmUtil;
import daldanor.daos.ConfigServicoDao;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaSituacao;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.StandInIntegracoes;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmTipo;
import daldanor.integracao.crm.CrmTipoCadastro;
import daldanor.integracao.crm.configs.ConfigServicoCrmVortice;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The till's CRM facade: the config row found for the PDV decides whether the vendor is called
 * from the till (utilizaServicoPdv) or through the Pdv Server.
 */
public class CrmServiceTest {

	private StandInIntegracoes standIn;

	@Before
	public void inicia() throws Exception {
		CaixaTeste.prepara();
		standIn = new StandInIntegracoes();
		Dao.getDao(ConfigServicoDao.class).deleteByFilter("1 = 1");
		// Runs after the rows are deleted, so the instance the test gets next has not been built
		// from an earlier test's config.
		zeraCrmService();
	}

	@After
	public void para() throws Exception {
		standIn.para();
		Dao.getDao(ConfigServicoDao.class).deleteByFilter("1 = 1");
		zeraCrmService();
	}

	private static void zeraCrmService() throws Exception {
		Field f = CrmService.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	private void configuraVortice(boolean utilizaServicoPdv) {
		ConfigServico cfg = new ConfigServico();
		cfg.setTipoServico(TipoServico.CRM_VORTICE);
		cfg.setDescricao("CRM Vórtice");
		// The row is tied to the till's store and marked active.
		cfg.setLojaId(CaixaTeste.loja.getId());
		cfg.setAtivo(true);
		cfg.setClasseConfig(ConfigServicoCrmVortice.class.getName());
		// The JSON is written by hand. Only utilizaServicoPdv changes between calls, and the
		// consultation and sale/reversal services are always on.
		cfg.setConfiguracao("{\"hostName\":\"" + standIn.url("vortice") + "\",\"usuario\":\"pdv\",\"senha\":\"segredo\",\"utilizaServicoPdv\":"
				+ utilizaServicoPdv + ",\"utilizaServicoConsulta\":true,\"utilizaServicoVendaEstorno\":true,\"tabelaPrecoId\":1}");
		Dao.getDao(ConfigServicoDao.class).insert(cfg);
	}

	private Venda venda(VendaSituacao situacao) {
		// One item of 24,90 with a barcode, sold to the CPF the vendor answers for.
		Venda venda = CaixaTeste.venda(24.9);
		VendaItem item = venda.getItens().get(0);
		item.setCodigoInformado("7891000100103");
		venda.setCpfCnpjCliente("12345678909");
		venda.setSituacao(situacao);
		return venda;
	}

	@Test
	public void comServicoNoPdvChamaOFornecedor() throws Exception {
		configuraVortice(true);
		CrmService crm = CrmService.getInstance();
		assertTrue(crm.isServicoAtivo(CaixaTeste.pdv));

		CrmConsultaClienteResposta resposta = crm.consultaCliente(StandInIntegracoes.cliente(CrmTipo.CRM_VORTICE, "12345678909"));
		assertEquals(CrmTipoCadastro.CADASTRADO, resposta.getCadastrado());
		// The logged GET with the CPF shows the vendor was called directly from the till.
		assertTrue(standIn.registro().contains("GET /pessoa/cpf/12345678909"));
	}

	@Test
	public void semConfiguracaoAtivaNaoHaServico() {
		assertFalse(CrmService.getInstance().isServicoAtivo(CaixaTeste.pdv));
		// With no active row the service reports inactive, and consultaCliente returns null rather
		// than throwing.
		assertNull(CrmService.getInstance().consultaCliente(StandInIntegracoes.cliente(CrmTipo.CRM_VORTICE, "12345678909")));
	}

	@Test
	public void vendaFechadaEnviadaECanceladaEstornaCashback() throws Exception {
		configuraVortice(true);
		CrmService crm = CrmService.getInstance();
		crm.enviaVendaCrm(venda(VendaSituacao.FECHADA), CrmTipo.CRM_VORTICE);
		// The last sale the vendor received is marked RECEBIDA with the 24,90 value.
		assertEquals("RECEBIDA", standIn.ultimaVenda().get("situacao").getAsString());
		assertEquals(24.9, standIn.ultimaVenda().get("valor").getAsDouble(), 0.001);

		Venda cancelada = venda(VendaSituacao.CANCELADA);
		// the cashback redeemed at subtotal (10.00) is kept in the sale's complementary data
		String idResgate = resgataDezReais();
		// The tag combines the CRM type and the key idTransacaoCashback, and the redemption id is
		// stored under it in the cancelled sale's complementary data.
		String tag = CrmUtil.geraTagCrmTipo(CrmTipo.CRM_VORTICE, "idTransacaoCashback");
		cancelada.setDadosComplementar(CrmUtil.trataDadosComplementares(null, tag, idResgate));
		crm.enviaVendaCrm(cancelada, CrmTipo.CRM_VORTICE);

		// Sending the cancelled sale removes the redemption id from the complementary data. The
		// balance returns from 15 to 25 because the 10,00 redeemed is reversed.
		assertNull(CrmUtil.getDadosComplementares(cancelada.getDadosComplementar(), tag));
		assertEquals(25.0, standIn.dados().getAsJsonObject("clientes").getAsJsonObject("12345678909").get("cashback").getAsDouble(), 0.001);
	}

	private String resgataDezReais() throws Exception {
		daldanor.integracao.crm.CrmVenda v = StandInIntegracoes.venda(CrmTipo.CRM_VORTICE, "12345678909");
		v.setValorCashback(10.0);
		v.setSenhaCashback("1234");
		String id = CrmService.getInstance().resgateCashback(v, CaixaTeste.pdv).getTransacaoId();
		// The customer's cashback starts at 25,00 (it returns to that after the cancellation), so
		// redeeming 10,00 leaves 15,00.
		assertEquals(15.0, standIn.dados().getAsJsonObject("clientes").getAsJsonObject("12345678909").get("cashback").getAsDouble(), 0.001);
		return id;
	}
}
