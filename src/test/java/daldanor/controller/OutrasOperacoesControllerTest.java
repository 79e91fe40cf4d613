package daldanor.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import daldanor.common.persistance.Dao;
import daldanor.daos.GrupoUsuarioDao;
import daldanor.daos.GrupoUsuarioOperacaoDao;
import daldanor.daos.MercadoriaDao;
import daldanor.daos.MercadoriaPrecoDao;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.GrupoUsuarioOperacao;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.MercadoriaPreco;
import daldanor.entidades.Operacao;
import daldanor.entidades.TabelaPreco;
import daldanor.entidades.Venda;
import daldanor.service.CaixaTeste;
import daldanor.daos.FinalizadoraDao;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.daos.VendaDao;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.VendaSituacao;
import daldanor.daos.OutrasOperacoesDao;
import daldanor.entidades.OutrasOperacoes;
import daldanor.entidades.OutrasOperacoesItem;
import daldanor.entidades.OutrasOperacoesSituacao;
import daldanor.entidades.OutrasOperacoesTipo;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.Titulo;
import daldanor.entidades.TituloSituacao;
import daldanor.pdv.PdvDaldanor;
import daldanor.service.PdvFabricaTeste;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import stubs.pdvserver.PdvServerStub;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Recebimento de títulos como o dispatcher o chama (RECEBIMENTO_TITULO): os títulos do cliente vêm
 * do Pdv Server stand-in (dados.json distribuído), as respostas do operador vêm da fila de entrada
 * e a operação fecha com a finalizadora em dinheiro. Precisa de display (a tela de venda).
 */
public class OutrasOperacoesControllerTest {

	/**
	 * Fixed GUID passed with the server port to the PDV factory.
	 */
	private static final String GUID = "6f1c2a9e-0b7d-4c1e-9a55-3d2f8e7b1c40";

	private static PdvServerStub servidor;
	private static File dados;
	private static OutrasOperacoesController outras;

	@Rule
	public Timeout limite = Timeout.seconds(60);

	@BeforeClass
	public static void caixa() throws Exception {
		Assume.assumeFalse("precisa de display", GraphicsEnvironment.isHeadless());
		PdvDaldanor pdv = CaixaControllerTeste.prepara();
		TabelaPreco tabela = CaixaControllerTeste.tabela;
		Mercadoria arroz = mercadoria("7891000100103", "ARROZ 5KG", tabela, 24.90);
		Mercadoria leite = mercadoria("7896004000015", "LEITE 1L", tabela, 5.29);

		// os dados distribuídos do stand-in com um pedido destas mercadorias
		dados = Files.createTempDirectory("pdvserver").toFile();
		JsonObject json = JsonParser.parseString(Files.readString(new File("stubs/pdvserver-data/dados.json").toPath())).getAsJsonObject();
		// Pedido 601 totals 35,48 = 24,90 + 2 × 5,29 (10,58). The product ids come from the rows
		// just created, so the order's items match them.
		json.getAsJsonObject("servidor").getAsJsonArray("pedido").add(JsonParser.parseString("{\"id\": 601, \"codigoAuxiliar\": 601, \"cpfCnpj\": \"\", \"valorLiquido\": 35.48, \"itens\": ["
				+ "{\"mercadoriaId\": " + arroz.getId() + ", \"qtde\": 1, \"valorTotal\": 24.9}, {\"mercadoriaId\": " + leite.getId() + ", \"qtde\": 2, \"valorTotal\": 10.58}]}"));
		Files.write(new File(dados, "dados.json").toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
		// Port 0 is passed and the real port is read back with getPorta.
		servidor = new PdvServerStub(0, dados);
		servidor.inicia();

		File pasta = Files.createTempDirectory("pdv").toFile();
		PdvFabricaTeste.doServidor(servidor.getPorta(), GUID, pasta).setAppContextPath(pasta.getAbsolutePath());
		// o dinheiro dos testes do caixa, liberado também para recebimentos
		CaixaControllerTeste.dinheiro.setLiberadaEmOperacoesRec(true);
		Dao.getDao(FinalizadoraDao.class).update(CaixaControllerTeste.dinheiro);
		outras = new OutrasOperacoesController();
		outras.initialize();
		BaseController.outrasOperacoesController = outras;
		// Debit card, code 2, with no change allowed; it is the destination in the swap tests.
		CaixaTeste.finalizadora(2, FinalizadoraTipo.CARTAO_DEBITO, 0);
		// Group code 2 is given TROCA_FINALIZADORA, and the permissions are reloaded so they
		// include it.
		GrupoUsuarioOperacao troca = new GrupoUsuarioOperacao();
		troca.setGrupoUsuarioId(Dao.getDao(GrupoUsuarioDao.class).firstResult("codigo = 2").getId());
		troca.setOperacao(Operacao.TROCA_FINALIZADORA);
		Dao.getDao(GrupoUsuarioOperacaoDao.class).insert(troca);
		pdv.getOperacoesPermitidas().initialize();
	}

	/**
	 * Creates a product with the given code and short description and prices it in the test price
	 * table.
	 */
	private static Mercadoria mercadoria(String codigo, String descricao, TabelaPreco tabela, double preco) {
		Mercadoria m = CaixaTeste.mercadoria(descricao);
		m.setCodigo(codigo);
		m.setDescricaoReduzida(descricao);
		Dao.getDao(MercadoriaDao.class).update(m);
		MercadoriaPreco mp = new MercadoriaPreco();
		mp.setMercadoriaId(m.getId());
		mp.setTabelaPrecoId(tabela.getId());
		mp.setPrecoVenda(preco);
		Dao.getDao(MercadoriaPrecoDao.class).insert(mp);
		return m;
	}

	@AfterClass
	public static void para() {
		// The server is null when the class was skipped before it started.
		if (servidor != null) servidor.para();
	}

	@Before
	public void caixaAberto() {
		PdvDaldanor.get().getStatus().clear();
		PdvDaldanor.get().getStatus().push(PdvStatus.CAIXA_ABERTO);
		// Removes all stored operations so each test counts only its own.
		Dao.getDaoMov(OutrasOperacoesDao.class).deleteByFilter("1 = 1");
	}

	private static List<OutrasOperacoes> operacoes() {
		return Dao.getDaoMov(OutrasOperacoesDao.class).list("1 = 1");
	}

	@Test
	public void recebimentoDeTitulosDoClienteNoServidor() throws Exception {
		int impressos = CaixaControllerTeste.impressora.getCupons().size();
		// cliente, confirma o cliente, recebe por valor: 200,00 dos 232,40 devidos, em dinheiro
		CaixaControllerTeste.digita("12345678909", "ENT", "1", "1", "20000", "ENT", "1", "ENT", "20000", "ENT", "ESC");
		outras.recebimentoTitulo();

		List<OutrasOperacoes> feitas = operacoes();
		assertEquals(1, feitas.size());
		OutrasOperacoes op = feitas.get(0);
		assertEquals(OutrasOperacoesTipo.RECEBIMENTO_TITULO, op.getTipo());
		assertEquals(OutrasOperacoesSituacao.FECHADA, op.getSituacao());
		assertEquals("MARIA DA SILVA", op.getNome());
		assertEquals(200, op.getValorLiquido(), 0.001);
		assertEquals(0, op.getValorRestante(), 0.001);

		// o valor quita o primeiro título (150,00) e paga 50,00 do segundo (80,00 + 2,40 de juro)
		List<OutrasOperacoesItem> itens = op.getItens();
		assertEquals(2, itens.size());
		Titulo primeiro = op.carregaClazzDecode(itens.get(0).getDocumento());
		Titulo segundo = op.carregaClazzDecode(itens.get(1).getDocumento());
		assertEquals(TituloSituacao.RECEBIDO, primeiro.getSituacao());
		assertEquals(150, itens.get(0).getValor(), 0.001);
		assertEquals(TituloSituacao.RECEBIDOPARCIAL, segundo.getSituacao());
		assertEquals(50, itens.get(1).getValor(), 0.001);

		String comprovante = String.join("\n", CaixaControllerTeste.impressos(impressos, 1));
		assertTrue(comprovante, comprovante.contains("COMPROVANTE DE PAGAMENTO") && comprovante.contains("12345678909 - MARIA DA SILVA"));
		// 232,40 - 200 = 32,40 still owed.
		assertTrue(comprovante, comprovante.matches("(?s).*SALDO DEVEDOR +R\\$ 32,40.*"));
	}

	@Test
	public void clienteSemTitulosNaoGeraOperacao() {
		// cliente sem títulos: a mensagem, e o operador desiste na segunda pergunta do cliente
		CaixaControllerTeste.digita("11122233396", "ENT", "ESC", "ESC");
		outras.recebimentoTitulo();
		assertTrue(operacoes().isEmpty());
	}

	@Test
	public void valorAcimaDoDevidoPedeDeNovo() {
		// 300,00 passa dos 232,40 devidos: recusado; o operador desiste no novo valor
		CaixaControllerTeste.digita("12345678909", "ENT", "1", "1", "30000", "ENT", "ESC", "ESC", "ESC");
		outras.recebimentoTitulo();
		assertTrue(operacoes().isEmpty());
	}
	/** Troca sem cupom (COO 0): 30,00 saem do dinheiro e entram no cartão; destino igual à origem é recusado. */
	@Test
	public void trocaDeFinalizadoraSemCupom() throws Exception {
		int antes = CaixaControllerTeste.impressora.getCupons().size();
		// COO 0 chooses the swap without a receipt and 3000 is 30,00. Cash as both origin and
		// destination is refused; after Esc the card, code 2, is chosen.
		CaixaControllerTeste.digita("99", "ENT", "99", "ENT", "0", "ENT", "3000", "ENT", "1", "ENT", "1", "ENT", "ESC", "2", "ENT", "ESC");
		outras.trocaFinalizadora();

		List<OutrasOperacoes> feitas = operacoes();
		assertEquals(1, feitas.size());
		OutrasOperacoes op = feitas.get(0);
		assertEquals(OutrasOperacoesTipo.TROCA_FINALIZADORA_CUPOM, op.getTipo());
		assertEquals(OutrasOperacoesSituacao.FECHADA, op.getSituacao());
		assertEquals(2, op.getFinalizadoras().size());
		// The origin row is negative and the destination row positive, both for 30.
		assertEquals(-30, op.getFinalizadoras().get(0).getValor(), 0.001);
		assertEquals(1, op.getFinalizadoras().get(0).getFinalizadora().getCodigo());
		assertEquals(30, op.getFinalizadoras().get(1).getValor(), 0.001);
		assertEquals(2, op.getFinalizadoras().get(1).getFinalizadora().getCodigo());
		// a linha da troca traz o valor trocado, não o da operação (0,00)
		String cupom = CaixaControllerTeste.impressos(antes, 1).get(0);
		assertTrue(cupom, cupom.matches("(?s).*Troca ref valor da final\\. DINHEIRO +R\\$ 30,00\n.*"));
	}

	/**
	 * Troca no cupom 4321 (30,00 em dinheiro) para o cartão: recusada enquanto o dinheiro não
	 * aceita troca; aceita, a linha original fica cancelada e trocada.
	 */
	@Test
	public void trocaDeFinalizadoraDoCupom() throws Exception {
		FinalizadoraValor pago = cupomEmDinheiro(4321, 30);
		Finalizadora cartao = Dao.getDao(FinalizadoraDao.class).findKey(2);
		// The card accepts swaps from the start, so only cash changes between the two attempts.
		cartao.setPermiteTroca(true);
		Dao.getDao(FinalizadoraDao.class).update(cartao);

		// a mensagem de recusa e Esc na finalizadora seguinte: nada fica gravado
		CaixaControllerTeste.digita("99", "ENT", "99", "ENT", "4321", "ENT", "1", "ENT", "2", "ENT", "ESC", "ESC", "ESC");
		outras.trocaFinalizadora();
		assertTrue(operacoes().isEmpty());

		CaixaControllerTeste.dinheiro.setPermiteTroca(true);
		Dao.getDao(FinalizadoraDao.class).update(CaixaControllerTeste.dinheiro);
		int antes = CaixaControllerTeste.impressora.getCupons().size();
		CaixaControllerTeste.digita("99", "ENT", "99", "ENT", "4321", "ENT", "1", "ENT", "2", "ENT", "ESC");
		outras.trocaFinalizadora();
		OutrasOperacoes op = operacoes().get(0);
		assertEquals(OutrasOperacoesSituacao.FECHADA, op.getSituacao());
		assertEquals(-30, op.getFinalizadoras().get(0).getValor(), 0.001);
		assertEquals(30, op.getFinalizadoras().get(1).getValor(), 0.001);
		assertEquals(2, op.getFinalizadoras().get(1).getFinalizadora().getCodigo());
		FinalizadoraValor original = Dao.getDaoMov(FinalizadoraValorDao.class).find(pago.getId());
		// The original payment stays stored, marked both cancelled and swapped.
		assertTrue(original.isCancelado() && original.isTrocado());
		String cupom = CaixaControllerTeste.impressos(antes, 1).get(0);
		assertTrue(cupom, cupom.matches("(?s).*Troca ref cupom: 004321 +R\\$ 30,00\n.*"));
	}

	/** Linha do cupom não encontrada e Esc na nova escolha: nada fica gravado e o COO volta. */
	@Test
	public void trocaComLinhaNaoEncontradaNaoDeixaOperacao() throws Exception {
		cupomEmDinheiro(4322, 20);
		// The COO is read before the attempt; an abandoned swap must leave it unchanged.
		int coo = PdvDaldanor.get().getUltimoCoo();

		// a linha 9 não existe: a mensagem, e Esc na lista que volta
		CaixaControllerTeste.digita("99", "ENT", "99", "ENT", "4322", "ENT", "9", "ENT", "ESC", "ESC", "ESC");
		outras.trocaFinalizadora();
		assertTrue(operacoes().isEmpty());
		assertEquals(coo, PdvDaldanor.get().getUltimoCoo());
	}

	/** O pedido 601 do servidor entra na venda uma vez só; um item dele é marcado para presente. */
	@Test
	public void pedidoDoServidorNaVendaEItemPresente() {
		CarrinhoController carrinho = BaseController.carrinhoController;
		// 601 is the pedido added to the server's data file in setup.
		carrinho.operCarregaPedidoComanda("601");
		Venda venda = carrinho.vendaAtual;
		assertEquals(2, venda.getItens().size());
		assertEquals(35.48, venda.getValorLiquido(), 0.001);
		assertEquals(2, venda.getItens().get(1).getQtde(), 0.001);

		// The second load must leave the sale at 2 items; Esc answers the prompt it raises.
		CaixaControllerTeste.digita("ESC");
		carrinho.operCarregaPedidoComanda("601");
		assertEquals(2, venda.getItens().size());

		CaixaControllerTeste.digita("1", "ENT", "1");
		carrinho.operInformaItemPresente(0);
		assertTrue(venda.getItens().get(0).isPresente());
		CaixaControllerTeste.digita("99", "ENT", "99", "ENT");
		// Cancels the sale so it does not stay active for the other tests.
		carrinho.operCancelaVenda(false, "fim do teste");
	}

	/** A contagem do inventário vai para o servidor: o arroz contado duas vezes soma. */
	@Test
	public void inventarioEnviadoAoServidor() throws Exception {
		// 12 + 3 = 15 for the product counted twice.
		CaixaControllerTeste.digita("7891000100103", "ENT", "12", "ENT", "7891000100103", "ENT", "3", "ENT", "9999999", "ENT", "ESC", "ESC", "1");
		BaseController.operacoesController.operInventario();

		// The server writes the count under the data folder's inventario directory, and exactly
		// one file is expected.
		File[] enviados = new File(dados, "inventario").listFiles();
		assertEquals(1, enviados.length);
		assertEquals("7891000100103;15.0", Files.readString(enviados[0].toPath()).trim());
	}

	/** Cupom fechado com o COO dado, pago em dinheiro na linha 1. */
	private static FinalizadoraValor cupomEmDinheiro(int coo, double valor) {
		Venda venda = CaixaTeste.venda(valor);
		venda.setCoo(coo);
		venda.setSituacao(VendaSituacao.FECHADA);
		Dao.getDaoMov(VendaDao.class).update(venda);
		FinalizadoraValor pago = CaixaTeste.pagamento(venda, CaixaControllerTeste.dinheiro, valor);
		pago.setNumItem(1);
		Dao.getDaoMov(FinalizadoraValorDao.class).insert(pago);
		return pago;
	}
}
