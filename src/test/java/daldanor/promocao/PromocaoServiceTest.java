/*
 * Checks three promotion kinds applied one sale item at a time. The first is a leve 3 pague 2
 * group built once for the class. The second is a per-unit fixed discount inside a quantity range.
 * The third is a promoção massiva with a per-unit value and a quantity limit. Every test inserts
 * its promotion rows, reloads the active promotions and calls iniciaVenda. Each item is then
 * inserted, added to the sale's list and passed to the apply method, and the sale's totals are
 * checked. The later tests insert their own rows and reload, because rows added after a load are
 * not part of it.
 */
package daldanor.promocao;

import static org.junit.Assert.assertEquals;

import daldanor.common.persistance.Dao;
import daldanor.daos.GrupoPromocaoDao;
import daldanor.daos.GrupoPromocaoItemDao;
import daldanor.daos.PromocaoDao;
import daldanor.daos.PromocaoFaixaValorDao;
import daldanor.daos.PromocaoLojaDao;
import daldanor.daos.PromocaoMassivaDao;
import daldanor.daos.PromocaoMassivaItemDao;
import daldanor.daos.VendaItemDao;
import daldanor.entidades.GrupoPromocao;
import daldanor.entidades.GrupoPromocaoItem;
import daldanor.entidades.GrupoPromocaoTipo;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.Promocao;
import daldanor.entidades.PromocaoFaixaValor;
import daldanor.entidades.PromocaoLoja;
import daldanor.entidades.PromocaoMassiva;
import daldanor.entidades.PromocaoMassivaItem;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.integracao.crm.configs.TipoDescontoPromocaoMassiva;
import daldanor.integracao.crm.configs.TipoQuandoAplicarPromocaoMassiva;
import daldanor.service.CaixaTeste;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Promoção "leve 3 pague 2" (LEVE_X_PAGUE_Y no mesmo grupo) aplicada item a item.
 */
public class PromocaoServiceTest {

	private static Mercadoria refrigerante;
	private static Mercadoria agua;

	@BeforeClass
	public static void promocao() throws Exception {
		CaixaTeste.prepara();
		refrigerante = CaixaTeste.mercadoria("REFRIGERANTE");
		agua = CaixaTeste.mercadoria("AGUA");

		// The group holds only the soft drink, so the water registered in the same sale is outside
		// the promotion.
		GrupoPromocao grupo = new GrupoPromocao();
		grupo.setCodigo(1);
		grupo.setDescricao("REFRIGERANTES");
		grupo.setTipo(GrupoPromocaoTipo.LEVE_X_PAGUE_Y);
		Dao.getDao(GrupoPromocaoDao.class).insert(grupo);
		GrupoPromocaoItem gi = new GrupoPromocaoItem();
		gi.setGrupoPromocaoId(grupo.getId());
		gi.setMercadoriaId(refrigerante.getId());
		Dao.getDao(GrupoPromocaoItemDao.class).insert(gi);

		Promocao p = new Promocao();
		p.setCodigo(10);
		p.setDescricao("LEVE 3 PAGUE 2");
		// The window runs from one day before to one day after the current time (86400000 ms = 24
		// h), so the promotion is current whenever the test runs.
		p.setInicio(new Date(System.currentTimeMillis() - 86400000L));
		p.setFim(new Date(System.currentTimeMillis() + 86400000L));
		p.setTipo(GrupoPromocaoTipo.LEVE_X_PAGUE_Y);
		p.setGrupoGatilhoId(grupo.getId());
		// With these quantities the test expects every third unit to be free (percentual 100). It
		// also expects the discount to stop at two units in one sale: 2 × 6,00 = 12,00.
		p.setQtdeMin(2);
		p.setQtdeDesconto(1);
		p.setQtdeMax(2);
		p.setPercentual(100.0);
		Dao.getDao(PromocaoDao.class).insert(p);
		// Links the promotion to the till's store.
		PromocaoLoja pl = new PromocaoLoja();
		pl.setPromocaoId(p.getId());
		pl.setLojaId(CaixaTeste.loja.getId());
		Dao.getDao(PromocaoLojaDao.class).insert(pl);

		// Loads only after the group, item, promotion and store rows are all inserted.
		PromocaoService.getInstance().carregaPromocoesAtivas();
	}

	/**
	 * The item is inserted and added to venda.getItens() before aplicaPromocaoItem runs, so the
	 * sale already holds it when the promotion is applied.
	 */
	private static VendaItem registra(Venda venda, Mercadoria m, double preco) {
		VendaItem item = VendaItem.newVendaItem();
		item.setVenda(venda);
		item.setMercadoria(m);
		item.setQtde(1);
		item.setValorTotal(preco);
		item.setAliqPis(0.65);
		item.setAliqCofins(3.0);
		Dao.getDaoMov(VendaItemDao.class).insert(item);
		venda.getItens().add(item);
		PromocaoService.getInstance().aplicaPromocaoItem(item);
		return item;
	}

	@Test
	public void levaTresPagaDois() {
		PromocaoService promocao = PromocaoService.getInstance();
		// iniciaVenda is called before the sale's first item is applied.
		promocao.iniciaVenda();
		Venda venda = CaixaTeste.venda();
		registra(venda, refrigerante, 6);
		registra(venda, agua, 2);
		registra(venda, refrigerante, 6);
		// Soft drink, water and soft drink: 6 + 2 + 6 = 14, with no discount yet.
		assertEquals("dois refrigerantes ainda não formam o pack", 14, venda.getValorLiquido(), 0.001);

		registra(venda, refrigerante, 6);
		// The third soft drink raises the gross total to 20, and its 6,00 discount brings the net
		// back to 14.
		assertEquals("o terceiro refrigerante sai de graça", 14, venda.getValorLiquido(), 0.001);
		assertEquals(6, venda.getDescontoItemPack(), 0.001);

		// a agua não é do grupo e o limite do pack na venda é de 2 unidades de desconto
		for (int i = 0; i < 6; i++) {
			registra(venda, refrigerante, 6);
		}
		// Nine soft drinks would give three free units (18,00), but the limit holds the discount
		// at two units: 12,00.
		assertEquals(12, venda.getDescontoItemPack(), 0.001);
	}

	@Test
	public void faixaComValorFixoDescontaSoOValorDaFaixaPorUnidade() {
		Mercadoria suco = CaixaTeste.mercadoria("SUCO");
		GrupoPromocao grupo = new GrupoPromocao();
		grupo.setCodigo(2);
		grupo.setDescricao("SUCOS");
		// DESCONTO_A_PARTIR_DE is set on both the group and the promotion, and promoPorFaixa makes
		// it use the value ranges below.
		grupo.setTipo(GrupoPromocaoTipo.DESCONTO_A_PARTIR_DE);
		Dao.getDao(GrupoPromocaoDao.class).insert(grupo);
		GrupoPromocaoItem gi = new GrupoPromocaoItem();
		gi.setGrupoPromocaoId(grupo.getId());
		gi.setMercadoriaId(suco.getId());
		Dao.getDao(GrupoPromocaoItemDao.class).insert(gi);

		Promocao p = new Promocao();
		p.setCodigo(20);
		p.setDescricao("A PARTIR DE 2 SUCOS, 3,00 DE DESCONTO");
		p.setInicio(new Date(System.currentTimeMillis() - 86400000L));
		p.setFim(new Date(System.currentTimeMillis() + 86400000L));
		p.setTipo(GrupoPromocaoTipo.DESCONTO_A_PARTIR_DE);
		p.setGrupoGatilhoId(grupo.getId());
		p.setPromoPorFaixa(true);
		Dao.getDao(PromocaoDao.class).insert(p);
		PromocaoFaixaValor faixa = new PromocaoFaixaValor();
		faixa.setPromocaoId(p.getId());
		// The range goes from 2 to 10 units at 3,00 each, so the 4 units sold fall inside it.
		faixa.setQtde(2);
		faixa.setQtdeMax(10);
		faixa.setValorDesconto(3.0);
		Dao.getDao(PromocaoFaixaValorDao.class).insert(faixa);
		PromocaoLoja pl = new PromocaoLoja();
		pl.setPromocaoId(p.getId());
		pl.setLojaId(CaixaTeste.loja.getId());
		Dao.getDao(PromocaoLojaDao.class).insert(pl);

		PromocaoService promocao = PromocaoService.getInstance();
		// Reloads so the promotion and range inserted by this test are included.
		promocao.carregaPromocoesAtivas();
		promocao.iniciaVenda();
		Venda venda = CaixaTeste.venda();
		VendaItem item = VendaItem.newVendaItem();
		item.setVenda(venda);
		item.setMercadoria(suco);
		// One line of quantity 4 and total 40 gives 10,00 per unit.
		item.setQtde(4);
		item.setValorTotal(40);
		Dao.getDaoMov(VendaItemDao.class).insert(item);
		venda.getItens().add(item);
		promocao.aplicaPromocaoItem(item);

		// 4 unidades a 10,00 com 3,00 de desconto cada: 12,00, não o item inteiro
		assertEquals(12, venda.getDescontoItemPack(), 0.001);
		// 40,00 - 12,00 = 28,00.
		assertEquals(28, venda.getValorLiquido(), 0.001);
	}

	@Test
	public void promocaoMassivaPorDescontoComLimiteAcimaDaQuantidadeVendida() {
		Mercadoria biscoito = CaixaTeste.mercadoria("BISCOITO");
		PromocaoMassiva pm = new PromocaoMassiva();
		pm.setDescricao("BISCOITO 2,00 DE DESCONTO ATE 4 UNIDADES");
		// With VALOR_DESCONTO the preco on the item row below is the discount per unit that the
		// test expects (2,00). The qtde 4 is the unit limit.
		pm.setTipoDesconto(TipoDescontoPromocaoMassiva.VALOR_DESCONTO);
		pm.setQuandoAplicar(TipoQuandoAplicarPromocaoMassiva.SEMPRE);
		Dao.getDao(PromocaoMassivaDao.class).insert(pm);
		PromocaoMassivaItem pmi = new PromocaoMassivaItem();
		pmi.setPromocaoMassivaId(pm.getId());
		pmi.setMercadoriaId(biscoito.getId());
		pmi.setPreco(2);
		pmi.setQtde(4);
		Dao.getDao(PromocaoMassivaItemDao.class).insert(pmi);

		PromocaoMassivaService massiva = PromocaoMassivaService.getInstance();
		// Reloads the massive promotions so the row just inserted is included, then starts the
		// sale.
		massiva.carregaPromocoesMassivasAtivas();
		massiva.iniciaVenda();
		Venda venda = CaixaTeste.venda();
		VendaItem item = VendaItem.newVendaItem();
		item.setVenda(venda);
		item.setMercadoria(biscoito);
		item.setQtde(1);
		item.setValorTotal(10);
		// The unit price of 10 is set on the display field as well as the total.
		item.setValorUnitarioDisplay(10);
		Dao.getDaoMov(VendaItemDao.class).insert(item);
		venda.getItens().add(item);
		massiva.aplicaPromocaoMassivaItem(item);

		// uma unidade vendida leva o desconto de uma unidade, não o do limite de 4
		assertEquals(2, venda.getDescontoPromocaoMassiva(), 0.001);
		// 10,00 - 2,00 = 8,00.
		assertEquals(8, venda.getValorLiquido(), 0.001);
	}
}
