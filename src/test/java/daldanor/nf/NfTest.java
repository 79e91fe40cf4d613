package daldanor.nf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import daldanor.common.persistance.Dao;
import daldanor.daos.TabelaPrecoDao;
import daldanor.daos.VendaSATNFCeDao;
import daldanor.dispositivos.nf.NfRemoto;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.RegimeTributarioTipo;
import daldanor.entidades.TabelaPreco;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.framework.AmbienteFiscalTeste;
import daldanor.pdf.DaldanorPDF;
import daldanor.pdf.PDF;
import daldanor.pdv.PdvDaldanor;
import daldanor.service.CaixaTeste;
import daldanor.service.VendaService;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A sale closed at the till: Venda.decodeToVendaNF, nf.Nf and NfRemoto send it to the Integrador,
 * which issues the NFC-e at the SEFAZ stand-in; VendaService keeps the note, and the coupon PDF
 * takes the NFC-e layout.
 */
public class NfTest {

	@BeforeClass
	public static void caixaComNfce() throws Exception {
		// The fiscal servers start before the till is prepared.
		AmbienteFiscalTeste.iniciaServidores();
		PdvDaldanor pdvDaldanor = CaixaTeste.prepara();
		// The store becomes the NFC-e issuer: address, tax regime, CSC and A1 certificate.
		CaixaTeste.loja.setCnpj(AmbienteFiscalTeste.CNPJ);
		CaixaTeste.loja.setIe("111111111111");
		CaixaTeste.loja.setCnpjSoftwareHouse("16716114000172");
		CaixaTeste.loja.setRazaoSocial("EMPRESA TESTE LTDA");
		CaixaTeste.loja.setLogradouro("RUA DO TESTE");
		CaixaTeste.loja.setNumero("100");
		CaixaTeste.loja.setBairro("CENTRO");
		CaixaTeste.loja.setMunicipio("SAO PAULO");
		CaixaTeste.loja.setCodigoMunicipio(3550308);
		CaixaTeste.loja.setCep("01001000");
		CaixaTeste.loja.setRegimeTributario(RegimeTributarioTipo.REAL);
		CaixaTeste.loja.setIdTokenCSC("000001");
		CaixaTeste.loja.setCSC("CSC0TESTE0123456789");
		CaixaTeste.loja.setCertificadoNfce(AmbienteFiscalTeste.certificadoBytes());
		CaixaTeste.loja.setSenhaCertificadoNfce(AmbienteFiscalTeste.SENHA);
		// The till's NF device is swapped for an NfRemoto aimed at the Integrador's NF server
		// port.
		Field campo = PdvDaldanor.class.getDeclaredField("nfDaldanor");
		campo.setAccessible(true);
		campo.set(pdvDaldanor, new NfRemoto("127.0.0.1", AmbienteFiscalTeste.PORTA_NF));
	}

	@AfterClass
	public static void limpa() {
		// loja is null when setup failed before prepara. The cleanup is then skipped.
		if (CaixaTeste.loja != null)
			AmbienteFiscalTeste.limpaRespostasNf(CaixaTeste.loja.getCodigo(), CaixaTeste.pdv.getCodigo());
	}

	/** A sale closed through the Integrador's NF server and the SEFAZ stand-in (used by the e-mail test too). */
	public static Venda vendaEmitida() {
		Venda venda = CaixaTeste.venda(10.00, 5.50);
		// A different COO each call, from 1 to 900000. It is also the note number given to the
		// record below.
		int coo = 1 + new Random().nextInt(900000);
		venda.setCoo(coo);
		TabelaPreco tabela = new TabelaPreco();
		tabela.setCodigo(1);
		// A new price table with code 1 is inserted on every call.
		Dao.getDao(TabelaPrecoDao.class).insert(tabela);
		for (VendaItem item : venda.getItens()) {
			item.setCodigoInformado(item.getMercadoria().getCodigo());
			item.setTabelaPreco(tabela);
			item.setCfop("5102");
			item.setCstIcms("00");
			item.setAliqIcms(18.0);
			// The ICMS base is the full item value: 10.00 and 5.50, both at 18%.
			item.setBcIcms(item.getValorTotal());
			item.setCstPis("07");
			item.setCstCofins("07");
		}
		// The cash payment of 15.50 is 10.00 + 5.50, the whole sale. The finalizadora code is
		// random, from 90 to 9089.
		venda.getFinalizadoras().add(CaixaTeste.pagamento(venda, CaixaTeste.finalizadora(90 + new Random().nextInt(9000), FinalizadoraTipo.DINHEIRO, 100), 15.50));
		// what encerraVenda does before sending: an open record with the next note number
		VendaSATNFCe registro = new VendaSATNFCe();
		registro.setSituacao(VendaSituacao.ABERTA);
		registro.setnNf(coo);
		registro.setVenda(venda);
		registro.setVendaId(venda.getId());
		Dao.getDaoMov(VendaSATNFCeDao.class).insert(registro);
		venda.getSatNFCe().add(registro);

		// On success the record inserted above holds the SEFAZ authorisation.
		assertTrue(VendaService.getInstance().emitirNF(venda, null));
		return venda;
	}

	/** An authorised note's PDF shows its protocol and no contingency notice; a contingency note's shows the notice. */
	@Test
	public void pdfAutorizadaEContingencia() throws Exception {
		Venda venda = vendaEmitida();
		venda.setSituacao(VendaSituacao.FECHADA);
		DaldanorPDF.setDirLogs(AmbienteFiscalTeste.dir().getAbsolutePath());
		// After emitirNF the note's record is in FECHADA, so it is found by that state.
		VendaSATNFCe nfce = venda.getVendaSATNFCe(VendaSituacao.FECHADA);

		String autorizada = textoPdf(venda);
		assertTrue(autorizada, autorizada.contains("Protocolo de autorização") && autorizada.contains(nfce.getProtocoloRetornoSefaz()));
		assertFalse(autorizada, autorizada.contains("CONTINGÊNCIA"));

		// what VendaService keeps for a note the Integrador issued in contingency
		nfce.setSituacao(VendaSituacao.AGUARDANDO_ENVIO);
		assertTrue(textoPdf(venda).contains("EMITIDA EM CONTINGÊNCIA"));
	}

	private static String textoPdf(Venda venda) throws Exception {
		File pdf = PDF.getInstance().geraCupom(venda);
		PdfReader leitor = new PdfReader(pdf.getAbsolutePath());
		StringBuilder texto = new StringBuilder();
		// PdfReader numbers pages from 1.
		for (int i = 1; i <= leitor.getNumberOfPages(); i++)
			texto.append(PdfTextExtractor.getTextFromPage(leitor, i));
		leitor.close();
		// The generated PDF is removed once its text is read.
		pdf.delete();
		return texto.toString();
	}
}
