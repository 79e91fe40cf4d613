/*
 * Each test builds a sale with CaixaTeste and checks how VendaService or decodeToVendaNF spread
 * values across items and payments. The tests cover a subtotal discount, a subtotal surcharge,
 * change given as a voucher, and the integrity check. All of them share one till prepared once per
 * class.
 */
package daldanor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import daldanor.common.persistance.Dao;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.RegimeTributarioTipo;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.Venda;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.nf.VendaNF;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rateio do desconto e do acréscimo no subtotal entre os itens da venda.
 */
public class VendaServiceTest {

	@BeforeClass
	public static void caixa() throws Exception {
		CaixaTeste.prepara();
	}

	@Test
	public void descontoNoSubtotalRateadoProporcionalComSobraNoMaiorItem() {
		Venda venda = CaixaTeste.venda(10, 10, 10);
		VendaService.getInstance().setVendaDesconto(venda, 10, 0, false, TipoCompVendaItem.DESCONTOSUBTOTAL);

		// 10/30 de cada item dá 3,33; o centavo que sobra vai para o primeiro item de maior valor
		assertEquals(3.34, venda.getItens().get(0).getDescontoSubTotal(), 0.001);
		// 10 × 10/30 = 3.333 rounds to 3.33 per item, which sums to 9.99. The missing 0.01 goes to
		// the first item, since all three tie.
		assertEquals(3.33, venda.getItens().get(1).getDescontoSubTotal(), 0.001);
		assertEquals(3.33, venda.getItens().get(2).getDescontoSubTotal(), 0.001);
		assertEquals(20, venda.getValorLiquido(), 0.001);
	}

	@Test
	public void acrescimoNoSubtotal() {
		Venda venda = CaixaTeste.venda(25, 75);
		VendaService.getInstance().setVendaAcrescimo(venda, 10, 10, TipoCompVendaItem.ACRESCIMOSUBTOTAL);

		// The surcharge of 10 splits by item share: 25/100 gives 2.5 and 75/100 gives 7.5. The
		// total is 100 + 10 = 110.
		assertEquals(2.5, venda.getItens().get(0).getAcrescimoSubTotal(), 0.001);
		assertEquals(7.5, venda.getItens().get(1).getAcrescimoSubTotal(), 0.001);
		assertEquals(110, venda.getValorLiquido(), 0.001);
	}

	@Test
	public void contraValeMaiorQueCadaPagamentoSaiDosPagamentosDaNota() {
		Venda venda = CaixaTeste.venda(20);
		venda.getItens().get(0).setCodigoInformado(venda.getItens().get(0).getMercadoria().getCodigo());
		Finalizadora dinheiro = CaixaTeste.finalizadora(9101, FinalizadoraTipo.DINHEIRO, 0);
		venda.getFinalizadoras().add(CaixaTeste.pagamento(venda, dinheiro, 30));
		venda.getFinalizadoras().add(CaixaTeste.pagamento(venda, dinheiro, 30));
		venda.getFinalizadoras().add(CaixaTeste.pagamento(venda, CaixaTeste.finalizadora(9102, FinalizadoraTipo.CONTRAVALE, 0), -40));
		// loja is shared static state, so the REAL regime stays set for any later test.
		CaixaTeste.loja.setRegimeTributario(RegimeTributarioTipo.REAL);
		VendaNF vendaNF = new VendaNF();
		venda.decodeToVendaNF(vendaNF);

		// the 40 of change comes off the last payment (30 -> 0) and then the one before (30 -> 20)
		assertEquals(2, vendaNF.getFinalizadoras().size());
		assertEquals(20, vendaNF.getFinalizadoras().get(0).getValorLiquido(), 0.001);
		assertEquals(0, vendaNF.getFinalizadoras().get(1).getValorLiquido(), 0.001);
	}

	@Test
	public void integridadeDeVendaSemItemExcluidoMantemOsPagamentos() {
		Venda venda = CaixaTeste.venda(10, 20);
		FinalizadoraValor dinheiro = CaixaTeste.pagamento(venda, CaixaTeste.finalizadora(9103, FinalizadoraTipo.DINHEIRO, 100), 10.00);
		// The payment is stored in the movement database so the integrity check finds it there,
		// not only in the sale's list.
		Dao.getDaoMov(FinalizadoraValorDao.class).insert(dinheiro);
		venda.getFinalizadoras().add(dinheiro);
		PdvDaldanor.get().getPdvLocal().setVendaAtiva(venda);
		try {
			VendaService.getInstance().verificaIntegridadeVenda();
		} finally {
			// Clearing the active sale in finally keeps other tests from seeing it, even if the
			// check throws.
			PdvDaldanor.get().getPdvLocal().setVendaAtiva(null);
		}

		// todos os itens têm mercadoria: nada foi excluído, o pagamento em dinheiro continua valendo
		assertFalse(dinheiro.isCancelado());
	}
}
