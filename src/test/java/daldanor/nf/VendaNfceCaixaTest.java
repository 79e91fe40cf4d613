package daldanor.nf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import daldanor.common.persistance.Dao;
import daldanor.controller.BaseController;
import daldanor.controller.BaseIO;
import daldanor.controller.CarrinhoController;
import daldanor.controller.OperacoesController;
import daldanor.controller.WorkFlowController;
import daldanor.daos.MercadoriaDao;
import daldanor.daos.MercadoriaPrecoDao;
import daldanor.daos.PdvLocalDao;
import daldanor.daos.TabelaPrecoDao;
import daldanor.daos.VendaSATNFCeDao;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.MercadoriaPreco;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.TabelaPreco;
import daldanor.entidades.Tecla;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.service.CaixaTeste;
import daldanor.service.PdvFabricaTeste;
import daldanor.tela.swing.componentes.PdvTeste;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * A sale closed at the till with NFC-e as CarrinhoController does it: the item read opens the
 * sale (and its VendaSATNFCe record), encerraVenda numbers the note and sends it through NfRemoto
 * to the Integrador's NF server, which has it authorised by the SEFAZ stand-in. Needs a display
 * (the sale screen).
 */
public class VendaNfceCaixaTest {

	/**
	 * Fails the test after 60 seconds if a screen or the NF server never answers.
	 */
	@Rule
	public Timeout limite = Timeout.seconds(60);

	private static PdvDaldanor pdv;
	private static CarrinhoController carrinho;
	private static Mercadoria mercadoria;

	@BeforeClass
	public static void caixa() throws Exception {
		// Without a display the class is skipped, because the sale screen gets opened.
		Assume.assumeFalse("precisa de display", GraphicsEnvironment.isHeadless());
		PdvTeste.telaVenda();
		NfTest.caixaComNfce();
		pdv = PdvTeste.prepara();
		PdvDispositivo nf = new PdvDispositivo();
		nf.setTipo(PdvDispositivoTipo.NF);
		List<PdvDispositivo> dispositivos = new ArrayList<>();
		dispositivos.add(nf);
		// The till's device list holds only this device of type NF.
		CaixaTeste.pdv.setDispositivos(dispositivos);
		// the sale takes price table 1 when none is chosen
		TabelaPreco tabela = Dao.getDao(TabelaPrecoDao.class).find(1);
		// Table 1 is created only when find returns nothing for it.
		if (tabela == null) {
			tabela = new TabelaPreco();
			tabela.setCodigo(1);
			Dao.getDao(TabelaPrecoDao.class).insert(tabela);
		}
		mercadoria = CaixaTeste.mercadoria("FEIJAO 1KG");
		// This barcode is what the test types, and 8.90 below is its price in that table.
		mercadoria.setCodigo("7896000000015");
		mercadoria.setDescricaoReduzida("FEIJAO 1KG");
		Dao.getDao(MercadoriaDao.class).update(mercadoria);
		MercadoriaPreco preco = new MercadoriaPreco();
		preco.setMercadoriaId(mercadoria.getId());
		preco.setTabelaPrecoId(tabela.getId());
		preco.setPrecoVenda(8.90);
		Dao.getDao(MercadoriaPrecoDao.class).insert(preco);
		// the till's local state lives in the movement file
		Field daoLocal = PdvDaldanor.class.getDeclaredField("pdvLocalDao");
		daoLocal.setAccessible(true);
		// pdvLocalDao is private, so reflection points it at the movement-database DAO. A local
		// state without an id is then inserted so it has a row in that database.
		daoLocal.set(pdv, Dao.getDaoMov(PdvLocalDao.class));
		if (pdv.getPdvLocal().getId() == null)
			Dao.getDaoMov(PdvLocalDao.class).insert(pdv.getPdvLocal());
		pdv.getPdvLocal().setDataFiscal(new java.util.Date());
		// the Pdv Server down: the closed sale waits in the upload queue
		File dir = Files.createTempDirectory("caixa-nfce").toFile();
		PdvDaldanor.ConfigLocal.Retorno configLocal = new PdvDaldanor.ConfigLocal.Retorno();
		configLocal.setAppContextPath(dir.getAbsolutePath());
		new PdvFabricaTeste(PdvFabricaTeste.SEM_SERVIDOR, configLocal, dir.getAbsolutePath());
		Field io = PdvDaldanor.class.getDeclaredField("baseIO");
		io.setAccessible(true);
		// baseIO is filled in only while it is still null, so one set earlier is kept.
		if (io.get(pdv) == null)
			io.set(pdv, BaseIO.getInstance());
		new WorkFlowController();
		// The no-argument constructor of CarrinhoController is not public, so it is opened by
		// reflection. initialize runs on each controller before it is stored.
		Constructor<CarrinhoController> c = CarrinhoController.class.getDeclaredConstructor();
		c.setAccessible(true);
		carrinho = c.newInstance();
		carrinho.initialize();
		controlador("carrinhoController", carrinho);
		OperacoesController operacoes = new OperacoesController();
		operacoes.initialize();
		controlador("operacoesController", operacoes);
	}

	/**
	 * Passing null as the target works only because these BaseController fields are static.
	 */
	private static void controlador(String nome, BaseController valor) throws Exception {
		Field f = BaseController.class.getDeclaredField(nome);
		f.setAccessible(true);
		f.set(null, valor);
	}

	@AfterClass
	public static void limpa() {
		NfTest.limpa();
	}

	@Test
	public void vendaEncerradaNoCaixaEmiteNfce() {
		EntradaDado.Dado item = new EntradaDado.Dado();
		item.dispositivo = DispositivoEntrada.TECLADO;
		item.operacao = Operacao.ENTRA;
		item.valor = mercadoria.getCodigo();
		// The keyboard entry of the barcode must be accepted, and it must leave an active sale on
		// the local state.
		assertTrue(carrinho.pacoteRegistroDadosItem(item));
		Venda venda = pdv.getPdvLocal().getVendaAtiva();
		assertNotNull(venda);
		// the record that the opening of the sale created, still without number
		assertEquals(1, venda.getSatNFCe().size());
		// The record's id is kept so the stored row can be read back after the close.
		Long registro = venda.getSatNFCe().get(0).getId();
		// A cash payment of 10.00 covers the 8.90 item. The finalizadora code is random, between
		// 90 and 9089.
		venda.getFinalizadoras().add(CaixaTeste.pagamento(venda, CaixaTeste.finalizadora(90 + new Random().nextInt(9000), FinalizadoraTipo.DINHEIRO, 100), 10.00));
		// the operator's Esc after the close ("Pressione ESC para continuar")
		pdv.getEntradaDado().montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.TECLA, Tecla.ESC);

		// The close must report success.
		assertTrue(carrinho.encerraVenda(null));

		assertEquals(VendaSituacao.FECHADA, venda.getSituacao());
		VendaSATNFCe nfce = Dao.getDaoMov(VendaSATNFCeDao.class).find(registro);
		assertEquals(VendaSituacao.FECHADA, nfce.getSituacao());
		// 100 is the SEFAZ status for authorised use.
		assertEquals(100, nfce.getStatusRetornoSefaz());
		// The key is NFe followed by 44 digits, the first two being 35.
		assertTrue(nfce.getChaveCFe(), nfce.getChaveCFe().matches("NFe35\\d{42}"));
		assertNotNull(nfce.getProtocoloRetornoSefaz());
		// The note carries the till's current NF number, the one the close assigned.
		assertEquals(pdv.getNumeroNF(), (int) nfce.getnNf());
	}
}
