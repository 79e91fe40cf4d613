/*
 * Checks the Bluesoft plugin during payment registration, with a real sale screen. bluesoft()
 * stores the plugin as a PLUGIN ConfigServico row and builds a WorkFlowController after it. Each
 * test starts an OperadorTela thread that answers the dialogs, fires a WorkFlow event and then
 * joins the thread with termina. Afterwards it reads the remote side's data through
 * standIn.dados(). The till and the two finalizadoras are static and built once, while standIn and
 * the config table are renewed around every test.
 */
package daldanor.pdv.workflow.erps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import daldanor.common.persistance.Dao;
import daldanor.controller.WorkFlowController;
import daldanor.daos.ConfigServicoDao;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Venda;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.StandInIntegracoes;
import daldanor.integracao.plugin.config.ConfigServicoApiBluesoft;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.workflow.OperadorTela;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.pdv.workflow.WorkFlowGson;
import daldanor.service.CaixaTeste;

import java.awt.GraphicsEnvironment;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * O plugin Bluesoft no registro das finalizadoras, com a tela de venda: o convênio pede o cliente,
 * o código do convênio e a senha (com tentativas) e empenha o valor; a finalizadora com limite
 * recusa o valor acima do limite do cliente.
 */
public class WorkFlowBluesoftTelaTest {

	private static PdvDaldanor pdv;
	private static Finalizadora convenio;
	private static Finalizadora limite;
	private StandInIntegracoes standIn;

	@BeforeClass
	public static void caixa() throws Exception {
		// Without a display the dialogs that OperadorTela answers cannot open, so the whole class
		// is skipped instead of failing.
		Assume.assumeFalse("precisa de display", GraphicsEnvironment.isHeadless());
		pdv = OperadorTela.prepara();
		// Codes 8 and 3 are the ones bluesoft() lists in setFinalizadorasConvenio and
		// setFinalizadorasControlaLimite, so these two finalizadoras fall under the convênio and
		// limit rules.
		convenio = CaixaTeste.finalizadora(8, FinalizadoraTipo.CREDIARIO, 0);
		limite = CaixaTeste.finalizadora(3, FinalizadoraTipo.CHEQUE_VISTA, 0);
	}

	@Before
	public void inicia() throws Exception {
		standIn = new StandInIntegracoes();
		// The filter "1 = 1" matches every row, so no plugin row left by an earlier test is seen
		// beside the one this test inserts.
		Dao.getDao(ConfigServicoDao.class).deleteByFilter("1 = 1");
		// Clears the customer context (the CPF that a test sets with setCtxCpfCnpjCliente) so it
		// does not carry into the next test.
		pdv.getPdvLocal().limpaContexto();
	}

	@After
	public void para() {
		standIn.para();
		Dao.getDao(ConfigServicoDao.class).deleteByFilter("1 = 1");
	}

	/**
	 * The row is inserted before the WorkFlowController is constructed. The config object is
	 * stored as JSON made by WorkFlowGson, with classeConfig naming the class to read it back
	 * into.
	 */
	private WorkFlowController bluesoft() {
		ConfigServicoApiBluesoft cfg = new ConfigServicoApiBluesoft();
		// A slash is appended to the base URL that standIn gives for the bluesoft service.
		cfg.setHostName(standIn.url("bluesoft") + "/");
		cfg.setClientId("pdv-loja01");
		cfg.setClientSecret("segredo-bluesoft");
		cfg.setFinalizadorasConvenio("8");
		cfg.setFinalizadorasControlaLimite("3");
		cfg.setPalavraChave("pdv-bluesoft");
		ConfigServico cs = new ConfigServico();
		cs.setTipoServico(TipoServico.PLUGIN);
		cs.setDescricao("Bluesoft");
		cs.setAtivo(true);
		cs.setClasseConfig(ConfigServicoApiBluesoft.class.getName());
		cs.setConfiguracao(WorkFlowGson.getGson().toJson(cfg));
		Dao.getDao(ConfigServicoDao.class).insert(cs);
		return new WorkFlowController();
	}

	/**
	 * Reads the balance of the first convênio in the list kept for that CPF in standIn's current
	 * data.
	 */
	private double saldoConvenio() throws Exception {
		return standIn.dados().getAsJsonObject("bluesoft").getAsJsonObject("convenios").getAsJsonObject("39053344705")
				.getAsJsonArray("lista").get(0).getAsJsonObject().get("saldo").getAsDouble();
	}

	@Test
	public void convenioComSenhaEmpenhaECancelaOValor() throws Exception {
		WorkFlowController wf = bluesoft();
		// The CPF is already in the context, so the operator's first answer "1" reuses it instead
		// of typing one.
		pdv.getPdvLocal().setCtxCpfCnpjCliente("39053344705");
		Venda venda = CaixaTeste.venda(120);
		FinalizadoraValor fv = CaixaTeste.pagamento(venda, convenio, 120);
		// reaproveita o CPF, "Bem-Vindo(a)" Ok, convênio 1, senha errada e o aviso, senha certa
		Thread op = OperadorTela.operador("1", "1", "01", "1111", "ESC", "4321");
		assertTrue(wf.notificaEvento(TipoEventoWorkFlow.REGISTRO_FINALIZADORA_ANTES, fv));
		OperadorTela.termina(op);
		// The balance goes back to 500 after the cancellation below, so pledging the 120 leaves
		// 500 - 120 = 380.
		assertEquals(380.0, saldoConvenio(), 0.001);
		// The chosen convênio code is recorded on the payment under the integration field
		// bluesoft_codigo_convenio.
		assertEquals("1", fv.getDocumentoPorCampoIntegracao("bluesoft_codigo_convenio"));

		// The cancellation event returns the pledged 120: 380 + 120 = 500.
		assertTrue(wf.notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_FINALIZADORA_APOS, fv));
		assertEquals(500.0, saldoConvenio(), 0.001);
	}

	@Test
	public void finalizadoraComLimiteRecusaValorAcimaDoLimite() throws Exception {
		WorkFlowController wf = bluesoft();
		pdv.getPdvLocal().setCtxCpfCnpjCliente("12345678909");
		Venda venda = CaixaTeste.venda(350);
		// reaproveita o CPF, "Bem-Vindo(a)" Ok, o erro do limite
		Thread op = OperadorTela.operador("1", "1", "ESC");
		// A false return from notificaEvento means the 350 payment is refused.
		assertFalse(wf.notificaEvento(TipoEventoWorkFlow.REGISTRO_FINALIZADORA_ANTES, CaixaTeste.pagamento(venda, limite, 350)));
		OperadorTela.termina(op);

		// Only the CPF and welcome answers are queued here, because a 250 payment raises no limit
		// error.
		op = OperadorTela.operador("1", "1");
		assertTrue(wf.notificaEvento(TipoEventoWorkFlow.REGISTRO_FINALIZADORA_ANTES, CaixaTeste.pagamento(venda, limite, 250)));
		OperadorTela.termina(op);
		// The limit data is keyed by CPF and then by finalizadora code "3". Only the accepted 250
		// was pledged; the refused 350 added nothing.
		JsonObject lim = standIn.dados().getAsJsonObject("bluesoft").getAsJsonObject("limitesFinalizadora").getAsJsonObject("12345678909").getAsJsonObject("3");
		assertEquals(250.0, lim.get("empenho").getAsDouble(), 0.001);
	}
}
