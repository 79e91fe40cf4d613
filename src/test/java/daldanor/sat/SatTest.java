package daldanor.sat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import daldanor.cfe.CFeUtil;
import daldanor.common.persistance.Dao;
import daldanor.daos.SatDao;
import daldanor.dispositivos.sat.SatRemoto;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.framework.AmbienteFiscalTeste;
import daldanor.pdv.PdvDaldanor;
import daldanor.service.CaixaTeste;
import daldanor.service.VendaService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A sale closed at the till: CFeUtil builds the AC XML, sat.Sat sends it through SatRemoto to the
 * Integrador, and VendaService keeps the CF-e returned by the SAT stand-in.
 */
public class SatTest {

	@BeforeClass
	public static void caixaComSat() throws Exception {
		AmbienteFiscalTeste.iniciaServidores();
		PdvDaldanor pdvDaldanor = CaixaTeste.prepara();
		CaixaTeste.loja.setCnpj(AmbienteFiscalTeste.CNPJ);
		CaixaTeste.loja.setIe("111111111111");
		CaixaTeste.loja.setCnpjSoftwareHouse("16716114000172");
		daldanor.entidades.Sat sat = new daldanor.entidades.Sat();
		sat.setAssinaturaAppComercial("ASSINATURA-AC");
		Dao.getDao(SatDao.class).insert(sat);
		PdvDispositivo dispositivo = new PdvDispositivo();
		dispositivo.setTipo(PdvDispositivoTipo.SAT);
		dispositivo.setSat(sat);
		List<PdvDispositivo> dispositivos = new ArrayList<>();
		dispositivos.add(dispositivo);
		CaixaTeste.pdv.setDispositivos(dispositivos);
		Field campo = PdvDaldanor.class.getDeclaredField("satDaldanor");
		campo.setAccessible(true);
		campo.set(pdvDaldanor, new SatRemoto("127.0.0.1", AmbienteFiscalTeste.PORTA_SAT, "12345678", 0.08));
	}

	@Test
	public void vendaFechadaEmiteCFe() {
		Venda venda = CaixaTeste.venda(10.00, 5.50);
		venda.setCoo(1 + new Random().nextInt(900000));
		for (VendaItem item : venda.getItens()) {
			item.setCfop("5102");
			item.setCstIcms("00");
			item.setAliqIcms(18.0);
			item.setCstPis("01");
			item.setCstCofins("01");
		}
		venda.getFinalizadoras().add(CaixaTeste.pagamento(venda, CaixaTeste.finalizadora(90 + new Random().nextInt(9000), FinalizadoraTipo.DINHEIRO, 100), 20.00));
		String xml = CFeUtil.get().xmlToString(venda, false, 0.08);
		assertTrue(xml, xml.contains("<infCpl>COO:" + venda.getCoo() + "</infCpl>"));

		assertTrue(VendaService.getInstance().emitirSAT(venda, null));

		VendaSATNFCe cfe = venda.getVendaSATNFCe(VendaSituacao.FECHADA);
		assertTrue(cfe.getChaveCFe().matches("CFe\\d{44}"));
		assertEquals(15.50, cfe.getValorEmitidoCFe(), 0.001);
		assertEquals(2, cfe.getTipoAmbiente());
		assertEquals(900004019, (int) cfe.getnSerieSat());
	}
}
