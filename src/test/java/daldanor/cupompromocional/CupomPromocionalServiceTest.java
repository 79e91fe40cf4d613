/*
 * Checks CupomPromocionalService using two coupons inserted once for the class. For the sale set
 * as active on the local till, buscaImpresssao returns both coupons. For another sale with no
 * recorded coupons it returns nothing, and for a sale whose complementary data lists used codes
 * under TAG_CUPONS_USADOS it returns only those. doaCupomPromocional attaches a donation to the
 * sale and writes it to the movement database.
 */
package daldanor.cupompromocional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import daldanor.common.persistance.Dao;
import daldanor.daos.CupomPromocionalDoacaoDao;
import daldanor.entidades.CupomPromocional;
import daldanor.entidades.CupomPromocionalDoacao;
import daldanor.entidades.Venda;
import daldanor.pdv.PdvDaldanor;
import daldanor.service.CaixaTeste;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Cupons promocionais da venda: os em vigor para a venda ativa, os já usados na reimpressão e a
 * doação a uma instituição.
 */
public class CupomPromocionalServiceTest {

	@BeforeClass
	public static void cupons() throws Exception {
		CaixaTeste.prepara();
		cupom(5, "SORTEIO");
		cupom(6, "DESCONTO NA PROXIMA COMPRA");
	}

	private static void cupom(int codigo, String descricao) {
		CupomPromocional c = new CupomPromocional();
		c.setCodigo(codigo);
		c.setDescricao(descricao);
		// Each coupon is set to be printed once.
		c.setQuantidadeImpressao(1);
		Dao.getDao(CupomPromocionalDao.class).insert(c);
	}

	@Test
	public void cuponsDaVenda() {
		Venda ativa = CaixaTeste.venda(10);
		// The lookup treats the active sale differently; the active sale is reset to null at the
		// end so other tests are not affected.
		PdvDaldanor.get().getPdvLocal().setVendaAtiva(ativa);
		// Both coupons inserted in cupons() are returned.
		assertEquals(2, CupomPromocionalService.getInstance().buscaImpresssao(ativa).size());

		// outra venda sem cupons registrados não tem o que reimprimir
		Venda antiga = CaixaTeste.venda(10);
		assertTrue(CupomPromocionalService.getInstance().buscaImpresssao(antiga).isEmpty());

		// a reimpressão traz só os cupons usados na venda
		antiga.setDadosComplementar(CupomPromocionalService.TAG_CUPONS_USADOS + "=6");
		List<CupomPromocional> usados = CupomPromocionalService.getInstance().buscaImpresssao(antiga);
		assertEquals(1, usados.size());
		assertEquals(6, usados.get(0).getCodigo());
		PdvDaldanor.get().getPdvLocal().setVendaAtiva(null);
	}

	@Test
	public void doacaoGravadaComAVenda() {
		Venda venda = CaixaTeste.venda(10);
		// Either of the two coupons works; the first one listed is used.
		CupomPromocional cupom = Dao.getDao(CupomPromocionalDao.class).list().get(0);
		CupomPromocionalService.getInstance().doaCupomPromocional(cupom.getId(), venda, 3);

		assertEquals(1, venda.getCuponsPromocionalDoacao().size());
		List<CupomPromocionalDoacao> gravadas = Dao.getDaoMov(CupomPromocionalDoacaoDao.class).list("vendaId = " + venda.getId());
		assertEquals(1, gravadas.size());
		assertEquals(cupom.getId().intValue(), gravadas.get(0).getCupomPromocionalId());
		// The institution number 3 is stored as the text "3".
		assertEquals("3", gravadas.get(0).getInstituicao());
	}
}
