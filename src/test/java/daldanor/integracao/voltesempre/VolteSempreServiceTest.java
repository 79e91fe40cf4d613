/*
 * Tests blocking and unblocking of Volte Sempre credit in VolteSempreService. Setup resets the
 * static instance and replaces every ConfigServico with one active Volte Sempre config pointing at
 * the StandInIntegracoes URL, so VolteSempreService.get picks it up. The customer's balance is
 * read straight from the service's data after each call.
 */
package daldanor.integracao.voltesempre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import daldanor.common.persistance.Dao;
import daldanor.common.serializer.DaldanorGson;
import daldanor.daos.ConfigServicoDao;
import daldanor.entidades.Venda;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoVolteSempre;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.StandInIntegracoes;
import daldanor.integracao.voltesempre.entitdade.VolteSempreCreditoResponse;
import daldanor.service.CaixaTeste;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class VolteSempreServiceTest {

	private StandInIntegracoes standIn;
	private VolteSempreService volteSempre;

	@Before
	public void inicia() throws Exception {
		CaixaTeste.prepara();
		standIn = new StandInIntegracoes();
		zeraInstancia();
		Dao.getDao(ConfigServicoDao.class).deleteByFilter("1 = 1");
		ConfigServicoVolteSempre vs = new ConfigServicoVolteSempre();
		vs.setHostName(standIn.url("voltesempre"));
		vs.setToken("token-volte-sempre");
		vs.setPerguntaPdv("Cliente tem crédito Volte Sempre?");
		ConfigServico cfg = new ConfigServico();
		cfg.setTipoServico(TipoServico.VOLTE_SEMPRE);
		cfg.setDescricao("Volte Sempre");
		cfg.setLojaId(CaixaTeste.loja.getId());
		cfg.setAtivo(true);
		cfg.setClasseConfig(ConfigServicoVolteSempre.class.getName());
		cfg.setConfiguracao(DaldanorGson.getGson().toJson(vs));
		Dao.getDao(ConfigServicoDao.class).insert(cfg);
		volteSempre = VolteSempreService.get();
	}

	@After
	public void para() throws Exception {
		standIn.para();
		Dao.getDao(ConfigServicoDao.class).deleteByFilter("1 = 1");
		zeraInstancia();
	}

	private static void zeraInstancia() throws Exception {
		Field f = VolteSempreService.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * Builds a two-item sale from 8.49 and 4.79, with EAN codes set and the first item at quantity
	 * 3, so the block request carries product codes and quantities.
	 */
	private Venda venda() {
		Venda venda = CaixaTeste.venda(8.49, 4.79);
		venda.getItens().get(0).setCodigoInformado("7891000053508");
		venda.getItens().get(0).setQtde(3);
		venda.getItens().get(1).setCodigoInformado("7891910000197");
		return venda;
	}

	/**
	 * Reads the credit balance the service holds for CPF 12345678909.
	 */
	private double saldo() throws Exception {
		return standIn.dados().getAsJsonObject("volteSempre").getAsJsonObject("creditos").getAsJsonObject("12345678909").get("saldo").getAsDouble();
	}

	@Test
	public void cancelamentoDesbloqueiaEClienteSemCreditoNaoBloqueia() throws Exception {
		VolteSempreCreditoResponse credito = volteSempre.bloqueiaCredito(venda(), "12345678909");
		// Unblocking with the code from the block must leave the balance at its full 10.00.
		volteSempre.desbloqueiaCredito(credito.getCodigoBloqueio());
		assertEquals(10.0, saldo(), 0.001);

		// A CPF with no credit gets no blocking code, only the message.
		VolteSempreCreditoResponse semCredito = volteSempre.bloqueiaCredito(venda(), "39053344705");
		assertNull(semCredito.getCodigoBloqueio());
		assertEquals("Cliente sem crédito Volte Sempre", semCredito.getMensagem());
	}
}
