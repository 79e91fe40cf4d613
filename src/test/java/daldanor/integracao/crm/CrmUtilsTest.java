/*
 * Checks how CrmUtils.vendaToCrm carries CRM discounts from a sale into its CRM view. One sale
 * gets an item discount tagged for CRM_VORTICE and a 5.00 subtotal discount applied through
 * VendaService. Converted for that CRM, the sale must keep the promotion codes and discount
 * values. Converted for another CRM, the codes and CRM types must be gone.
 */
package daldanor.integracao.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import daldanor.common.persistance.Dao;
import daldanor.daos.VendaItemCompValorDao;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemCompValor;
import daldanor.service.CaixaTeste;
import daldanor.service.VendaService;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * How the CRM discounts applied to a sale (item discount as the workflow writes it, subtotal
 * discount spread by VendaService) reach the CRM view of the sale.
 */
public class CrmUtilsTest {

	@BeforeClass
	public static void caixa() throws Exception {
		// Prepares the till once for the class; each test then builds its own sale from it.
		CaixaTeste.prepara();
	}

	private static Venda vendaComDescontosCrm() {
		// The first item's gross of 49.80 with quantity 2 gives the 24.90 unit value asserted
		// later.
		Venda venda = CaixaTeste.venda(49.8, 10);
		VendaItem arroz = venda.getItens().get(0);
		arroz.setCodigoInformado("7891000100103");
		arroz.setQtde(2);
		venda.getItens().get(1).setCodigoInformado("7894900011517");
		VendaItemCompValor desconto = new VendaItemCompValor();
		desconto.setVendaItem(arroz);
		desconto.setTipoComplemento(TipoCompVendaItem.DESCONTOCRMITEM);
		desconto.setValor(4.0);
		desconto.setQtde(2);
		// The extra data is the CRM name and the promotion code joined by ';'. The test expects
		// vendaToCrm to take the owner and the code from it.
		desconto.setDadosComplementar(CrmTipo.CRM_VORTICE.name() + ";OF-ARROZ");
		// The discount is both stored and added to the item's in-memory list, so the sale object
		// holds it without a reload.
		Dao.getDaoMov(VendaItemCompValorDao.class).insert(desconto);
		arroz.getValores().add(desconto);
		// The subtotal discount's extra data uses the same name;code form, so "5050" is the code
		// expected on the CRM sale.
		VendaService.getInstance().setVendaDescontoCrm(venda, 5.0, CrmTipo.CRM_VORTICE.name() + ";5050");
		venda.setCpfCnpjCliente("12345678909");
		return venda;
	}

	@Test
	public void descontosDoCrmChegamComOCodigoDaPromocao() {
		Venda venda = vendaComDescontosCrm();
		CrmVenda crm = CrmUtils.vendaToCrm(venda, true, CrmTipo.CRM_VORTICE);

		assertEquals("5050", crm.getCodigoPomocaoSubTotal());
		assertEquals(5.0, crm.getDescontoSubTotal(), 0.001);
		CrmVendaItem arroz = crm.getItens().get(0);
		assertEquals("OF-ARROZ", arroz.getCodigoPromocao());
		assertEquals("7891000100103", arroz.getEan());
		assertEquals(24.9, arroz.getValorUnitarioBruto(), 0.001);
		boolean temDescontoDoCrm = false;
		double descontos = 0;
		// The sum covers every discount on the line, including the line's share of the subtotal
		// discount. With only the 4.00 item discount, the net unit value would be (49.80 - 4.00) /
		// 2 = 22.90.
		for (CrmVendaItemCompValor cv : arroz.getCompValor()) {
			assertTrue(cv.isDesconto());
			descontos += cv.getValor();
			temDescontoDoCrm |= cv.getTipo() == CrmVendaItemTipoCompValorMapper.DESCONTOCRMITEM && cv.getCrmTipo() == CrmTipo.CRM_VORTICE;
		}
		assertTrue(temDescontoDoCrm);
		// net unit value = (gross - item discounts) / quantity
		assertEquals((49.8 - descontos) / 2, arroz.getValorUnitarioLiquido(), 0.001);
		// The subtotal discount's shares on the two lines must add back to the full 5.00.
		assertEquals(5.0, crm.getItens().get(0).getCompValor().stream().filter(c -> c.getTipo() == CrmVendaItemTipoCompValorMapper.DESCONTOCRMSUBTOTAL)
				.mapToDouble(CrmVendaItemCompValor::getValor).sum() + crm.getItens().get(1).getCompValor().stream()
				.filter(c -> c.getTipo() == CrmVendaItemTipoCompValorMapper.DESCONTOCRMSUBTOTAL).mapToDouble(CrmVendaItemCompValor::getValor).sum(), 0.001);
	}

	@Test
	public void descontoDeOutroCrmNaoEhDesteCrm() {
		// The same sale converted for CRM_PROPZ: the CRM_VORTICE codes must not appear, and no
		// discount may carry a CRM type.
		CrmVenda crm = CrmUtils.vendaToCrm(vendaComDescontosCrm(), true, CrmTipo.CRM_PROPZ);
		assertNull(crm.getItens().get(0).getCodigoPromocao());
		assertNull(crm.getCodigoPomocaoSubTotal());
		for (CrmVendaItemCompValor cv : crm.getItens().get(0).getCompValor()) {
			assertNull(cv.getCrmTipo());
		}
	}
}
