/*
 * Drives the self-checkout workflow through the screen. Each test stores Letmein and workflow
 * service configs and builds a WorkFlowController whose "self" service is
 * WorkFlowServiceEnxutoLojaAutonoma. It then fires the start action while an OperadorTela thread
 * feeds reader or keyboard input. The PdvDaldanor from OperadorTela.prepara is built once and
 * shared. Each test empties the ConfigServico table before and after, and sets the register type
 * to self-checkout only while it runs. The class is skipped when there is no display.
 */
package daldanor.pdv.workflow.clientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import daldanor.common.persistance.Dao;
import daldanor.controller.WorkFlowController;
import daldanor.daos.ConfigServicoDao;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvTipo;
import daldanor.entidades.Tecla;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoLetmein;
import daldanor.entidades.servicos.ConfigServicoWorkFlow;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.StandInIntegracoes;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.workflow.OperadorTela;
import daldanor.pdv.workflow.WorkFlowGson;
import daldanor.service.CaixaTeste;
import daldanor.tela.AcaoBotao;

import java.awt.GraphicsEnvironment;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A loja autônoma (self checkout com Letmein): o botão "iniciar" espera o QR code de entrada no
 * leitor; um código que o Letmein recusa mostra o erro e a espera continua, o válido identifica o
 * cliente (nome e e-mail no contexto).
 */
public class WorkFlowServiceEnxutoLojaAutonomaTelaTest {

	/**
	 * Prepared once in the class setup and shared by every test.
	 */
	private static PdvDaldanor pdv;
	/**
	 * Created fresh for each test and stopped in para; its url("letmein") is the host the Letmein
	 * config points to.
	 */
	private StandInIntegracoes standIn;
	/**
	 * The register type seen before the test, put back in para so later tests see the original
	 * type.
	 */
	private PdvTipo tipoAnterior;

	@BeforeClass
	public static void caixa() throws Exception {
		// With Assume, JUnit skips the class instead of failing it in a headless environment.
		Assume.assumeFalse("precisa de display", GraphicsEnvironment.isHeadless());
		pdv = OperadorTela.prepara();
	}

	@Before
	public void inicia() throws Exception {
		standIn = new StandInIntegracoes();
		// Services are looked up from this table, so rows left by other tests could change which
		// workflow answers "self".
		Dao.getDao(ConfigServicoDao.class).deleteByFilter("1 = 1");
		pdv.getPdvLocal().limpaContexto();
		tipoAnterior = CaixaTeste.pdv.getTipo();
		CaixaTeste.pdv.setTipo(PdvTipo.SELFCHECKOUT_SEM_BAL);
	}

	@After
	public void para() {
		CaixaTeste.pdv.setTipo(tipoAnterior);
		standIn.para();
		Dao.getDao(ConfigServicoDao.class).deleteByFilter("1 = 1");
	}

	/**
	 * Stores one active service whose configuration is the config object written as JSON by
	 * WorkFlowGson, with the object's class name stored beside it.
	 */
	private static void servico(TipoServico tipo, Object config) {
		ConfigServico cs = new ConfigServico();
		cs.setTipoServico(tipo);
		cs.setDescricao(tipo.getDescricao());
		cs.setAtivo(true);
		cs.setClasseConfig(config.getClass().getName());
		cs.setConfiguracao(WorkFlowGson.getGson().toJson(config));
		Dao.getDao(ConfigServicoDao.class).insert(cs);
	}

	private static Runnable leitor(String qrCode) {
		// Sends the code as an ENTRA event from the LEITOR device.
		return () -> pdv.getEntradaDado().montaEnviaDado(DispositivoEntrada.LEITOR, Operacao.ENTRA, qrCode);
	}

	private WorkFlowController lojaAutonoma() {
		ConfigServicoLetmein letmein = new ConfigServicoLetmein();
		letmein.setHostName(standIn.url("letmein"));
		letmein.setEmail("loja@exemplo.com.br");
		letmein.setPassword("senha-letmein");
		servico(TipoServico.LETMEIN, letmein);
		ConfigServicoWorkFlow wf = new ConfigServicoWorkFlow();
		wf.setDescricao("loja autonoma");
		wf.setClasseJava(WorkFlowServiceEnxutoLojaAutonoma.class.getName());
		servico(TipoServico.WORKFLOW, wf);
		WorkFlowController controller = new WorkFlowController();
		// Checks that the stored workflow class, not a default one, answers "self".
		assertTrue(controller.buscaServico("self") instanceof WorkFlowServiceEnxutoLojaAutonoma);
		// o caixa (painel fiscal, bloqueio) fala com o fluxo que substituiu o self básico
		assertSame(controller.buscaServico("self"), pdv.getWorkFlowSelfServiceBasico());
		return controller;
	}

	private static void inicia(WorkFlowController controller) {
		AcaoBotao iniciar = new AcaoBotao();
		iniciar.setAcao("self.inicia_operacao");
		controller.executaAcaoRemota(iniciar, true);
	}

	@Test
	public void qrCodeDoLetmeinIdentificaOCliente() throws Exception {
		WorkFlowController controller = lojaAutonoma();
		// código recusado e o erro na tela, depois o código da MARIA
		Thread op = OperadorTela.operador(leitor("QR-DESCONHECIDO"), "ESC", leitor("QR-MARIA-0001"));
		inicia(controller);
		OperadorTela.termina(op);

		// textos.get(0) is the first text shown, the refusal of QR-DESCONHECIDO, and it doubles as
		// the failure message.
		assertTrue(OperadorTela.textos.get(0), OperadorTela.textos.get(0).contains("QR Code inválido ou expirado"));
		// Only the accepted code fills the context, with the name and e-mail that go with
		// QR-MARIA-0001.
		assertEquals("maria@exemplo.com.br", pdv.getPdvLocal().getCtxEmailCliente());
		assertEquals("MARIA DA SILVA", pdv.getPdvLocal().getCtxNomeCliente());
	}

	/** Esc na espera do QR code volta ao painel inicial sem deixar outro Esc para a próxima leitura. */
	@Test
	public void escNaEsperaDoQrCodeNaoSobraParaAProximaLeitura() throws Exception {
		WorkFlowController controller = lojaAutonoma();
		// A single ESC key press, sent while the flow waits for the QR code.
		Thread op = OperadorTela.operador((Runnable) () -> pdv.getEntradaDado().montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.TECLA, Tecla.ESC));
		inicia(controller);
		OperadorTela.termina(op);

		// After the flow returns, this reader event must be the next packet read; an ESC left in
		// the queue would come back first and fail the check.
		leitor("7891000100103").run();
		assertEquals("7891000100103", pdv.getEntradaDado().lePacote(null).valor);
	}
}
