package daldanor.pdv.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import daldanor.common.persistance.Dao;
import daldanor.controller.WorkFlowController;
import daldanor.daos.ConfigServicoDao;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.StandInIntegracoes;
import daldanor.integracao.superc.service.SuperCService;
import daldanor.pdv.PdvDaldanor;
import daldanor.service.CaixaTeste;
import daldanor.tela.AcaoBotao;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Supplier;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * O clube Super C no pdv móvel: na abertura da venda o WorkFlowSuperCService pede o CPF, consulta
 * o clube e, sem sócio, abre o painel de cadastro; o botão salvar do painel cadastra o cliente e
 * confirma o código que o clube mandou por SMS.
 */
public class WorkFlowSuperCServiceTelaTest {

	private static PdvDaldanor pdv;
	private StandInIntegracoes standIn;

	@BeforeClass
	public static void caixa() throws Exception {
		// These tests type into the sale screens through OperadorTela. Headless runs skip the
		// whole class instead of failing.
		Assume.assumeFalse("precisa de display", GraphicsEnvironment.isHeadless());
		pdv = OperadorTela.prepara();
	}

	@Before
	public void inicia() throws Exception {
		standIn = new StandInIntegracoes();
		// SuperCService keeps a static instance. Clearing it before and after each test stops one
		// test's instance from reaching the next.
		zeraSuperC();
		// Every service row is removed, so only the row inserted by the test is active.
		Dao.getDao(ConfigServicoDao.class).deleteByFilter("1 = 1");
		pdv.getPdvLocal().limpaContexto();
		// The Super C flow is exercised on the mobile till. para() turns this off again so that
		// other classes see a normal till.
		CaixaTeste.pdv.setMobile(true);
	}

	@After
	public void para() throws Exception {
		CaixaTeste.pdv.setMobile(false);
		standIn.para();
		Dao.getDao(ConfigServicoDao.class).deleteByFilter("1 = 1");
		zeraSuperC();
	}

	private static void zeraSuperC() throws Exception {
		Field f = SuperCService.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** The Super C row of the Pdv Server stand-in's carga (mobile till 9's), at this stand-in. */
	private WorkFlowController superC() throws Exception {
		ConfigServico cs = new ConfigServico();
		// The row comes from the same data file as the Pdv Server load, with its fixed local URL
		// swapped for this test's StandInIntegracoes address. If the file has no SUPER_C row, cs
		// gets no class or configuration.
		for (JsonElement linha : JsonParser.parseString(Files.readString(Paths.get("stubs/pdvserver-data/dados.json"))).getAsJsonObject()
				.getAsJsonObject("cadastro").getAsJsonArray("configservico")) {
			if (linha.getAsJsonObject().get("tipoServico").getAsInt() == TipoServico.SUPER_C.getCodigo()) {
				cs.setClasseConfig(linha.getAsJsonObject().get("classeConfig").getAsString());
				cs.setConfiguracao(linha.getAsJsonObject().get("configuracao").getAsString().replace("http://127.0.0.1:18090/superc", standIn.url("superc")));
			}
		}
		cs.setTipoServico(TipoServico.SUPER_C);
		cs.setAtivo(true);
		Dao.getDao(ConfigServicoDao.class).insert(cs);
		// The controller is created only after the insert, so it sees the new row.
		return new WorkFlowController();
	}

	@Test
	public void socioIdentificadoPeloCpf() throws Exception {
		WorkFlowController wf = superC();
		// CPF, o nome do sócio
		Thread op = OperadorTela.operador("12345678909", "ESC");
		assertTrue(wf.notificaEvento(TipoEventoWorkFlow.ABERTURA_VENDA_ANTES, null));
		OperadorTela.termina(op);
		assertEquals("12345678909", pdv.getPdvLocal().getCtxCpfCnpjCliente());
		assertEquals("maria@exemplo.com.br", pdv.getPdvLocal().getCtxEmailCliente());
	}

	@Test
	public void naoSocioCadastradoComOCodigoDoSms() throws Exception {
		WorkFlowController wf = superC();
		// o botão "salvar" do painel de cadastro, com os dados digitados no painel
		AcaoBotao salvar = new AcaoBotao();
		salvar.setAcao("super_c.salva_cadastro_cliente");
		salvar.setParametro("{\"nome\":\"CARLOS\",\"sobrenome\":\"SOUZA\",\"email\":\"carlos@exemplo.com.br\",\"telefone\":\"(11) 95555-4444\"}");
		// The save action is posted to the main flow, as the panel's button would do, instead of
		// running on the operator thread.
		Runnable painel = () -> wf.executaNoFluxoPrincipal(() -> wf.executaAcaoRemota(salvar, true));
		// This is read lazily: the SMS code exists only after the registration has been sent, so
		// it is fetched when the operator reaches that prompt.
		Supplier<String> codigoSms = () -> {
			try {
				return standIn.dados().getAsJsonObject("superc").getAsJsonObject("codigosSms").getAsJsonObject("11144477735").get("codigo").getAsString();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		};
		// CPF, "Cliente não identificado, deseja cadastrar?" SIM, o painel (espera ENTRA),
		// "Deseja confirmar dados?" SIM, o código do SMS, "Cliente cadastrado com sucesso."
		Thread op = OperadorTela.operador("11144477735", "1", painel, "1", codigoSms, "ESC");
		assertTrue(wf.notificaEvento(TipoEventoWorkFlow.ABERTURA_VENDA_ANTES, null));
		OperadorTela.termina(op);

		JsonObject carlos = standIn.dados().getAsJsonObject("clientes").getAsJsonObject("11144477735");
		assertEquals("CARLOS SOUZA", carlos.get("nome").getAsString());
		assertTrue(carlos.get("clubeSuperC").getAsBoolean());
		// The phone typed with a mask, (11) 95555-4444, is stored as digits only: 11955554444.
		assertEquals("11955554444", carlos.get("celular").getAsString());
		// The code is consumed on confirmation, so its entry is gone.
		assertNull(standIn.dados().getAsJsonObject("superc").getAsJsonObject("codigosSms").get("11144477735"));
		assertEquals("carlos@exemplo.com.br", pdv.getPdvLocal().getCtxEmailCliente());
	}
}
