/*
 * Tests cancellation in CupomVerdeService, including the retry queue used while the service is
 * unreachable. Setup resets the service's static instance through reflection and replaces every
 * stored ConfigServico with one active Cupom Verde config for the test store, so
 * CupomVerdeService.get builds its instance from that config. Teardown clears both again so no
 * state reaches the next test. Each test sends a closed sale's CF-e first, then cancels it by its
 * VendaSATNFCe, and checks the coupon state stored under the key's digits.
 */
package daldanor.integracao.cupomverde.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import daldanor.common.persistance.Dao;
import daldanor.common.utils.StringUtil;
import daldanor.daos.ConfigServicoDao;
import daldanor.daos.LogSincronizacaoDao;
import daldanor.daos.VendaSATNFCeDao;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoCupomVerde;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.StandInIntegracoes;
import daldanor.integracao.cupomverde.entidade.CupomVerdeResponse;
import daldanor.job.Jobs;
import daldanor.conexao.DaldanorConexaoPdvServer;
import daldanor.pdv.PdvDaldanor;
import daldanor.service.CaixaTeste;
import daldanor.service.PdvFabricaTeste;

import stubs.integracao.IntegracoesStandIn;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CupomVerdeServiceTest {

	/**
	 * The service stores coupons under this key with its non-digit characters removed.
	 */
	private static final String CHAVE = "CFe35261211222333000181590000000010000150000016";
	private StandInIntegracoes standIn;
	private CupomVerdeService cupomVerde;

	@Before
	public void inicia() throws Exception {
		CaixaTeste.prepara();
		standIn = new StandInIntegracoes();
		// Cleared before the config is inserted, so get cannot return an instance built by an
		// earlier test.
		zeraInstancia();
		// The always-true filter deletes every ConfigServico, leaving the row inserted below as
		// the only one.
		Dao.getDao(ConfigServicoDao.class).deleteByFilter("1 = 1");
		ConfigServicoCupomVerde cv = new ConfigServicoCupomVerde();
		cv.setHostAmbiente(standIn.url("cupomverde"));
		cv.setTokeAcesso("chave-cupom-verde");
		ConfigServico cfg = new ConfigServico();
		cfg.setTipoServico(TipoServico.CUPOM_VERDE);
		cfg.setDescricao("Cupom Verde");
		cfg.setLojaId(CaixaTeste.loja.getId());
		cfg.setAtivo(true);
		cfg.setClasseConfig(ConfigServicoCupomVerde.class.getName());
		// The Cupom Verde settings are stored as JSON inside the generic config, and classeConfig
		// names the class they are rebuilt into.
		cfg.setConfiguracao(daldanor.common.serializer.DaldanorGson.getGson().toJson(cv));
		Dao.getDao(ConfigServicoDao.class).insert(cfg);
		cupomVerde = CupomVerdeService.get(CaixaTeste.pdv);
	}

	@After
	public void para() throws Exception {
		standIn.para();
		Dao.getDao(ConfigServicoDao.class).deleteByFilter("1 = 1");
		zeraInstancia();
	}

	private static void zeraInstancia() throws Exception {
		// instance is a private static field, so reflection is used to reset it between tests.
		Field f = CupomVerdeService.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void cancelaCupomEnviado() throws Exception {
		Venda venda = vendaFechada(CHAVE);
		VendaSATNFCe sat = venda.getVendaSATNFCe(VendaSituacao.FECHADA);
		cupomVerde.enviaCupom("12345678909", venda);

		assertNull(cupomVerde.cancelaCupom(sat).getMsgErro());
		assertEquals("CANCELADO", standIn.dados().getAsJsonObject("cupomVerde").getAsJsonObject("cupons")
				.getAsJsonObject(CHAVE.replaceAll("\\D", "")).get("situacao").getAsString());
		// a second cancel is "NotFoundError": taken as already cancelled, not queued for retry
		assertTrue(StringUtil.nullOrEmpty(cupomVerde.cancelaCupom(sat).getMsgErro()));
	}

	/**
	 * Builds a closed sale with one closed VendaSATNFCe. Its Base64-encoded CF-e XML carries the
	 * key in the infCFe Id attribute, and the record is persisted through getDaoMov.
	 */
	private static Venda vendaFechada(String chave) {
		Venda venda = CaixaTeste.venda(24.9);
		venda.setSituacao(VendaSituacao.FECHADA);
		VendaSATNFCe sat = new VendaSATNFCe();
		sat.setVendaId(venda.getId());
		sat.setSituacao(VendaSituacao.FECHADA);
		sat.setChaveCFe(chave);
		String xml = "<CFe><infCFe Id=\"" + chave + "\" versao=\"0.08\"></infCFe></CFe>";
		sat.setArqCFeSAT(Base64.getEncoder().encode(xml.getBytes(StandardCharsets.UTF_8)));
		Dao.getDaoMov(VendaSATNFCeDao.class).insert(sat);
		// Adds the record to the sale's list only if it is not already there, so it is never held
		// twice.
		if (!venda.getSatNFCe().contains(sat)) {
			venda.getSatNFCe().add(sat);
		}
		return venda;
	}

	/**
	 * Com o Cupom Verde fora do ar o cancelamento vai para a fila (LogSincronizacao CUPOM_VERDE);
	 * de volta o serviço, a fila refaz o cancelamento e se esvazia.
	 */
	@Test
	public void cancelamentoSemServicoFicaNaFilaAteOServicoVoltar() throws Exception {
		// A key distinct from CHAVE, so this test's coupon is stored separately from the other
		// test's.
		String chave = "CFe35261211222333000181590000000010000160000011";
		String numeros = chave.replaceAll("\\D", "");
		Venda venda = vendaFechada(chave);
		assertNull(cupomVerde.enviaCupom("12345678909", venda).getMsgErro());
		// a fila é do carrinho do caixa
		CaixaTeste.carrinho();
		// a fila avisa a sincronização, que lê o pdv.cfg (aqui sem servidor: só grava a fila)
		PdvDaldanor.ConfigLocal.Retorno configLocal = new PdvDaldanor.ConfigLocal.Retorno();
		configLocal.setGuidPdv("guid-teste");
		new PdvFabricaTeste(DaldanorConexaoPdvServer.getInstance("http://127.0.0.1:9"), configLocal, standIn.pasta.getAbsolutePath());
		Field pool = Jobs.class.getDeclaredField("threadPool");
		pool.setAccessible(true);
		// Jobs.initMainLoop runs only while the static threadPool is still null, so a pool that is
		// already running is reused.
		if (pool.get(null) == null) {
			Jobs.initMainLoop();
		}
		// The port is kept so the service can be restarted on the same URL the config points to.
		int porta = standIn.stub.getPorta();
		standIn.para();

		CupomVerdeResponse fora = cupomVerde.cancelaCupom(venda.getVendaSATNFCe(VendaSituacao.FECHADA));
		// With the service stopped, the cancel returns an error message and writes exactly one
		// CUPOM_VERDE entry to LogSincronizacao.
		assertFalse(StringUtil.nullOrEmpty(fora.getMsgErro()));
		LogSincronizacaoDao logs = Dao.getDaoMov(LogSincronizacaoDao.class);
		assertEquals(1, logs.list("tipo = " + LogSincronizacaoTipo.CUPOM_VERDE.getCodigo()).size());

		// A new IntegracoesStandIn on the saved port and the same folder brings the service back
		// at the configured URL.
		IntegracoesStandIn volta = new IntegracoesStandIn(porta, standIn.pasta, 0);
		volta.inicia();
		try {
			// a passada da fila (a cada 60 s no caixa) feita agora
			cupomVerde.iniciaFila();
			// Polls up to 100 times at 100 ms, about 10 seconds, for the queue to empty, because
			// the retry completes outside this thread.
			for (int i = 0; i < 100 && !logs.list("tipo = " + LogSincronizacaoTipo.CUPOM_VERDE.getCodigo()).isEmpty(); i++) {
				Thread.sleep(100);
			}
			assertTrue(logs.list("tipo = " + LogSincronizacaoTipo.CUPOM_VERDE.getCodigo()).isEmpty());
			// The state is checked under the digits-only key, the same way as in the first test.
			assertEquals("CANCELADO", standIn.dados().getAsJsonObject("cupomVerde").getAsJsonObject("cupons")
					.getAsJsonObject(numeros).get("situacao").getAsString());
		} finally {
			// Stops the restarted service even when an assertion fails.
			volta.para();
		}
	}
}
