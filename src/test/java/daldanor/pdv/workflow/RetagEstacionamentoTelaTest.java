/*
 * Runs two server-backed services against a local PdvServerStub and the real sale screen, with
 * OperadorTela answering each dialog. A RETAG-authorized payment method passes only when the back
 * office credit covers the amount. Parking release passes only once the sale reaches the minimum
 * purchase. Each test inserts its own ConfigServico before it builds the controllers. The @After
 * step removes that row and clears the customer context.
 */
package daldanor.pdv.workflow;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import daldanor.common.persistance.Dao;
import daldanor.controller.BaseController;
import daldanor.controller.CarrinhoController;
import daldanor.controller.TipoWorkCookie;
import daldanor.controller.WorkFlowController;
import daldanor.daos.ConfigServicoDao;
import daldanor.daos.FinalizadoraDao;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.ModuloAutorizador;
import daldanor.entidades.Venda;
import daldanor.entidades.servicos.ConfigCancela;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.retag.ConfigServicoRetag;
import daldanor.pdv.PdvDaldanor;
import daldanor.service.CaixaTeste;
import daldanor.service.PdvFabricaTeste;

import stubs.pdvserver.PdvServerStub;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Os serviços que o caixa pede ao servidor central (o stand-in do Pdv Server), com a tela de
 * venda: a finalizadora com autorizador Retag pede o cliente e só entra com a retaguarda
 * autorizando o valor; a liberação do estacionamento pede o ticket e libera com a compra mínima.
 */
public class RetagEstacionamentoTelaTest {

	/**
	 * Passed with the stub's port to PdvFabricaTeste.doServidor.
	 */
	private static final String GUID = "6f1c2a9e-0b7d-4c1e-9a55-3d2f8e7b1c40";
	private static PdvServerStub servidor;
	private static File dadosServidor;
	private static Finalizadora retag;

	@BeforeClass
	public static void caixa() throws Exception {
		// Assume skips the whole class when there is no display, because the dialogs must be shown
		// on screen.
		Assume.assumeFalse("precisa de display", GraphicsEnvironment.isHeadless());
		dadosServidor = Files.createTempDirectory("pdvserver").toFile();
		// The seed data is copied into a fresh temporary folder, and the server is given that
		// copy.
		Files.copy(new File("stubs/pdvserver-data/dados.json").toPath(), new File(dadosServidor, "dados.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Port 0; the port actually used is read later through getPorta().
		servidor = new PdvServerStub(0, dadosServidor);
		servidor.inicia();
		File pasta = Files.createTempDirectory("pdv").toFile();
		// Sets up the sale screen, the PdvLocal stored in the movement database and the VAREJO
		// price table before the server link is set up.
		OperadorTela.prepara();
		PdvFabricaTeste.doServidor(servidor.getPorta(), GUID, pasta);
		// Payment method 21 is created as CREDIARIO, then switched to the RETAG module and
		// updated, so the stored row carries the authorizer.
		retag = CaixaTeste.finalizadora(21, FinalizadoraTipo.CREDIARIO, 0);
		retag.setModuloAutorizador(ModuloAutorizador.RETAG);
		Dao.getDao(FinalizadoraDao.class).update(retag);
	}

	@AfterClass
	public static void paraServidor() {
		// This stays null when Assume skipped the class before the server was created.
		if (servidor != null) {
			servidor.para();
		}
	}

	@After
	public void limpa() {
		// The filter "1 = 1" matches every row, so the next test starts with only the service it
		// inserts itself.
		Dao.getDao(ConfigServicoDao.class).deleteByFilter("1 = 1");
		PdvDaldanor.get().getPdvLocal().limpaContexto();
	}

	/**
	 * Inserts an active service with an empty JSON config; only a controller built afterwards sees
	 * it, as isTemRetag shows.
	 */
	private static void servico(TipoServico tipo, Class<?> classe) {
		ConfigServico cs = new ConfigServico();
		cs.setTipoServico(tipo);
		cs.setDescricao(tipo.getDescricao());
		cs.setAtivo(true);
		cs.setClasseConfig(classe.getName());
		cs.setConfiguracao("{}");
		Dao.getDao(ConfigServicoDao.class).insert(cs);
	}

	@Test
	public void finalizadoraRetagSoComCreditoNaRetaguarda() throws Exception {
		servico(TipoServico.RETAG, ConfigServicoRetag.class);
		WorkFlowController wf = new WorkFlowController();
		assertTrue(wf.isTemRetag());
		Venda venda = CaixaTeste.venda(350);

		// o cliente, o erro de crédito (saldo 300)
		Thread op = OperadorTela.operador("12345678909", "ESC");
		// Sale of 350 paid 350: the operator enters the CPF, then presses ESC on the error. The
		// balance is 300, so the payment is refused and false comes back.
		assertFalse(wf.notificaEvento(TipoEventoWorkFlow.REGISTRO_FINALIZADORA_ANTES, CaixaTeste.pagamento(venda, retag, 350)));
		OperadorTela.termina(op);
		// textos.get(1) is the second dialog answered, the credit error. The text is also the
		// failure message, so a failure shows what was really on screen.
		assertTrue(OperadorTela.textos.get(1), OperadorTela.textos.get(1).contains("Crédito insuficiente: saldo 300.00"));

		op = OperadorTela.operador("12345678909");
		// 200 is within the 300 balance, so one answer (the CPF) is enough and the payment goes
		// through.
		assertTrue(wf.notificaEvento(TipoEventoWorkFlow.REGISTRO_FINALIZADORA_ANTES, CaixaTeste.pagamento(venda, retag, 200)));
		OperadorTela.termina(op);
		assertTrue(PdvDaldanor.get().getWorkCookieValorString(TipoWorkCookie.CLIENTE_RETORNO_RETAG).contains("MARIA DA SILVA"));
	}

	@Test
	public void estacionamentoLiberadoComACompraMinima() throws Exception {
		servico(TipoServico.CANCELA_PARCO, ConfigCancela.class);
		// Built after the CANCELA_PARCO service is inserted; the instance is not kept.
		new WorkFlowController();
		// The constructor is not public, so the carrinho is created by reflection and initialized.
		// It is then put in BaseController's static carrinhoController field.
		Constructor<CarrinhoController> k = CarrinhoController.class.getDeclaredConstructor();
		k.setAccessible(true);
		CarrinhoController carrinho = k.newInstance();
		carrinho.initialize();
		Field f = BaseController.class.getDeclaredField("carrinhoController");
		f.setAccessible(true);
		f.set(null, carrinho);

		// compra de 24,90: "Deseja liberar?" SIM, o ticket, o erro do mínimo, "tentar novamente?" NÃO
		Field venda = CarrinhoController.class.getDeclaredField("vendaAtual");
		venda.setAccessible(true);
		// vendaAtual is set directly, so no items have to be entered on screen.
		venda.set(carrinho, CaixaTeste.venda(24.9));
		// "1" is SIM, then the ticket, then ESC on the minimum error, then "2" is NÃO for
		// retrying. 24.90 is below 30.00, so the third dialog is the error.
		Thread op = OperadorTela.operador("1", "T0001", "ESC", "2");
		carrinho.solicitaLiberacaoEstacionamento();
		OperadorTela.termina(op);
		assertTrue(OperadorTela.textos.get(2), OperadorTela.textos.get(2).contains("Compra abaixo de R$ 30.00"));

		// compra de 45,00: SIM, o ticket, "Estacionamento liberado"
		venda.set(carrinho, CaixaTeste.venda(45));
		// 45.00 reaches the 30.00 minimum, so the third dialog is the confirmation and no retry
		// question follows.
		op = OperadorTela.operador("1", "T0001", "ESC");
		carrinho.solicitaLiberacaoEstacionamento();
		OperadorTela.termina(op);
		assertTrue(OperadorTela.textos.get(2), OperadorTela.textos.get(2).contains("Estacionamento liberado"));
	}
}
