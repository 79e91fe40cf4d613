package daldanor.integracao.voltesempre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import daldanor.common.persistance.Dao;
import daldanor.common.serializer.DaldanorGson;
import daldanor.controller.BaseController;
import daldanor.controller.CarrinhoController;
import daldanor.controller.PdvController;
import daldanor.controller.WorkFlowController;
import daldanor.daos.ConfigServicoDao;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.Venda;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoVolteSempre;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.StandInIntegracoes;
import daldanor.conexao.DaldanorConexaoPdvServer;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.workflow.OperadorTela;
import daldanor.service.CaixaTeste;
import daldanor.service.PdvFabricaTeste;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * O Volte Sempre no total da venda, com a tela: havendo mercadoria da campanha o caixa pergunta,
 * reaproveita o CPF do cliente, bloqueia o crédito e dá o desconto nos itens; o encerramento
 * consome o crédito bloqueado.
 */
public class VolteSempreTelaTest {

	private static PdvDaldanor pdv;
	private StandInIntegracoes standIn;

	@BeforeClass
	public static void caixa() throws Exception {
		// On a headless JVM the whole class is skipped rather than failed, because the prompts are
		// real screens.
		Assume.assumeFalse("precisa de display", GraphicsEnvironment.isHeadless());
		// Kept in a static field because the test later looks up the service configuration for
		// this till's Pdv.
		pdv = OperadorTela.prepara();
		// o PdvController cria a sincronização, que lê o pdv.cfg (aqui sem servidor)
		java.io.File pasta = java.nio.file.Files.createTempDirectory("pdv").toFile();
		// Only the device guid is filled in; the rest of the local config stays empty.
		PdvDaldanor.ConfigLocal.Retorno configLocal = new PdvDaldanor.ConfigLocal.Retorno();
		configLocal.setGuidPdv("guid-teste");
		new PdvFabricaTeste(DaldanorConexaoPdvServer.getInstance("http://127.0.0.1:9"), configLocal, pasta.getAbsolutePath());
	}

	@Before
	public void inicia() throws Exception {
		standIn = new StandInIntegracoes();
		Field f = VolteSempreService.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		// The filter 1 = 1 matches every row, so only the configuration inserted below exists
		// during the test.
		Dao.getDao(ConfigServicoDao.class).deleteByFilter("1 = 1");
		ConfigServicoVolteSempre vs = new ConfigServicoVolteSempre();
		vs.setHostName(standIn.url("voltesempre"));
		vs.setToken("token-volte-sempre");
		// This is the prompt text that the scripted operator answers first in the test.
		vs.setPerguntaPdv("Cliente tem crédito Volte Sempre?");
		ConfigServico cfg = new ConfigServico();
		cfg.setTipoServico(TipoServico.VOLTE_SEMPRE);
		cfg.setDescricao("Volte Sempre");
		cfg.setLojaId(CaixaTeste.loja.getId());
		cfg.setAtivo(true);
		// The configuration is stored as JSON of ConfigServicoVolteSempre together with that class
		// name, tied to the test store and active.
		cfg.setClasseConfig(ConfigServicoVolteSempre.class.getName());
		cfg.setConfiguracao(DaldanorGson.getGson().toJson(vs));
		Dao.getDao(ConfigServicoDao.class).insert(cfg);
	}

	@After
	public void para() throws Exception {
		standIn.para();
		Dao.getDao(ConfigServicoDao.class).deleteByFilter("1 = 1");
	}

	@Test
	public void creditoBloqueadoNoTotalEConsumidoNoEncerramento() throws Exception {
		new WorkFlowController();
		// o construtor do PdvController é o laço principal do caixa: aqui só os campos que o total usa
		Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		Object u = unsafe.get(null);
		// allocateInstance creates the object without running any constructor. Every field
		// therefore stays unset until the loop below copies the ones the total reads from the
		// CarrinhoController singleton.
		PdvController caixa = (PdvController) u.getClass().getMethod("allocateInstance", Class.class).invoke(u, PdvController.class);
		CarrinhoController modelo = CarrinhoController.getCarrinhoController();
		for (String nome : new String[] { "pdvDaldanor", "baseIO", "tela", "configService" }) {
			Field campo = BaseController.class.getDeclaredField(nome);
			campo.setAccessible(true);
			campo.set(caixa, campo.get(modelo));
		}
		Field servico = BaseController.class.getDeclaredField("servicoVolteSempre");
		servico.setAccessible(true);
		// The configuration comes from the lookup for this till, which finds the one inserted in
		// inicia.
		servico.set(caixa, daldanor.service.ConfigService.getInstance().buscaConfigServico(pdv.getPdv(), TipoServico.VOLTE_SEMPRE));
		// Two items of 8.49 and 4.79, each with a barcode, plus a customer CPF; the CPF is what
		// the prompt offers to reuse.
		Venda venda = CaixaTeste.venda(8.49, 4.79);
		venda.getItens().get(0).setCodigoInformado("7891000053508");
		venda.getItens().get(1).setCodigoInformado("7891910000197");
		venda.setCpfCnpjCliente("12345678909");
		for (daldanor.entidades.VendaItem item : venda.getItens()) {
			item.setTabelaPreco(OperadorTela.tabela);
			item.setTabelaPrecoId(OperadorTela.tabela.getId().intValue());
		}

		// "Cliente tem crédito Volte Sempre?" SIM, reaproveita o CPF, o aviso do crédito usado
		Thread op = OperadorTela.operador("1", "1", "ESC");
		// processaVolteSempre is private, so it is called by reflection. The operator thread
		// started just above answers the screens it opens, and termina ends that thread
		// afterwards.
		Method m = PdvController.class.getDeclaredMethod("processaVolteSempre", Venda.class);
		m.setAccessible(true);
		m.invoke(caixa, venda);
		OperadorTela.termina(op);
		// textos holds the screens' texts in order. The third one, index 2, is the credit notice,
		// and it must show the 2.00 used.
		assertTrue(OperadorTela.textos.get(2), OperadorTela.textos.get(2).contains("R$ 2.00"));

		// The 2.00 credit becomes item discounts of type DESCONTOOUTROSSUBTOTAL: 1.50 on the first
		// item and 0.50 on the second, which add up to 2.00.
		assertEquals(1.5, venda.getItens().get(0).getItemCompValor(TipoCompVendaItem.DESCONTOOUTROSSUBTOTAL).getValor(), 0.001);
		assertEquals(0.5, venda.getItens().get(1).getItemCompValor(TipoCompVendaItem.DESCONTOOUTROSSUBTOTAL).getValor(), 0.001);
		JsonObject volteSempre = standIn.dados().getAsJsonObject("volteSempre");
		assertEquals(8.0, volteSempre.getAsJsonObject("creditos").getAsJsonObject("12345678909").get("saldo").getAsDouble(), 0.001);

		// Consumption goes through the CarrinhoController singleton, not through the hand-built
		// caixa.
		CarrinhoController.getCarrinhoController().consomeCreditoVolteSempre(true);
		String codigo = standIn.dados().getAsJsonObject("volteSempre").getAsJsonObject("bloqueios").keySet().iterator().next();
		assertEquals("CONSUMIDO", standIn.dados().getAsJsonObject("volteSempre").getAsJsonObject("bloqueios").getAsJsonObject(codigo).get("situacao").getAsString());
	}
}
