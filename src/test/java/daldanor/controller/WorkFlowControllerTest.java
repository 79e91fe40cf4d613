/*
 * Checks that WorkFlowController loads active WORKFLOW services and passes sale events to them,
 * both for a local Java class named by classeJava and for a remote service reached by hostName on
 * an HTTP server started inside the test. Each test stores a ConfigServico whose configuracao is
 * the Gson JSON of a ConfigServicoWorkFlow. It then installs a CarrinhoController holding the sale
 * before it creates the controller. notificaEvento returns false when a synchronous handler
 * refuses the step. limpa deletes every ConfigServico after each test, so the next controller does
 * not load a service left by an earlier test.
 */
package daldanor.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import daldanor.common.persistance.Dao;
import daldanor.daos.ConfigServicoDao;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.Venda;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoWorkFlow;
import daldanor.entidades.servicos.TipoServico;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.pdv.workflow.WorkFlowGson;
import daldanor.service.CaixaTeste;

import java.util.Arrays;
import java.util.Properties;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.workflow.WorkFlowRemotoServidor;

/**
 * O barramento de Work Flow: o WorkFlowController cria os serviços dos ConfigServico ativos e
 * repassa os eventos da venda a eles, local ou remoto, e um tratamento síncrono pode vetar o passo.
 */
public class WorkFlowControllerTest {

	private static Finalizadora cheque;

	@BeforeClass
	public static void caixa() throws Exception {
		CaixaTeste.prepara();
		// Code 7 matches the key limite.7 that the remote test passes to its server.
		cheque = CaixaTeste.finalizadora(7, FinalizadoraTipo.CHEQUE_VISTA, 0);
	}

	@After
	public void limpa() {
		Dao.getDao(ConfigServicoDao.class).deleteByFilter("1 = 1");
	}

	/**
	 * Passing a null classeJava with a hostName gives a remote service; passing a null hostName
	 * with a class gives a local one. classeConfig names the class the stored JSON is read back
	 * as.
	 */
	private static void servicoWorkFlow(String classeJava, String hostName) {
		ConfigServicoWorkFlow cfg = new ConfigServicoWorkFlow();
		cfg.setDescricao("wf");
		cfg.setClasseJava(classeJava);
		cfg.setHostName(hostName);
		ConfigServico cs = new ConfigServico();
		cs.setTipoServico(TipoServico.WORKFLOW);
		cs.setDescricao("WORKFLOW");
		cs.setAtivo(true);
		cs.setClasseConfig(ConfigServicoWorkFlow.class.getName());
		cs.setConfiguracao(WorkFlowGson.getGson().toJson(cfg));
		Dao.getDao(ConfigServicoDao.class).insert(cs);
	}

	/**
	 * The cart holding the sale is set on BaseController before the WorkFlowController is built.
	 */
	private static WorkFlowController controlador(Venda venda) {
		CarrinhoController carrinho = new CarrinhoController();
		carrinho.initialize();
		carrinho.vendaAtual = venda;
		BaseController.carrinhoController = carrinho;
		return new WorkFlowController();
	}

	@Test
	public void servicoLocalVeEVetaOsEventos() {
		servicoWorkFlow(WorkFlowLocalTeste.class.getName(), null);
		// Two items worth 50 and 150, which fall on either side of the local service's limit of
		// 100.
		Venda venda = CaixaTeste.venda(50, 150);
		WorkFlowController wf = controlador(venda);
		// recebidos is a static list shared across tests, so it is emptied to count only this
		// test's deliveries.
		WorkFlowLocalTeste.recebidos.clear();

		// The first item passes because 50 ≤ 100, and the second is refused because 150 > 100.
		assertTrue(wf.notificaEvento(TipoEventoWorkFlow.REGISTRO_ITEM_ANTES, venda.getItens().get(0)));
		assertFalse(wf.notificaEvento(TipoEventoWorkFlow.REGISTRO_ITEM_ANTES, venda.getItens().get(1)));
		// evento que o serviço não registrou não chega até ele
		assertTrue(wf.notificaEvento(TipoEventoWorkFlow.ABERTURA_VENDA_APOS, venda));
		// The service subscribes to this event and returns true for any event other than item
		// registration.
		assertTrue(wf.notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_ITEM_APOS, venda.getItens().get(1)));
		// Exactly three deliveries, in call order. ABERTURA_VENDA_APOS is absent.
		assertEquals(Arrays.asList(TipoEventoWorkFlow.REGISTRO_ITEM_ANTES, TipoEventoWorkFlow.REGISTRO_ITEM_ANTES,
				TipoEventoWorkFlow.CANCELAMENTO_ITEM_APOS), WorkFlowLocalTeste.recebidos);
		// buscaServico finds the service by the alias its getAlias returns.
		assertEquals("local", wf.buscaServico("local").getAlias());
	}

	@Test
	public void workFlowRemotoRecusaFinalizadoraAcimaDoLimite() throws Exception {
		Properties dados = new Properties();
		dados.setProperty("limite.7", "100");
		WorkFlowRemotoServidor servidor = new WorkFlowRemotoServidor(dados);
		// The server is started with 0, and the port it actually uses is read back with getPorta.
		servidor.inicia(0);
		try {
			servicoWorkFlow(null, "http://127.0.0.1:" + servidor.getPorta());
			Venda venda = CaixaTeste.venda(300);
			WorkFlowController wf = controlador(venda);

			// The remote service's alias is the descricao "wf" set in servicoWorkFlow.
			assertEquals("wf", wf.buscaServico("wf").getAlias());
			// The limit for finalizadora 7 is 100, so a payment of 100 passes and 150 is refused.
			assertTrue(wf.notificaEvento(TipoEventoWorkFlow.REGISTRO_FINALIZADORA_ANTES, CaixaTeste.pagamento(venda, cheque, 100)));
			assertFalse(wf.notificaEvento(TipoEventoWorkFlow.REGISTRO_FINALIZADORA_ANTES, CaixaTeste.pagamento(venda, cheque, 150)));

			// sem o servidor a notificação síncrona falha e também veta o passo
			servidor.para();
			// The reference is cleared so that the finally block does not stop the server a second
			// time.
			servidor = null;
			assertFalse(wf.notificaEvento(TipoEventoWorkFlow.REGISTRO_FINALIZADORA_ANTES, CaixaTeste.pagamento(venda, cheque, 10)));
		} finally {
			// The server is stopped even when an assertion fails before the explicit stop.
			if (servidor != null) {
				servidor.para();
			}
		}
	}
}
