/*
 * Runs a remote Work Flow button action with a sale open, against an HTTP server started inside
 * the test. The actions in the server's reply run when the till's input queue is read, while a
 * separate operator thread types a document number and then Escape. The test then checks that the
 * number was set on the sale, and that the closing event reached the server with the sale total.
 * That check polls, because the server records the total only some time after notificaEvento is
 * called.
 */
package daldanor.controller;

import static org.junit.Assert.assertEquals;

import daldanor.common.persistance.Dao;
import daldanor.daos.ConfigServicoDao;
import daldanor.entidades.TipoDado;
import daldanor.entidades.Venda;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoWorkFlow;
import daldanor.entidades.servicos.TipoServico;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.workflow.OperadorTela;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.tela.AcaoBotao;

import java.awt.GraphicsEnvironment;
import java.util.Properties;

import org.junit.Assume;
import org.junit.Test;

import stubs.workflow.WorkFlowRemotoServidor;

/**
 * O botão "wf.identifica_cliente" do Work Flow remoto (stand-in) com a venda aberta: o CPF pedido
 * na tela define o contexto, o cliente vai para a venda e chega no pacote do encerramento.
 */
public class WorkFlowRemotoTelaTest {

	@Test
	public void clienteDoContextoChegaAVendaAberta() throws Exception {
		Assume.assumeFalse("precisa de display", GraphicsEnvironment.isHeadless());
		PdvDaldanor pdv = CaixaControllerTeste.prepara();
		Properties dados = new Properties();
		// The server's data keyed by the document number the operator will type.
		dados.setProperty("cliente.52998224725", "Maria da Silva");
		WorkFlowRemotoServidor servidor = new WorkFlowRemotoServidor(dados);
		servidor.inicia(0);
		try {
			ConfigServico cs = new ConfigServico();
			cs.setTipoServico(TipoServico.WORKFLOW);
			cs.setAtivo(true);
			cs.setClasseConfig(ConfigServicoWorkFlow.class.getName());
			// The JSON is written by hand with only descricao and hostName, so no classeJava is
			// set and the service is remote.
			cs.setConfiguracao("{\"descricao\":\"wf\",\"hostName\":\"http://127.0.0.1:" + servidor.getPorta() + "\"}");
			Dao.getDao(ConfigServicoDao.class).insert(cs);
			WorkFlowController wf = new WorkFlowController();
			// Items of 10 and 20, so the total the server should record is 30.
			Venda venda = CaixaControllerTeste.venda(10, 20);
			CaixaControllerTeste.carrinho.vendaAtual = venda;
			CaixaControllerTeste.statusVenda(pdv);

			AcaoBotao botao = new AcaoBotao();
			botao.setAcao("wf.identifica_cliente");
			wf.executaAcaoRemota(botao, true);
			// as ações da resposta rodam no fluxo de quem lê a entrada: o CPF e a mensagem
			Thread op = OperadorTela.operador("52998224725", "ESC");
			// Reading one packet of any type is what runs the queued reply actions on this thread.
			EntradaDado.EntradaParam leitura = new EntradaDado.EntradaParam(TipoDado.QUALQUER, null);
			leitura.tempoEspera = 1;
			pdv.getEntradaDado().lePacote(leitura);
			// The operator thread is ended before the assertions.
			OperadorTela.termina(op);
			assertEquals("52998224725", venda.getCpfCnpjCliente());

			wf.notificaEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_APOS, venda);
			// Polls up to 50 times at 100 ms each, about 5 seconds in all, until the server has a
			// total for this customer.
			for (int i = 0; i < 50 && servidor.getTotalCliente("52998224725") == null; i++) {
				Thread.sleep(100);
			}
			assertEquals(30, servidor.getTotalCliente("52998224725"), 0.001);
		} finally {
			// Stops the server and removes the configs so that later tests do not load this remote
			// service.
			servidor.para();
			Dao.getDao(ConfigServicoDao.class).deleteByFilter("1 = 1");
		}
	}
}
