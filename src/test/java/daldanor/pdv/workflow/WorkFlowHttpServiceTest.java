/*
 * Exchanges WorkFlow packets over HTTP with a local WorkFlowRemotoServidor. The server's data
 * comes from a Properties object: a customer name keyed by CPF, and a limit keyed by payment
 * method code. The tests cover the events the service registers, and a button action that asks for
 * data whose reply sets the context. They also check a payment vetoed above its limit, and the
 * behaviour when the server is down.
 */
package daldanor.pdv.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.entidades.servicos.ConfigServicoWorkFlow;
import daldanor.pdv.workflow.vos.PacoteAcao;
import daldanor.pdv.workflow.vos.PacoteContexto;
import daldanor.pdv.workflow.vos.PacoteDados;
import daldanor.pdv.workflow.vos.PacoteNotificacao;
import daldanor.pdv.workflow.vos.PacoteReposta;
import daldanor.pdv.workflow.vos.PacoteVendaFinaliz;

import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.workflow.WorkFlowRemotoServidor;

/**
 * O Work Flow remoto por HTTP trocando os pacotes com o stand-in do servidor de Work Flow.
 */
public class WorkFlowHttpServiceTest {

	private WorkFlowRemotoServidor servidor;
	private WorkFlowHttpService servico;

	@Before
	public void inicia() throws Exception {
		// "cliente.<CPF>" gives the name that comes back in the context. "limite.3" caps payment
		// method code 3 at 500.
		Properties dados = new Properties();
		dados.setProperty("cliente.52998224725", "Maria da Silva");
		dados.setProperty("limite.3", "500");
		servidor = new WorkFlowRemotoServidor(dados);
		// Port 0; the port in use is read back with getPorta() to build the host URL.
		servidor.inicia(0);
		// The server must already be running here, because building the service contacts it;
		// falhaDeComunicacao shows it throws when nothing answers.
		servico = new WorkFlowHttpService(config("http://127.0.0.1:" + servidor.getPorta() + "/"), 1, 2);
	}

	@After
	public void para() {
		// falhaDeComunicacao stops the server itself and sets this to null, so it is not stopped a
		// second time.
		if (servidor != null) {
			servidor.para();
		}
	}

	/**
	 * Only the description and host are set; the description is what getAlias returns ("wf").
	 */
	private static ConfigServicoWorkFlow config(String host) {
		ConfigServicoWorkFlow cfg = new ConfigServicoWorkFlow();
		cfg.setDescricao("wf");
		cfg.setHostName(host);
		return cfg;
	}

	/**
	 * Every notification comes from store 1, till 2. numAcao ties a reply to the action that asked
	 * for it, and is null for plain events.
	 */
	private static PacoteNotificacao notificacao(TipoEventoWorkFlow evento, PacoteDados dados, Integer numAcao) {
		PacoteNotificacao pct = new PacoteNotificacao();
		pct.setEvento(evento);
		pct.setCodigoLoja(1);
		pct.setCodigoPdv(2);
		pct.setDados(dados);
		pct.setNumAcao(numAcao);
		return pct;
	}

	@Test
	public void registraEventosPedidosPeloServico() {
		assertEquals("wf", servico.getAlias());
		WorkFlowEvento fin = null;
		// If the service did not register REGISTRO_FINALIZADORA_ANTES, fin stays null and the test
		// fails at the next line.
		for (WorkFlowEvento ev : servico.getEventosRegistrados()) {
			if (ev.getTipoEventoWorkFlow() == TipoEventoWorkFlow.REGISTRO_FINALIZADORA_ANTES) {
				fin = ev;
			}
		}
		assertTrue(fin.isSincrono());
		// os dados auxiliares chegam como texto e viram a lista consultada por pedeDado
		assertTrue(fin.pedeDado("finalizadora"));
		assertFalse(fin.pedeDado("venda"));
	}

	@Test
	public void acaoDeBotaoPedeDadoEARespostaDefineContexto() {
		PacoteAcao acao = new PacoteAcao();
		acao.setAcao("identifica_cliente");
		// Running the identifica_cliente action does not identify anyone yet; the reply asks for
		// data with SOLICITA_DADOS.
		PacoteReposta resp = servico.executaAcaoRemota(acao);
		assertFalse(resp.isComErro());
		AcaoWork pede = resp.getAcoes().get(0);
		assertEquals(TipoAcaoWork.SOLICITA_DADOS, pede.getAcao());

		PacoteDados cpf = new PacoteDados();
		cpf.setValorInformado("52998224725");
		// The CPF goes back as ENVIO_DADOS_SOLICITADO carrying the request's numAcao. The answer
		// is DEFINE_CONTEXTO, with its JSON read into PacoteContexto through WorkFlowGson.
		resp = servico.notificaEventoRemoto(notificacao(TipoEventoWorkFlow.ENVIO_DADOS_SOLICITADO, cpf, pede.getNumAcao()));
		assertEquals(TipoAcaoWork.DEFINE_CONTEXTO, resp.getAcoes().get(0).getAcao());
		PacoteContexto ctx = WorkFlowGson.getGson().fromJson(resp.getAcoes().get(0).getDados(), PacoteContexto.class);
		assertEquals("52998224725", ctx.getCpfCnpjCliente());
		assertEquals("Maria da Silva", ctx.getNomeCliente());

		// CPF desconhecido volta como erro
		pede = servico.executaAcaoRemota(acao).getAcoes().get(0);
		cpf.setValorInformado("11111111111");
		resp = servico.notificaEventoRemoto(notificacao(TipoEventoWorkFlow.ENVIO_DADOS_SOLICITADO, cpf, pede.getNumAcao()));
		assertTrue(resp.isComErro());
	}

	@Test
	public void finalizadoraAcimaDoLimiteEhVetada() {
		PacoteVendaFinaliz fin = new PacoteVendaFinaliz();
		fin.setCodigo(3);
		// 499.99 is under the limit of 500 for code 3, so no error; 500.01 goes over it. The exact
		// value 500.00 is not checked.
		fin.setValor(499.99);
		PacoteDados dados = new PacoteDados();
		dados.setFinalizadora(fin);
		assertFalse(servico.notificaEventoRemoto(notificacao(TipoEventoWorkFlow.REGISTRO_FINALIZADORA_ANTES, dados, null)).isComErro());

		fin.setValor(500.01);
		PacoteReposta resp = servico.notificaEventoRemoto(notificacao(TipoEventoWorkFlow.REGISTRO_FINALIZADORA_ANTES, dados, null));
		assertTrue(resp.isComErro());
		assertTrue(resp.getErro().contains("limite"));
	}

	@Test
	public void falhaDeComunicacao() {
		// After the stop, a notification gets no reply and returns null instead of throwing.
		servidor.para();
		// notificação sem resposta: o WorkFlowController trata null como falha do serviço
		assertNull(servico.notificaEventoRemoto(notificacao(TipoEventoWorkFlow.ABERTURA_VENDA_APOS, null, null)));
		try {
			// With nothing listening, the constructor must throw EnvironmentException; the
			// AssertionError is reached only if it does not.
			new WorkFlowHttpService(config("http://127.0.0.1:" + servidor.getPorta()), 1, 2);
			throw new AssertionError("sem servidor o serviço não pode ser criado");
		} catch (EnvironmentException esperado) {
			// criaCustomWorkFlow registra o erro e segue sem o serviço
		}
		// Cleared so the @After step does not stop the server again.
		servidor = null;
	}
}
