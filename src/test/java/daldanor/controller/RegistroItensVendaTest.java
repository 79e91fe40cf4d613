package daldanor.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import daldanor.common.persistance.Dao;
import daldanor.daos.GrupoUsuarioDao;
import daldanor.daos.GrupoUsuarioOperacaoDao;
import daldanor.daos.MercadoriaDao;
import daldanor.daos.MercadoriaPrecoDao;
import daldanor.daos.TabelaPrecoDao;
import daldanor.entidades.Configs;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.GrupoUsuarioOperacao;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.MercadoriaPreco;
import daldanor.entidades.Operacao;
import daldanor.entidades.TabelaPreco;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.service.CaixaTeste;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import java.awt.GraphicsEnvironment;

/**
 * Registro de itens como a tela de venda os entrega ao carrinho (código e Entra): etiqueta de
 * balança com o preço, código GS1-128 com validade, e as alterações de quantidade, de preço e de
 * tabela de preço com o gerente liberando pelo teclado. Precisa de display (a tela de venda).
 */
public class RegistroItensVendaTest {

	/**
	 * The limit applies to each test, so a key sequence that leaves a prompt waiting ends the test
	 * instead of hanging it.
	 */
	@Rule
	public Timeout limite = Timeout.seconds(60);

	private static PdvDaldanor pdv;
	private static CarrinhoController carrinho;
	private static TabelaPreco atacado;

	@BeforeClass
	public static void caixa() throws Exception {
		// Skipped without a display, since the sale screen needs one.
		Assume.assumeFalse("precisa de display", GraphicsEnvironment.isHeadless());
		pdv = CaixaControllerTeste.prepara();
		// etiqueta de balança: 5 dígitos de código e o preço; peso máximo de 15 kg
		CaixaTeste.config(Configs.BAL_NUMERO_DIGITOS, "5");
		CaixaTeste.config(Configs.BAL_TIPO_ETIQUETA, "0");
		CaixaTeste.config(Configs.BAL_PESO_MAXIMO, "15");
		TabelaPreco padrao = CaixaControllerTeste.tabela;
		// A second price table; both products get a price in it, so switching tables changes the
		// price of items registered afterwards.
		atacado = tabela(2, "ATACADO");
		// Short code, sold by scale and fractional, so its scale label carries the price and the
		// quantity is derived from it.
		Mercadoria banana = mercadoria("2001", "BANANA KG", true, padrao, 6.98);
		preco(banana, atacado, 6.49);
		Mercadoria arroz = mercadoria("7891000100103", "ARROZ 5KG", false, padrao, 24.90);
		preco(arroz, atacado, 22.90);
		for (Operacao op : new Operacao[] { Operacao.ALTERA_QUANTIDADE_ITEM, Operacao.ACERTA_VALOR_ITEM, Operacao.TROCA_TABELA_PRECO }) {
			GrupoUsuarioOperacao guo = new GrupoUsuarioOperacao();
			guo.setGrupoUsuarioId(Dao.getDao(GrupoUsuarioDao.class).firstResult("codigo = 2").getId());
			guo.setOperacao(op);
			Dao.getDao(GrupoUsuarioOperacaoDao.class).insert(guo);
		}
		// Reloads the permitted operations so the grants inserted above take effect.
		pdv.getOperacoesPermitidas().initialize();
		// o carrinho lê as configurações da balança ao iniciar
		carrinho = new CarrinhoController();
		carrinho.initialize();
		BaseController.carrinhoController = carrinho;
		// Puts the PDV in the sale status the cart's operations need.
		CaixaControllerTeste.statusVenda(pdv);
	}

	private static TabelaPreco tabela(int codigo, String descricao) {
		TabelaPreco t = new TabelaPreco();
		t.setCodigo(codigo);
		t.setDescricao(descricao);
		Dao.getDao(TabelaPrecoDao.class).insert(t);
		return t;
	}

	/**
	 * Fractional follows the scale flag, so only scale items accept fractional quantities.
	 */
	private static Mercadoria mercadoria(String codigo, String descricao, boolean balanca, TabelaPreco tabela, double preco) {
		Mercadoria m = CaixaTeste.mercadoria(descricao);
		m.setCodigo(codigo);
		m.setDescricaoReduzida(descricao);
		m.setBalanca(balanca);
		m.setFracionada(balanca);
		Dao.getDao(MercadoriaDao.class).update(m);
		preco(m, tabela, preco);
		return m;
	}

	private static void preco(Mercadoria m, TabelaPreco tabela, double preco) {
		MercadoriaPreco mp = new MercadoriaPreco();
		mp.setMercadoriaId(m.getId());
		mp.setTabelaPrecoId(tabela.getId());
		mp.setPrecoVenda(preco);
		Dao.getDao(MercadoriaPrecoDao.class).insert(mp);
	}

	/** O código lido, como a tela o entrega: o texto e Entra. */
	private static boolean registra(String codigo) {
		// Builds the keyboard packet with Entra, as the screen hands a read code to the cart.
		EntradaDado.Dado pct = new EntradaDado.Dado();
		pct.dispositivo = DispositivoEntrada.TECLADO;
		pct.operacao = Operacao.ENTRA;
		pct.valor = codigo;
		return carrinho.pacoteRegistroDadosItem(pct);
	}

	/**
	 * Assumes an open sale with at least one item.
	 */
	private static VendaItem ultimo() {
		Venda venda = carrinho.vendaAtual;
		return venda.getItens().get(venda.getItens().size() - 1);
	}

	@Test
	public void etiquetaGs1EAlteracoesDoItem() {
		// etiqueta de balança da banana (02001) com 13,96: 2 kg a 6,98
		registra("2020010013966");
		// The first registration opens the sale.
		assertNotNull(carrinho.vendaAtual);
		VendaItem banana = ultimo();
		assertEquals("BANANA KG", banana.getMercadoria().getDescricao());
		assertEquals(2.0, banana.getQtde(), 0.0001);
		assertEquals(13.96, banana.getValorTotal(), 0.001);

		// GS1-128: GTIN do arroz e validade 31/12/2027; com validade vencida não entra (Esc na mensagem)
		registra("010789100010010317271231");
		// The item is the arroz product found through its GTIN.
		assertEquals("ARROZ 5KG", ultimo().getMercadoria().getDescricao());
		// The count is taken so the expired code can be shown to add nothing; the Esc is queued
		// first to dismiss the refusal message.
		int itens = carrinho.vendaAtual.getItens().size();
		CaixaControllerTeste.digita("ESC");
		registra("010789100010010317200101");
		assertEquals(itens, carrinho.vendaAtual.getItens().size());

		// quantidade do arroz (item 2) para 3, com o gerente
		CaixaControllerTeste.digita("2", "ENT", "99", "ENT", "99", "ENT", "3", "ENT");
		carrinho.operAlteraQuantidadeItem(0);
		assertEquals(3.0, ultimo().getQtde(), 0.0001);
		// 3 × 24,90 = 74,70.
		assertEquals(74.70, ultimo().getValorTotal(), 0.001);

		// preço da banana (item 1) acertado para 12,00 o kg
		CaixaControllerTeste.digita("1", "ENT", "1200", "ENT", "99", "ENT", "99", "ENT");
		carrinho.operAcertaValorItem();
		// 2 kg × 12,00 = 24,00.
		assertEquals(24.00, carrinho.vendaAtual.getItens().get(0).getValorTotal(), 0.001);
		// 24,00 + 74,70 = 98,70.
		assertEquals(98.70, carrinho.vendaAtual.getValorLiquido(), 0.001);

		// tabela 2 na venda: o próximo arroz sai a 22,90; tabela inexistente é recusada
		CaixaControllerTeste.digita("99", "ENT", "99", "ENT", "2", "ENT");
		carrinho.operTrocaTabelaPrecoVenda();
		assertEquals(atacado.getId(), carrinho.vendaAtual.getTabelaPreco().getId());
		// Registered after the switch, this arroz takes the table 2 price 22,90 for one unit.
		registra("7891000100103");
		assertEquals(22.90, ultimo().getValorTotal(), 0.001);
		// Table 7 does not exist; the Esc dismisses the refusal, and the sale keeps table 2.
		CaixaControllerTeste.digita("99", "ENT", "99", "ENT", "7", "ENT", "ESC");
		carrinho.operTrocaTabelaPrecoVenda();
		assertEquals(atacado.getId(), carrinho.vendaAtual.getTabelaPreco().getId());
		// Confirms table 7 is really absent, so the refusal above comes from the missing table.
		assertNull(Dao.getDao(TabelaPrecoDao.class).findKey(7));
	}
}
