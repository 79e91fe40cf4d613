package daldanor.pdv.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import daldanor.common.persistance.Dao;
import daldanor.controller.TipoWorkCookie;
import daldanor.controller.WorkFlowController;
import daldanor.daos.ConfigServicoDao;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.TabelaPreco;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaSituacao;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.crm.CrmTipo;
import daldanor.integracao.crm.configs.ConfigServicoCrmVortice;
import daldanor.pdv.PdvDaldanor;
import daldanor.service.CaixaTeste;
import daldanor.service.CrmService;
import daldanor.tela.Tela;

import stubs.integracao.IntegracoesStandIn;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * O CRM (Vórtice, no stand-in das integrações) pelo Work Flow com a tela de venda: os eventos que o
 * caixa dispara chegam ao WorkFlowCRMService e as perguntas dele aparecem nos diálogos da tela,
 * respondidos pelo "operador" com as teclas do caixa.
 */
public class WorkFlowCRMServiceTelaTest {

	private static PdvDaldanor pdv;
	private static TabelaPreco tabela;
	private IntegracoesStandIn standIn;
	private File pasta;

	@BeforeClass
	public static void caixa() throws Exception {
		// Skipped, not failed, without a display.
		Assume.assumeFalse("precisa de display", GraphicsEnvironment.isHeadless());
		// The price table is the one OperadorTela inserted once. It is reused here, not created
		// again.
		pdv = OperadorTela.prepara();
		tabela = OperadorTela.tabela;
	}

	@Before
	public void inicia() throws Exception {
		// um cliente sem celular, para a atualização cadastral
		pasta = Files.createTempDirectory("integracoes").toFile();
		JsonObject dados;
		// Starts from the bundled data and writes a changed copy into the temp folder, so every
		// test begins from the same state.
		try (InputStream in = IntegracoesStandIn.class.getResourceAsStream("/stubs/integracao/dados.json")) {
			dados = JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject();
		}
		JsonObject semCelular = new JsonObject();
		semCelular.addProperty("nome", "PEDRO SEM CELULAR");
		semCelular.addProperty("completo", true);
		semCelular.addProperty("cashback", 0);
		// This client has no "celular", the field the update flow asks for.
		dados.getAsJsonObject("clientes").add("86288366757", semCelular);
		// cupom numérico: o Vórtice pede o cupom com o teclado numérico
		JsonObject cupom = new JsonObject();
		cupom.addProperty("nome", "Cupom 5050");
		cupom.addProperty("descontoCompra", 5.0);
		dados.getAsJsonObject("vouchers").add("5050", cupom);
		Files.writeString(new File(pasta, "dados.json").toPath(), dados.toString());
		standIn = new IntegracoesStandIn(0, pasta, 0);
		standIn.inicia();
		// Each test inserts its own CRM configuration, so rows from the previous test are removed
		// first.
		Dao.getDao(ConfigServicoDao.class).deleteByFilter("1 = 1");
		// Setting CrmService.instance to null makes the next use build it from this test's
		// configuration.
		Field f = CrmService.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		// Static fields and the till context would otherwise carry the previous client into this
		// test.
		WorkFlowCRMService.limpaCamposEstaticos();
		pdv.getPdvLocal().limpaContexto();
		Tela.get().desregistraDialogo();
	}

	@After
	public void para() {
		standIn.para();
		Dao.getDao(ConfigServicoDao.class).deleteByFilter("1 = 1");
	}

	/**
	 * extra is appended inside the JSON object, so it must be empty or start with a comma. The
	 * controller is created after the insert so that it reads this row.
	 */
	private WorkFlowController vortice(String extra) {
		ConfigServico cfg = new ConfigServico();
		cfg.setTipoServico(TipoServico.CRM_VORTICE);
		cfg.setDescricao("CRM Vórtice");
		cfg.setAtivo(true);
		cfg.setClasseConfig(ConfigServicoCrmVortice.class.getName());
		cfg.setConfiguracao("{\"hostName\":\"http://127.0.0.1:" + standIn.getPorta() + "/vortice\",\"usuario\":\"pdv\",\"senha\":\"segredo\","
				+ "\"utilizaServicoPdv\":true,\"utilizaServicoConsulta\":true,\"utilizaServicoConsultaOferta\":true,"
				+ "\"utilizaServicoVendaEstorno\":true,\"utilizaPerguntaPDV\":false,\"naoExibeMensagemOffline\":true" + extra + "}");
		Dao.getDao(ConfigServicoDao.class).insert(cfg);
		return new WorkFlowController();
	}

	/**
	 * Read from disk on every call, so what the CRM server has written is seen.
	 */
	private JsonObject dados() throws Exception {
		return JsonParser.parseString(Files.readString(new File(pasta, "dados.json").toPath())).getAsJsonObject();
	}

	@Test
	public void clienteIdentificadoPeloCpfNaAbertura() throws Exception {
		WorkFlowController wf = vortice("");
		Thread op = OperadorTela.operador("12345678909", "ESC");
		assertTrue(wf.notificaEvento(TipoEventoWorkFlow.ABERTURA_VENDA_ANTES, null));
		OperadorTela.termina(op);

		PdvLocal local = pdv.getPdvLocal();
		assertEquals("12345678909", local.getCtxCpfCnpjCliente());
		assertEquals("MARIA DA SILVA", local.getCtxNomeCliente());
		// The balance of 25 arrives as a work cookie tied to the CRM type.
		assertEquals(25.0, pdv.getWorkCookieValorDouble(CrmTipo.CRM_VORTICE, TipoWorkCookie.CRM_VALOR_CASHBACK), 0.001);
	}

	/**
	 * A venda de MARIA: no subtotal a oferta do arroz (2,00 em 2 das 3 unidades), o cupom 5050
	 * (5,00 no subtotal) e o resgate parcial de 10,00 do cashback com a senha; no encerramento o
	 * cupom digital e o envio; no cancelamento o estorno da venda e do cashback.
	 */
	@Test
	public void vendaComOfertaCupomECashbackEnviadaECancelada() throws Exception {
		// The subtotal dialogs below depend on these settings: single coupon, minimum redeem of 1,
		// 100% of the balance, password and partial redeem.
		WorkFlowController wf = vortice(",\"cupomDesconto\":\"CUPOM_UNICO\",\"valorMinResgateCashBack\":1,\"percRegateCashBack\":100,"
				+ "\"utilizaSenhaCashback\":true,\"utilizaCashbackParcial\":true");
		Thread op = OperadorTela.operador("12345678909", "ESC");
		wf.notificaEvento(TipoEventoWorkFlow.ABERTURA_VENDA_ANTES, null);
		OperadorTela.termina(op);

		// A 74.70 sale whose first item becomes 3 units of the offer barcode, priced on the shared
		// table.
		Venda venda = CaixaTeste.venda(74.7);
		VendaItem arroz = venda.getItens().get(0);
		arroz.setQtde(3);
		arroz.setCodigoInformado("7891000100103");
		arroz.getMercadoria().setQtdeEmbalagem(1);
		arroz.setTabelaPreco(tabela);
		arroz.setTabelaPrecoId(tabela.getId().intValue());
		venda.setCpfCnpjCliente(pdv.getPdvLocal().getCtxCpfCnpjCliente());
		pdv.getPdvLocal().setVendaAtiva(venda);

		// cupom, Total/Parcial, valor, senha do cliente
		op = OperadorTela.operador("5050", "2", "1000", "1234");
		// "1000" is typed as 10,00, with two implied decimals; "2" picks Parcial.
		assertTrue(wf.notificaEvento(TipoEventoWorkFlow.TOTALIZACAO_VENDA_ANTES, venda));
		OperadorTela.termina(op);

		// The offer gives 2,00 on 2 of the 3 units, 4,00 on the item.
		assertEquals(4.0, arroz.getItemCompValor(TipoCompVendaItem.DESCONTOCRMITEM).getValor(), 0.001);
		// 74,70 − 4,00 offer − 5,00 coupon − 10,00 cashback = 55,70.
		assertEquals(74.7 - 4 - 5 - 10, venda.getValorLiquido(), 0.001);
		// The balance on the server is 25 − 10 = 15.
		assertEquals(15.0, dados().getAsJsonObject("clientes").getAsJsonObject("12345678909").get("cashback").getAsDouble(), 0.001);

		venda.setCoo(321);
		venda.setSituacao(VendaSituacao.FECHADA);
		// Closing shows the digital coupon notice, answered with ESC, and sends the sale as
		// RECEIVED.
		op = OperadorTela.operador("ESC");
		assertTrue(wf.notificaEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_APOS, venda));
		OperadorTela.termina(op);
		JsonObject recebida = ultimaVenda();
		assertEquals("RECEBIDA", recebida.get("situacao").getAsString());

		// The cancellation uses the same COO 321. The server marks the last sale CANCELADA and
		// returns the 10,00, bringing the balance back to 25.
		venda.setCooCancelado(321);
		venda.setSituacao(VendaSituacao.CANCELADA);
		// o aviso do cupom digital aparece também no estorno
		op = OperadorTela.operador("ESC");
		assertTrue(wf.notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_APOS, venda));
		OperadorTela.termina(op);
		assertEquals("CANCELADA", ultimaVenda().get("situacao").getAsString());
		assertEquals(25.0, dados().getAsJsonObject("clientes").getAsJsonObject("12345678909").get("cashback").getAsDouble(), 0.001);
	}

	/**
	 * Returns the last element of "vendas", or null when the array is empty.
	 */
	private JsonObject ultimaVenda() throws Exception {
		JsonObject ultima = null;
		for (com.google.gson.JsonElement e : dados().getAsJsonArray("vendas")) {
			ultima = e.getAsJsonObject();
		}
		return ultima;
	}

	@Test
	public void clienteNaoCadastradoFazOPreCadastroPeloFormulario() throws Exception {
		WorkFlowController wf = vortice(",\"utilizaFormularioCadastro\":true,"
				+ "\"cadastro\":[{\"nome\":\"celular\",\"texto\":\"Celular com DDD\",\"tipoDado\":\"TELEFONE\",\"tiposEntrada\":\"TECLADO\"}]");
		// CPF, "Deseja efetuar seu cadastro no clube?" SIM, celular
		Thread op = OperadorTela.operador("11144477735", "1", "11955554444");
		assertTrue(wf.notificaEvento(TipoEventoWorkFlow.ABERTURA_VENDA_ANTES, null));
		OperadorTela.termina(op);

		// The pre-registration is saved as incomplete, and no CPF goes into the context.
		JsonObject novo = dados().getAsJsonObject("clientes").getAsJsonObject("11144477735");
		assertEquals("11955554444", novo.get("celular").getAsString());
		assertFalse(novo.get("completo").getAsBoolean());
		assertNull(pdv.getPdvLocal().getCtxCpfCnpjCliente());
	}

	/**
	 * Cadastro incompleto: só o aviso para finalizar o cadastro (o CPF fica no contexto com
	 * enviaCpfClienteIncompleto). Cadastro sem celular: o CRM pede a atualização e o operador
	 * informa o número.
	 */
	@Test
	public void cadastroIncompletoAvisaESemCelularPedeAAtualizacao() throws Exception {
		WorkFlowController wf = vortice(",\"enviaCpfClienteIncompleto\":true");
		// With enviaCpfClienteIncompleto the CPF stays in the context even though the record is
		// incomplete.
		Thread op = OperadorTela.operador("52998224725", "ESC");
		assertTrue(wf.notificaEvento(TipoEventoWorkFlow.ABERTURA_VENDA_ANTES, null));
		OperadorTela.termina(op);
		assertEquals("52998224725", pdv.getPdvLocal().getCtxCpfCnpjCliente());
		assertFalse(dados().getAsJsonObject("clientes").getAsJsonObject("52998224725").get("completo").getAsBoolean());

		// Cleared between the two clients, as in inicia, so the second lookup starts clean.
		WorkFlowCRMService.limpaCamposEstaticos();
		pdv.getPdvLocal().limpaContexto();
		// CPF, boas-vindas, "Informe o celular com DDD" NÃO, o número, a resposta do CRM
		op = OperadorTela.operador("86288366757", "ESC", "2", "11955554444", "ESC");
		assertTrue(wf.notificaEvento(TipoEventoWorkFlow.ABERTURA_VENDA_ANTES, null));
		OperadorTela.termina(op);
		assertEquals("11955554444", dados().getAsJsonObject("clientes").getAsJsonObject("86288366757").get("celular").getAsString());
		assertEquals("86288366757", pdv.getPdvLocal().getCtxCpfCnpjCliente());
	}

	/**
	 * Limites do resgate (saldo 25,00 a 100%, venda de 20,00 sem oferta): o valor parcial acima do
	 * saldo é recusado e pedido de novo; o total, limitado ao valor da venda, não pode zerar a venda
	 * como desconto (sem finalizadora de cashback). Nada é resgatado.
	 */
	@Test
	public void resgateRespeitaSaldoENaoZeraAVenda() throws Exception {
		// No password is configured here, so the redeem asks no senha.
		WorkFlowController wf = vortice(",\"valorMinResgateCashBack\":1,\"percRegateCashBack\":100,\"utilizaCashbackParcial\":true");
		Thread op = OperadorTela.operador("12345678909", "ESC");
		wf.notificaEvento(TipoEventoWorkFlow.ABERTURA_VENDA_ANTES, null);
		OperadorTela.termina(op);
		Venda venda = CaixaTeste.venda(20);
		VendaItem item = venda.getItens().get(0);
		item.setCodigoInformado("7890000000017");
		item.getMercadoria().setQtdeEmbalagem(1);
		item.setTabelaPreco(tabela);
		item.setTabelaPrecoId(tabela.getId().intValue());
		venda.setCpfCnpjCliente("12345678909");
		pdv.getPdvLocal().setVendaAtiva(venda);

		// Parcial, 30,00 (acima do saldo) e o aviso, desiste do valor
		op = OperadorTela.operador("2", "3000", "ESC", "ESC");
		// "3000" is 30,00, above the 25,00 balance; the third dialog holds the refusal.
		assertTrue(wf.notificaEvento(TipoEventoWorkFlow.TOTALIZACAO_VENDA_ANTES, venda));
		OperadorTela.termina(op);
		assertTrue(OperadorTela.textos.get(2), OperadorTela.textos.get(2).contains("não pode ser maior que o saldo"));

		// Total: 25,00 limitado aos 20,00 da venda, recusado como desconto de 100%
		op = OperadorTela.operador("1", "ESC");
		// "1" picks Total; the second dialog holds the refusal.
		assertTrue(wf.notificaEvento(TipoEventoWorkFlow.TOTALIZACAO_VENDA_ANTES, venda));
		OperadorTela.termina(op);
		assertTrue(OperadorTela.textos.get(1), OperadorTela.textos.get(1).contains("Não é possível utilizar 100%"));

		// Neither attempt changed the sale total or the server balance.
		assertEquals(20.0, venda.getValorLiquido(), 0.001);
		assertEquals(25.0, dados().getAsJsonObject("clientes").getAsJsonObject("12345678909").get("cashback").getAsDouble(), 0.001);
	}
}
