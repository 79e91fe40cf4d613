/*
 * Checks the rules CarrinhoController applies to the open sale's items and payments. Each test
 * builds a sale with CaixaTeste, wraps it with carrinho(), changes an item or a payment, then
 * reads the returned MsgErro: null means accepted, otherwise the error text or message code is
 * compared. Any config a test sets is cleared by limpa after that test, so a limit never reaches
 * the next one.
 */
package daldanor.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import daldanor.entidades.Configs;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.pdv.Mensagem;
import daldanor.pdv.MsgErro;
import daldanor.service.CaixaTeste;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Regras que o carrinho aplica a cada item alterado na venda aberta: quantidade, desconto,
 * valor líquido e os limites de valor do item e do cupom.
 */
public class CarrinhoControllerTest {

	/**
	 * Created once for the class. Its 10 is the change limit that trocoDaFinalizadora tests
	 * against, and cartao's 0 means it refuses any change.
	 */
	private static Finalizadora dinheiro;
	private static Finalizadora cartao;

	/**
	 * Runs once, before any test. CaixaTeste.prepara is called before the two finalizadoras are
	 * created.
	 */
	@BeforeClass
	public static void caixa() throws Exception {
		CaixaTeste.prepara();
		dinheiro = CaixaTeste.finalizadora(1, FinalizadoraTipo.DINHEIRO, 10);
		cartao = CaixaTeste.finalizadora(2, FinalizadoraTipo.CARTAO_DEBITO, 0);
	}

	/**
	 * Removes every config a test set, so limits such as GER_VALOR_MAXIMO_CUPOM start unset in
	 * each test.
	 */
	@After
	public void limpa() {
		CaixaTeste.limpaConfigs();
	}

	/**
	 * Assigns vendaAtual after initialize, so alteraItem and validaFinalizadora act on the sale
	 * the test built.
	 */
	private static CarrinhoController carrinho(Venda venda) {
		CarrinhoController c = new CarrinhoController();
		c.initialize();
		c.vendaAtual = venda;
		return c;
	}

	/**
	 * Lets an accepted result (null) be compared as null, and turns an error into its message
	 * text.
	 */
	private static String texto(MsgErro erro) {
		return erro == null ? null : erro.toString();
	}

	@Test
	public void quantidadeDoItem() {
		Venda venda = CaixaTeste.venda(10, 20);
		CarrinhoController c = carrinho(venda);
		VendaItem item = venda.getItens().get(0);

		// Three rejections in turn: zero quantity, 100001 (above the maximum), and 1.5 on goods
		// that only take whole quantities.
		item.setQtde(0);
		assertEquals("Quantidade deve ser maior que zero", texto(c.alteraItem(item)));
		item.setQtde(100001);
		assertEquals("Quantidade máxima do item atingida", texto(c.alteraItem(item)));
		item.setQtde(1.5);
		assertEquals("Mercadoria não aceita quantidade fracionada", texto(c.alteraItem(item)));
	}

	@Test
	public void descontoNaoPassaDoValorDoItem() {
		Venda venda = CaixaTeste.venda(10, 20);
		CarrinhoController c = carrinho(venda);
		VendaItem item = venda.getItens().get(0);

		// A discount of 10.01 on a 10.00 item goes past its value. A discount of exactly 10 is
		// allowed, but it leaves a net value of zero.
		item.setDesconto(10.01, 0, TipoCompVendaItem.DESCONTOITEM);
		assertEquals("Valor desconto maior que valor do item", texto(c.alteraItem(item)));
		// levando o item a zero o registro precisa da liberação LIBERA_VALOR_ZERO
		item.setDesconto(10, 0, TipoCompVendaItem.DESCONTOITEM);
		assertEquals(Mensagem.VALOR_LIQUIDO_ZERO, c.alteraItem(item).getMensagem());
	}

	@Test
	public void valorMaximoDoCupom() {
		// With a limit of 100, the sale of 60 + 60 = 120 goes over it.
		CaixaTeste.config(Configs.GER_VALOR_MAXIMO_CUPOM, "100");
		Venda venda = CaixaTeste.venda(60, 60);
		assertEquals(Mensagem.VALOR_MAXIMO_VENDA_ATINGIDO, carrinho(venda).alteraItem(venda.getItens().get(0)).getMensagem());

		// o limite configurado acima de 10000 fica em 10000, o máximo fiscal do cupom
		CaixaTeste.limpaConfigs();
		CaixaTeste.config(Configs.GER_VALOR_MAXIMO_CUPOM, "25000");
		// 6000 + 4000.01 = 10000.01 passes the 10000 cap, even though 25000 was configured.
		venda = CaixaTeste.venda(6000, 4000.01);
		assertEquals("Valor Máximo Fiscal Atingido.", texto(carrinho(venda).alteraItem(venda.getItens().get(0))));
	}

	@Test
	public void valorMaximoDoItem() {
		CaixaTeste.config(Configs.GER_VALOR_MAXIMO_ITEM, "50");
		Venda venda = CaixaTeste.venda(5, 80);
		CarrinhoController c = carrinho(venda);
		// The 5.00 item fits the item limit of 50. The 80.00 item does not.
		assertNull(c.alteraItem(venda.getItens().get(0)));
		assertEquals(Mensagem.VALOR_MAXIMO_ITEM_ATINGIDO, c.alteraItem(venda.getItens().get(1)).getMensagem());
	}

	@Test
	public void trocoDaFinalizadora() {
		Venda venda = CaixaTeste.venda(30);
		CarrinhoController c = carrinho(venda);

		// For a sale of 30: a payment of 0 is rejected. A payment of 40 gives 10 change, which is
		// within the limit.
		assertEquals("Valor líquido da finalizadora deve ser maior que zero", texto(c.validaFinalizadora(CaixaTeste.pagamento(venda, dinheiro, 0))));
		assertNull(c.validaFinalizadora(CaixaTeste.pagamento(venda, dinheiro, 40)));
		// troco de 20 passa do limite de 10 da finalizadora sem liberação
		assertEquals(Mensagem.TROCO_MAIOR_QUE_LIMITE, c.validaFinalizadora(CaixaTeste.pagamento(venda, dinheiro, 50)).getMensagem());
		// On the card, 30.01 would leave 0.01 change and is rejected, while exactly 30 passes.
		assertEquals("Finalizadora não aceita troco", texto(c.validaFinalizadora(CaixaTeste.pagamento(venda, cartao, 30.01))));
		assertNull(c.validaFinalizadora(CaixaTeste.pagamento(venda, cartao, 30)));
	}

	@Test
	public void totaisDasFinalizadoras() {
		Venda venda = CaixaTeste.venda(30);
		CarrinhoController c = carrinho(venda);
		FinalizadoraValor noCartao = CaixaTeste.pagamento(venda, cartao, 10);
		venda.getFinalizadoras().add(noCartao);
		// 30 - 10 on the card = 20 remaining.
		assertEquals(20, venda.getValorRestante(), 0.001);

		// o restante de 20 pago com 25 em dinheiro: 5 de troco, dentro do limite
		FinalizadoraValor emDinheiro = CaixaTeste.pagamento(venda, dinheiro, 25);
		assertNull(c.validaFinalizadora(emDinheiro));
		venda.getFinalizadoras().add(emDinheiro);
		// 10 + 25 = 35 paid. The remaining amount stops at 0, not -5.
		assertEquals(35, venda.getValorPago(), 0.001);
		assertEquals(0, venda.getValorRestante(), 0.001);

		// pagamento cancelado deixa de contar
		noCartao.setCancelado(true);
		// Without the card payment, 25 is paid and 30 - 25 = 5 remains.
		assertEquals(25, venda.getValorPago(), 0.001);
		assertEquals(5, venda.getValorRestante(), 0.001);
	}

	@Test
	public void cancelamentoDeItem() {
		Venda venda = CaixaTeste.venda(10, 20, 30);
		CarrinhoController c = carrinho(venda);
		VendaItem segundo = venda.getItens().get(1);
		// The cancelled item stays in the list with numItem 0. The net value becomes 10 + 30 = 40.
		c.cancelaItem(null, segundo);
		assertEquals(true, segundo.isCancelado());
		assertEquals(0, segundo.getNumItem());
		assertEquals(40, venda.getValorLiquido(), 0.001);
		assertEquals(3, venda.getItens().size());

		// com GER_REMOVE_ITEM_CANCELAMENTO o item sai da venda
		CaixaTeste.config(Configs.GER_REMOVE_ITEM_CANCELAMENTO, "true");
		c.cancelaItem(null, venda.getItens().get(0));
		assertEquals(2, venda.getItens().size());
		assertEquals(30, venda.getValorLiquido(), 0.001);
	}
}
