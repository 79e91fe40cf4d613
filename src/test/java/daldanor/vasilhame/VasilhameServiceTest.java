/*
 * Checks that selling a drink tied to a returnable container draws down the container balance of a
 * deposit coupon attached to the same sale. The class setup forces the service's container flag on
 * and creates the shared container and drink merchandise. The helpers then attach a coupon to a
 * sale and insert sale items of the drink, which the test feeds to the service one at a time.
 */
package daldanor.vasilhame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import daldanor.common.persistance.Dao;
import daldanor.daos.MercadoriaDao;
import daldanor.daos.VendaItemDao;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.TipoMercadoria;
import daldanor.entidades.Vasilhame;
import daldanor.entidades.VasilhameItem;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.service.CaixaTeste;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Baixa do saldo de vasilhames (cascos devolvidos) pela venda da mercadoria que os usa.
 */
public class VasilhameServiceTest {

	private static Mercadoria casco;
	private static Mercadoria cerveja;

	@BeforeClass
	public static void vasilhames() throws Exception {
		CaixaTeste.prepara();
		// VAS_STATUS_SERVICO é lido uma vez só, na primeira instância do serviço
		Field f = VasilhameService.class.getDeclaredField("configUtilizaVasilhame");
		f.setAccessible(true);
		// Creating the instance first lets its one-time read of the setting happen before the flag
		// is forced, so that read cannot override the forced value.
		VasilhameService.getInstance();
		f.set(null, true);

		casco = CaixaTeste.mercadoria("CASCO 600ML");
		casco.setTipo(TipoMercadoria.VASILHAME);
		Dao.getDao(MercadoriaDao.class).update(casco);
		cerveja = CaixaTeste.mercadoria("CERVEJA 600ML");
		// This association to the container-typed merchandise is what links drink sales to the
		// coupon balance.
		cerveja.setMercadoriaAssociada(casco);
		Dao.getDao(MercadoriaDao.class).update(cerveja);
	}

	private static VasilhameItem cupom(Venda venda, int id, int qtde) {
		Vasilhame v = new Vasilhame();
		v.setId(id);
		VasilhameItem vi = new VasilhameItem();
		vi.setId(id * 10);
		vi.setVasilhameId(id);
		vi.setMercadoriaId(casco.getId());
		vi.setQtde(qtde);
		List<VasilhameItem> itens = new ArrayList<>();
		itens.add(vi);
		v.setItens(itens);
		// Coupons are keyed by their id in the sale's map, and the item id is derived from it, so
		// 900 gives 9000.
		venda.getVasilhames().put(id, v);
		return vi;
	}

	private static VendaItem item(Venda venda, double qtde) {
		VendaItem item = VendaItem.newVendaItem();
		item.setVenda(venda);
		item.setMercadoria(cerveja);
		item.setQtde(qtde);
		item.setValorTotal(qtde * 7);
		Dao.getDaoMov(VendaItemDao.class).insert(item);
		venda.getItens().add(item);
		return item;
	}

	@Test
	public void itemConsomeOSaldoDoCupomDaVenda() {
		Venda venda = CaixaTeste.venda();
		VasilhameItem saldo = cupom(venda, 900, 6);

		VendaItem primeiro = item(venda, 4);
		assertTrue(VasilhameService.getInstance().processaVasilhame(primeiro));
		// Six on the coupon minus four sold leaves 2, recorded as one use of 4.
		assertEquals(2, saldo.getSaldo());
		assertEquals(1, primeiro.getVasilhames().size());
		assertEquals(4, primeiro.getVasilhames().get(0).getQtdeUtilizada());

		// o restante do cupom cobre o segundo item exatamente
		assertTrue(VasilhameService.getInstance().processaVasilhame(item(venda, 2)));
		assertEquals(0, saldo.getSaldo());
	}
}
