package daldanor.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import daldanor.common.persistance.Dao;
import daldanor.daos.FinalizadoraDao;
import daldanor.daos.GrupoUsuarioDao;
import daldanor.daos.GrupoUsuarioOperacaoDao;
import daldanor.daos.OutrasOperacoesDao;
import daldanor.dispositivos.DaldanorTEF;
import daldanor.entidades.CorrespondenteBancario;
import daldanor.entidades.GrupoUsuarioOperacao;
import daldanor.entidades.Operacao;
import daldanor.entidades.OutrasOperacoes;
import daldanor.entidades.OutrasOperacoesSituacao;
import daldanor.entidades.OutrasOperacoesTipo;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoSitef;
import daldanor.entidades.servicos.TipoServico;
import daldanor.pdv.PdvDaldanor;
import daldanor.tef.DaldanorTefService;
import daldanor.tef.DaldanorTefSitefImpl;
import daldanor.tela.Tela;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

/**
 * Vale gás (VENDA_GAS) e compra de gift card (CARTAO_GIFT) pelo OutrasOperacoesController com o
 * CliSiTef stand-in: o valor vem do TEF e a operação só fecha depois de paga em dinheiro. Precisa
 * de display.
 */
public class OutrasOperacoesTefTest {

	/**
	 * The limit applies to each test and also ends one stuck behind an operator thread whose
	 * polling loops have no timeout of their own.
	 */
	@Rule
	public Timeout limite = Timeout.seconds(90);

	/**
	 * Set only when this class wrote CliSiTef.ini, so teardown deletes a file it created and
	 * leaves a file that was already there.
	 */
	private static File iniCriado;
	private static OutrasOperacoesController outras;

	@BeforeClass
	public static void caixa() throws Exception {
		// The whole class is skipped without a display, since the TEF dialog and the payment
		// screen need one.
		Assume.assumeFalse("precisa de display", GraphicsEnvironment.isHeadless());
		PdvDaldanor pdv = CaixaControllerTeste.prepara();
		File dir = Files.createTempDirectory("valegas").toFile();
		// Each run gets a fresh temporary directory for the TEF transaction data.
		System.setProperty("clisitef.dados", new File(dir, "transacoes").getAbsolutePath());
		System.setProperty("clisitef.pinpad", "false");
		// The file is looked up in the working directory and is written only when absent.
		File ini = new File("CliSiTef.ini");
		if (!ini.exists()) {
			Files.write(ini.toPath(), "PortaSiTef=4096\n".getBytes());
			iniCriado = ini;
		}
		ConfigServicoSitef sitef = new ConfigServicoSitef();
		sitef.setCodigoEmpresa("00000000");
		sitef.setHostName("127.0.0.1");
		ConfigServico config = new ConfigServico();
		config.setId(1);
		config.setTipoServico(TipoServico.TEF_SITEF);
		config.setConfigs(sitef);
		DaldanorTefSitefImpl tef = new DaldanorTefSitefImpl(config);
		// sem licença de homologação o Sitef é recusado no início: a biblioteca é carregada direto
		java.lang.reflect.Method carrega = DaldanorTefSitefImpl.class.getDeclaredMethod("carregaBlibioteca");
		carrega.setAccessible(true);
		carrega.invoke(tef);
		// Because the regular start is bypassed, the started flag is set by hand before the TEF is
		// registered with the service.
		Field iniciado = DaldanorTEF.class.getDeclaredField("iniciadoSucesso");
		iniciado.setAccessible(true);
		iniciado.set(tef, true);
		DaldanorTefService.getInstance().adicionaServicoTef(tef);

		// Cash has to be allowed in receipt operations, or it could not be used to pay and close
		// the operation.
		CaixaControllerTeste.dinheiro.setLiberadaEmOperacoesRec(true);
		Dao.getDao(FinalizadoraDao.class).update(CaixaControllerTeste.dinheiro);
		for (Operacao op : new Operacao[] { Operacao.VENDA_GAS, Operacao.CARTAO_GIFT }) {
			GrupoUsuarioOperacao guo = new GrupoUsuarioOperacao();
			// The grants go to the group with code 2.
			guo.setGrupoUsuarioId(Dao.getDao(GrupoUsuarioDao.class).firstResult("codigo = 2").getId());
			guo.setOperacao(op);
			Dao.getDao(GrupoUsuarioOperacaoDao.class).insert(guo);
		}
		// Reloads the permitted operations so the grants inserted above take effect.
		pdv.getOperacoesPermitidas().initialize();
		pdv.getStatus().clear();
		// The operations under test run with the till open.
		pdv.getStatus().push(PdvStatus.CAIXA_ABERTO);
		outras = new OutrasOperacoesController();
		outras.initialize();
		// Published on BaseController so code that reaches the controller through it gets this
		// instance.
		BaseController.outrasOperacoesController = outras;
	}

	@AfterClass
	public static void limpa() {
		System.clearProperty("clisitef.pinpad");
		// Deletes the ini file only when this class created it.
		if (iniCriado != null) {
			iniCriado.delete();
		}
	}

	@Before
	public void semOperacoes() {
		// Each test expects exactly one operation, and the operator thread waits for the first row
		// to appear, so the table must start empty.
		Dao.getDaoMov(OutrasOperacoesDao.class).deleteByFilter("1 = 1");
		PdvDaldanor.get().getStatus().clear();
		PdvDaldanor.get().getStatus().push(PdvStatus.CAIXA_ABERTO);
	}

	/**
	 * O operador: responde o diálogo do SiTef e, gravada a operação, o que vem depois (a
	 * finalizadora); o que ele digita antes do TEF vai direto para a fila.
	 */
	private static void noDialogoDoTef(String[] tef, String... depois) {
		// Clears the registered dialog so the wait below ends only on the dialog opened by the
		// call under test.
		Tela.get().desregistraDialogo();
		// Keys come from a second thread because the tested call blocks the test thread until the
		// operation ends.
		Thread operador = new Thread(() -> {
			try {
				while (Tela.get().getDialogoAberto() == null) Thread.sleep(100);
				// The pauses let the dialog or screen become ready before the keys arrive.
				Thread.sleep(500);
				CaixaControllerTeste.digita(tef);
				while (Dao.getDaoMov(OutrasOperacoesDao.class).list("1 = 1").isEmpty()) Thread.sleep(100);
				Thread.sleep(500);
				// The payment keys are sent only once the operation row exists; sent earlier, the
				// TEF dialog would consume them.
				CaixaControllerTeste.digita(depois);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		// A daemon thread still polling after a failed test cannot keep the JVM alive.
		operador.setDaemon(true);
		operador.start();
	}

	@Test
	public void valeGasPagoEmDinheiro() throws Exception {
		// Counts the coupons already printed so only the three printed by this test are checked.
		int impressos = CaixaControllerTeste.impressora.getCupons().size();
		// gerente; no diálogo do SiTef Entra aceita o valor sugerido do botijão (110,00); gravada a
		// operação, dinheiro 120,00
		CaixaControllerTeste.digita("99", "ENT", "99", "ENT");
		// "12000" is entered in cents, so 120,00 in cash against 110,00 leaves 10,00 change.
		noDialogoDoTef(new String[] { "ENT" }, "1", "ENT", "12000", "ENT");
		outras.operVendaGas("1");

		List<OutrasOperacoes> feitas = Dao.getDaoMov(OutrasOperacoesDao.class).list("1 = 1");
		assertEquals(1, feitas.size());
		OutrasOperacoes op = feitas.get(0);
		assertEquals(OutrasOperacoesTipo.VENDA_GAS, op.getTipo());
		assertEquals(OutrasOperacoesSituacao.FECHADA, op.getSituacao());
		assertEquals(110, op.getValorLiquido(), 0.001);
		assertEquals(10, op.getValorTroco(), 0.001);
		// as vias do TEF e o comprovante da operação
		String impresso = String.join("\n", CaixaControllerTeste.impressos(impressos, 3));
		assertTrue(impresso, impresso.matches("(?s).*VALOR: 110,00.*Venda Gás +R\\$ 110,00.*DINHEIRO +R\\$ 120,00.*"));
	}

	@Test
	public void giftCardCompradoEmDinheiro() throws Exception {
		// gerente e a opção 1 (compra); no SiTef o valor da recarga, 25,00; dinheiro no valor sugerido
		CaixaControllerTeste.digita("99", "ENT", "99", "ENT", "1", "ENT");
		// "2500" is 25,00 in cents; the second Entra accepts the suggested cash amount, so the
		// amount paid equals 25,00.
		noDialogoDoTef(new String[] { "2500", "ENT" }, "1", "ENT", "ENT", "ESC");
		outras.operMenuCartaoGift();

		List<OutrasOperacoes> feitas = Dao.getDaoMov(OutrasOperacoesDao.class).list("1 = 1");
		assertEquals(1, feitas.size());
		OutrasOperacoes op = feitas.get(0);
		assertEquals(OutrasOperacoesTipo.CARTAO_GIFT, op.getTipo());
		assertEquals(OutrasOperacoesSituacao.FECHADA, op.getSituacao());
		assertEquals(25, op.getValorLiquido(), 0.001);
		assertEquals(25, op.getValorPago(), 0.001);

		// cancelamento da última compra: o NSU do documento vai ao SiTef e o item fica cancelado
		String nsu = ((CorrespondenteBancario) op.carregaClazzDecode(op.getItens().get(0).getDocumento())).getNsuHost();
		// The NSU read above is kept so the cancelled document can be shown to be the same
		// transaction.
		CaixaControllerTeste.digita("99", "ENT", "99", "ENT", "2", "ENT", "1");
		outras.operMenuCartaoGift();
		// Reloaded from the database, because the object in hand predates the cancellation.
		op = Dao.getDaoMov(OutrasOperacoesDao.class).find(op.getId());
		assertEquals(OutrasOperacoesSituacao.CANCELADA, op.getSituacao());
		CorrespondenteBancario cancelado = op.carregaClazzDecode(op.getItens().get(0).getDocumento());
		assertEquals(CorrespondenteBancario.CorrespondenteBancarioTipo.CANCELADO, cancelado.getSituacaoTipo());
		assertEquals(nsu, cancelado.getNsuHost());
		assertEquals(25, cancelado.getValor(), 0.001);
	}
}
