/*
 * Closes a taxed sale through the SAT and checks the stored CF-e, the AC XML payment lines, the
 * PDF and XML of the digital coupon and the coupon on the Integrador's printer emulator. The class
 * setup starts the fiscal servers and fills the store's CNPJ, IE and software house CNPJ. It
 * stores a Sat with the AC signature and a price table and attaches a SAT device to the till. It
 * then puts a SatRemoto into PdvDaldanor's private satDaldanor field by reflection. vendaTributada
 * builds the taxed items, and vendaEmitida adds a cash payment, checks the XML and emits it.
 */
package daldanor.sat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import daldanor.cfe.CFeUtil;
import daldanor.common.persistance.Dao;
import daldanor.daos.SatDao;
import daldanor.daos.TabelaPrecoDao;
import daldanor.dispositivos.sat.SatRemoto;
import daldanor.common.utils.FormattersUtils;
import daldanor.email.EmailCupomTest;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.PdvDispositivoImpressao;
import daldanor.framework.DaldanorSATServer;
import daldanor.pdv.impressao.Impressoes;
import daldanor.pdv.impressao.dispositivo.DispositivoImpressao;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.TabelaPreco;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.framework.AmbienteFiscalTeste;
import daldanor.pdv.PdvDaldanor;
import daldanor.service.CaixaTeste;
import daldanor.service.VendaService;

import daldanor.pdf.DaldanorPDF;
import daldanor.pdf.PDF;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A sale closed at the till: CFeUtil builds the AC XML, sat.Sat sends it through SatRemoto to the
 * Integrador, and VendaService keeps the CF-e returned by the SAT stand-in.
 */
public class SatTest {

	private static TabelaPreco tabela;

	@BeforeClass
	public static void caixaComSat() throws Exception {
		AmbienteFiscalTeste.iniciaServidores();
		PdvDaldanor pdvDaldanor = CaixaTeste.prepara();
		// The store's CNPJ is set to AmbienteFiscalTeste.CNPJ, the emitter CNPJ used with the
		// fiscal servers.
		CaixaTeste.loja.setCnpj(AmbienteFiscalTeste.CNPJ);
		CaixaTeste.loja.setIe("111111111111");
		CaixaTeste.loja.setCnpjSoftwareHouse("16716114000172");
		daldanor.entidades.Sat sat = new daldanor.entidades.Sat();
		sat.setAssinaturaAppComercial("ASSINATURA-AC");
		// The Sat row is inserted before it is attached to the device.
		Dao.getDao(SatDao.class).insert(sat);
		tabela = new TabelaPreco();
		tabela.setCodigo(1);
		Dao.getDao(TabelaPrecoDao.class).insert(tabela);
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

	/** A sale of 15,50 whose items carry the taxes of the CF-e. */
	private static Venda vendaTributada() {
		// Two items, 10,00 + 5,50 = 15,50.
		Venda venda = CaixaTeste.venda(10.00, 5.50);
		// A random COO from 1 to 900000. A COO the SAT has already seen is answered with the old
		// CF-e instead of a new one.
		venda.setCoo(1 + new Random().nextInt(900000));
		for (VendaItem item : venda.getItens()) {
			// Each item gets the fields the CF-e tax groups need: CFOP 5102, ICMS CST 00 at 18%
			// and PIS/COFINS CST 07.
			item.setCodigoInformado(item.getMercadoria().getCodigo());
			item.setTabelaPreco(tabela);
			item.setCfop("5102");
			item.setCstIcms("00");
			item.setAliqIcms(18.0);
			item.setCstPis("07");
			item.setCstCofins("07");
		}
		return venda;
	}

	/** A sale closed through the Integrador's SAT stand-in (used by the e-mail test too). */
	public static Venda vendaEmitida() {
		Venda venda = vendaTributada();
		// The cash finalizadora gets a random code from 90 to 9089, and the 20,00 paid is more
		// than the 15,50 total.
		venda.getFinalizadoras().add(CaixaTeste.pagamento(venda, CaixaTeste.finalizadora(90 + new Random().nextInt(9000), FinalizadoraTipo.DINHEIRO, 100), 20.00));
		String xml = CFeUtil.get().xmlToString(venda, false, 0.08);
		// The COO has to be in infCpl, the tag that identifies a repeated sale.
		assertTrue(xml, xml.contains("<infCpl>COO:" + venda.getCoo() + "</infCpl>"));

		// The sale is emitted only after the XML check above has passed.
		assertTrue(VendaService.getInstance().emitirSAT(venda, null));
		return venda;
	}

	@Test
	public void vendaFechadaEmiteCFe() {
		Venda venda = vendaEmitida();

		VendaSATNFCe cfe = venda.getVendaSATNFCe(VendaSituacao.FECHADA);
		// The key is "CFe" followed by 44 digits.
		assertTrue(cfe.getChaveCFe().matches("CFe\\d{44}"));
		assertEquals(15.50, cfe.getValorEmitidoCFe(), 0.001);
		// The device answers in environment 2 with this fixed serial number.
		assertEquals(2, cfe.getTipoAmbiente());
		assertEquals(900004019, (int) cfe.getnSerieSat());
	}

	/** A negative payment not below any single payment is taken from none of them, and the AC XML is still built. */
	@Test
	public void pagamentoNegativoIgualAosPagamentos() {
		Venda venda = vendaTributada();
		Finalizadora dinheiro = CaixaTeste.finalizadora(90 + new Random().nextInt(9000), FinalizadoraTipo.DINHEIRO, 100);
		venda.getFinalizadoras().add(CaixaTeste.pagamento(venda, dinheiro, 15.50));
		venda.getFinalizadoras().add(CaixaTeste.pagamento(venda, dinheiro, 15.50));
		venda.getFinalizadoras().add(CaixaTeste.pagamento(venda, dinheiro, -15.50));

		String xml = CFeUtil.get().xmlToString(venda, false, 0.08);
		// split with limit -1 keeps trailing empty parts, so length - 1 is the number of matches.
		// Exactly the two 15,50 payments remain after the -15,50.
		assertEquals(xml, 2, xml.split("<vMP>15.50</vMP>", -1).length - 1);
	}

	/** The coupon of the customer e-mail: the PDF of the CF-e and its XML file. */
	@Test
	public void cupomDigitalEmPdfEXml() throws Exception {
		Venda venda = vendaEmitida();
		venda.setSituacao(VendaSituacao.FECHADA);
		// as PdvFabricaImpl does with the app_context_path
		CFeUtil.setDirLogs(AmbienteFiscalTeste.dir().getAbsolutePath());
		DaldanorPDF.setDirLogs(AmbienteFiscalTeste.dir().getAbsolutePath());

		File pdf = PDF.getInstance().geraCupom(venda);
		File xml = CFeUtil.get().doGeraArquivoXML(venda);

		// The PDF is read as ISO-8859-1 because it is binary, and only its "%PDF" header is
		// checked. The XML must carry the sale's access key as its Id.
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
		assertTrue(new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8).contains("Id=\"" + venda.getChaveCFe() + "\""));
		pdf.delete();
	}

	/** A till with the EMULADOR printer: the coupon goes through its SAT to the Integrador's "Emulador de Impressora". */
	@Test
	public void cupomNoEmuladorDoIntegrador() throws Exception {
		Assume.assumeFalse("precisa de display", GraphicsEnvironment.isHeadless());
		CaixaTeste.carrinho();
		Venda venda = vendaEmitida();
		venda.setSituacao(VendaSituacao.FECHADA);
		DispositivoImpressao emulador = new DispositivoImpressao(PdvDispositivoImpressao.EMULADOR);
		emulador.setDispositivo(new PdvDispositivo());
		PdvDaldanor.get().setDispositivoImpressao(emulador);

		Impressoes.getInstance().imprimirCupom(venda);

		// substring(3) drops the "CFe" prefix before the key is masked the way the printed coupon
		// shows it.
		String chave = FormattersUtils.getChaveAcessoMask(venda.getChaveCFe().substring(3));
		String texto = "";
		// Polls the emulator's printed text up to 50 times, 100 ms apart (about 5 s), until the
		// masked key shows up.
		for (int i = 0; i < 50 && !texto.contains(chave); i++, Thread.sleep(100))
			texto = DaldanorSATServer.getInstance().getDialogImpressao().getTextoImpresso();
		assertTrue(texto, texto.contains(chave));
	}
}
