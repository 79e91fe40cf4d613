/*
 * Drives CarrinhoController's Cupom Verde steps with the real sale screen. A scripted operator
 * thread answers the opening prompt, and private methods and fields are reached through
 * reflection. Every test gets a fresh Cupom Verde config with cupomSempreVerde on, after the
 * service's static instance and the PDV context are cleared. Opening with a CPF in the context
 * must mark the cart sempreVerde and keep the CPF. The closing step then sends the CF-e and stores
 * the returned QR code in a work cookie.
 */
package daldanor.integracao.cupomverde.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import daldanor.common.persistance.Dao;
import daldanor.common.serializer.DaldanorGson;
import daldanor.controller.CarrinhoController;
import daldanor.controller.TipoWorkCookie;
import daldanor.controller.WorkFlowController;
import daldanor.daos.ConfigServicoDao;
import daldanor.daos.VendaSATNFCeDao;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoCupomVerde;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.StandInIntegracoes;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.workflow.OperadorTela;
import daldanor.service.CaixaTeste;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * O Cupom Verde no carrinho com a tela de venda: na abertura o CPF do contexto é reaproveitado e
 * consultado (cliente "sempre verde"); no encerramento o operador escolhe o Cupom Verde com CPF e
 * o CF-e vai para o serviço, que devolve o QR code guardado para o comprovante.
 */
public class CupomVerdeTelaTest {

	/**
	 * The service stores coupons under this key with its non-digit characters removed.
	 */
	private static final String CHAVE = "CFe35261211222333000181590000000010000170000017";
	private static PdvDaldanor pdv;
	private StandInIntegracoes standIn;

	@BeforeClass
	public static void caixa() throws Exception {
		// Assume skips the class instead of failing it on a headless JVM, and the PDV from
		// OperadorTela.prepara is shared by every test here.
		Assume.assumeFalse("precisa de display", GraphicsEnvironment.isHeadless());
		pdv = OperadorTela.prepara();
	}

	@Before
	public void inicia() throws Exception {
		standIn = new StandInIntegracoes();
		zeraInstancia();
		Dao.getDao(ConfigServicoDao.class).deleteByFilter("1 = 1");
		ConfigServicoCupomVerde cv = new ConfigServicoCupomVerde();
		cv.setHostAmbiente(standIn.url("cupomverde"));
		cv.setTokeAcesso("chave-cupom-verde");
		cv.setCupomSempreVerde(true);
		ConfigServico cfg = new ConfigServico();
		cfg.setTipoServico(TipoServico.CUPOM_VERDE);
		cfg.setDescricao("Cupom Verde");
		cfg.setLojaId(CaixaTeste.loja.getId());
		cfg.setAtivo(true);
		cfg.setClasseConfig(ConfigServicoCupomVerde.class.getName());
		cfg.setConfiguracao(DaldanorGson.getGson().toJson(cv));
		Dao.getDao(ConfigServicoDao.class).insert(cfg);
		// Clearing the PDV context keeps a CPF left by an earlier test from being offered at
		// opening.
		pdv.getPdvLocal().limpaContexto();
	}

	@After
	public void para() throws Exception {
		standIn.para();
		Dao.getDao(ConfigServicoDao.class).deleteByFilter("1 = 1");
		zeraInstancia();
	}

	private static void zeraInstancia() throws Exception {
		Field f = CupomVerdeService.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * Invokes a private single-argument CarrinhoController method looked up by name and parameter
	 * type, passing arg as given, null included.
	 */
	private static Object chama(CarrinhoController c, String metodo, Class<?> tipo, Object arg) throws Exception {
		Method m = CarrinhoController.class.getDeclaredMethod(metodo, tipo);
		m.setAccessible(true);
		return m.invoke(c, arg);
	}

	/**
	 * Reads a private CarrinhoController field by name, returning boxed values for primitives.
	 */
	private static Object campo(CarrinhoController c, String nome) throws Exception {
		Field f = CarrinhoController.class.getDeclaredField(nome);
		f.setAccessible(true);
		return f.get(c);
	}

	@Test
	public void consultaNaAberturaEEnvioNoEncerramento() throws Exception {
		// The controller is built through its declared no-argument constructor made accessible,
		// then initialized before any flow method is called.
		Constructor<CarrinhoController> k = CarrinhoController.class.getDeclaredConstructor();
		k.setAccessible(true);
		CarrinhoController carrinho = k.newInstance();
		carrinho.initialize();
		new WorkFlowController();

		// abertura: "Deseja reaproveitar CPF/CNPJ Cupom Verde?" SIM
		pdv.getPdvLocal().setCtxCpfCnpjCliente("12345678909");
		// The operator thread answers 1, the SIM option, to the prompt that abreVenda shows, and
		// termina is called once the call returns.
		Thread op = OperadorTela.operador("1");
		// abreVenda takes a PacoteDados18 and receives null here.
		Venda aberta = (Venda) chama(carrinho, "abreVenda", daldanor.controller.PacoteDados18.class, null);
		OperadorTela.termina(op);
		assertNotNull(aberta);
		assertEquals(Boolean.TRUE, campo(carrinho, "sempreVerde"));
		assertEquals("12345678909", campo(carrinho, "cpfCupomVerde"));

		// encerramento: o CF-e do cupom vai para o Cupom Verde sem perguntar (cliente sempre verde)
		Venda venda = CaixaTeste.venda(24.9);
		venda.setSituacao(VendaSituacao.FECHADA);
		VendaSATNFCe sat = new VendaSATNFCe();
		sat.setVendaId(venda.getId());
		sat.setSituacao(VendaSituacao.FECHADA);
		sat.setChaveCFe(CHAVE);
		sat.setnSerieSat(900000001);
		String xml = "<CFe><infCFe Id=\"" + CHAVE + "\" versao=\"0.08\"></infCFe></CFe>";
		sat.setArqCFeSAT(Base64.getEncoder().encode(xml.getBytes(StandardCharsets.UTF_8)));
		Dao.getDaoMov(VendaSATNFCeDao.class).insert(sat);
		venda.getSatNFCe().add(sat);
		// processaCupomVerde must return true; the QR code kept in the CUPOM_VERDE_QR_CODE work
		// cookie must end with the key's digits.
		assertTrue((Boolean) chama(carrinho, "processaCupomVerde", Venda.class, venda));
		assertTrue(pdv.getWorkCookieValorString(TipoWorkCookie.CUPOM_VERDE_QR_CODE).endsWith(CHAVE.replaceAll("\\D", "")));
		// The stored coupon carries the CPF reused at opening, so the cart's cpfCupomVerde is what
		// reached the service.
		assertEquals("12345678909", standIn.dados().getAsJsonObject("cupomVerde").getAsJsonObject("cupons")
				.getAsJsonObject(CHAVE.replaceAll("\\D", "")).get("cpf").getAsString());
	}
}
