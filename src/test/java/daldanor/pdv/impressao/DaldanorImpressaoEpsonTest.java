package daldanor.pdv.impressao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import daldanor.entidades.PdvDispositivoImpressao;
import daldanor.entidades.PdvDispositivoTipoComunicacao;
import daldanor.pdv.impressao.DaldanorImpressao.Alinhamento;
import daldanor.pdv.impressao.DaldanorImpressao.BarcodeImprimirTexto;
import daldanor.pdv.impressao.DaldanorImpressao.BarcodeTipo;
import daldanor.pdv.impressao.DaldanorImpressao.TamanhoQRCode;
import daldanor.pdv.impressao.dispositivo.DispositivoImpressao;
import daldanor.portas.DaldanorPortTCPImpl;

import java.util.List;

import org.junit.Test;

import stubs.dispositivos.ImpressoraEscPos;

/**
 * Job 3: a slip built by the ESC/POS driver of the printer model goes over TCP to the printer
 * stand-in, which keeps its text; the status queries and the drawer pulse work on the same port.
 */
public class DaldanorImpressaoEpsonTest {

	private static DispositivoImpressao impressora(int porta) {
		DispositivoImpressao d = new DispositivoImpressao(PdvDispositivoImpressao.EPSONTMT20);
		d.setPorta(new DaldanorPortTCPImpl("127.0.0.1", porta));
		d.setTipoComunicacao(PdvDispositivoTipoComunicacao.REDE);
		return d;
	}

	@Test
	public void cupomImpressoStatusEGaveta() throws Exception {
		try (ImpressoraEscPos stand = new ImpressoraEscPos(0, null, 0)) {
			DispositivoImpressao disp = impressora(stand.getPorta());
			// The device picks the driver for its model, and the cast expects that driver to be
			// the ESC/POS one.
			DaldanorImpressaoESCPOS imp = (DaldanorImpressaoESCPOS) disp.getDaldanorImpressao();
			assertEquals(DaldanorStatusImpressora.OK, imp.validaStatusImpressora(DaldanorStatusImpressora.getImpressora()));

			imp.iniciaImpressora();
			imp.imprimeTexto("SANGRIA DE CAIXA", ConfigFonte.fonte1NormalCentro());
			imp.imprimeTexto("Açúcar cristal   R$ 4,99", ConfigFonte.fonte2NormalEsquerda());
			imp.imprimeSeparadorFonte2();
			imp.imprimeQRCode("https://www.sefaz.sp.gov.br/nfce?p=123", Alinhamento.CENTRO, TamanhoQRCode.TAMANHO3);
			imp.imprimeCodigoBarra("123456", Alinhamento.CENTRO, BarcodeImprimirTexto.SEMTEXTO, BarcodeTipo.TIPOC);
			imp.ativaCorte();
			// The buffered commands reach the printer in a single write of dadosImprimir.
			disp.getPorta().writeBytes(imp.dadosImprimir.toByteArray());

			assertTrue(waitCupom(stand, 1));
			String cupom = stand.getCupons().get(0);
			assertTrue(cupom, cupom.contains("SANGRIA DE CAIXA\nAçúcar cristal   R$ 4,99\n"));
			// The separator is a run of dashes exactly as long as the font-2 line width.
			assertTrue(cupom, cupom.contains("-".repeat(imp.getCaracterFonte2())));
			assertTrue(cupom, cupom.contains("[QRCODE https://www.sefaz.sp.gov.br/nfce?p=123]"));
			assertTrue(cupom, cupom.contains("[CODIGO BARRAS 123456]"));

			imp.iniciaImpressora();
			imp.abreGaverta();
			assertTrue(waitGaveta(stand));

			stand.setGavetaAberta(false);
			stand.setPoucoPapel(true);
			assertEquals(DaldanorStatusImpressora.POUCOPAPEL, imp.validaStatusImpressora(DaldanorStatusImpressora.getImpressora()));
			stand.setPoucoPapel(false);
			stand.setTampaAberta(true);
			assertEquals(DaldanorStatusImpressora.TAMPAABERTA, imp.validaStatusImpressora(DaldanorStatusImpressora.getImpressora()));
			disp.close();
		}
	}

	private static boolean waitCupom(ImpressoraEscPos stand, int n) throws InterruptedException {
		// Returns true as soon as at least n slips have arrived, or false after the last of the 60
		// checks.
		for (int i = 0; i < 60 && stand.getCupons().size() < n; i++) {
			Thread.sleep(50);
		}
		List<String> c = stand.getCupons();
		return c.size() >= n;
	}

	private static boolean waitGaveta(ImpressoraEscPos stand) throws InterruptedException {
		for (int i = 0; i < 60 && !stand.isGavetaAberta(); i++) {
			Thread.sleep(50);
		}
		return stand.isGavetaAberta();
	}
}
