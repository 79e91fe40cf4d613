/*
 * Sends CF-e sales through SATDaldanorGenerico, whose folders point at the test fiscal directory.
 * xml() builds a minimal AC XML whose infCpl carries the COO. arquivo() builds the file name sent
 * ahead of the XML, and sessao() draws a session number. Each test draws its own COO so the
 * device's earlier sessions do not match it. The tests check three cases: a repeated sale is
 * answered first from the saved reply and then from the SAT's last session, a new COO gets a new
 * access key, and a wrong activation code gets 6001.
 */
package daldanor.sat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import daldanor.framework.AmbienteFiscalTeste;
import daldanor.pdv.sat.DaldanorSat.RetornoSAT;
import daldanor.pdv.sat.PastasSatTeste;
import daldanor.pdv.sat.SATDaldanor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Integrador's SAT driver never sends the same sale twice: a saved reply, or the SAT's last
 * session with the same till and COO, answers instead of the device.
 */
public class SATDaldanorGenericoTest {

	private static SATDaldanorGenerico sat;

	@BeforeClass
	public static void carrega() throws Exception {
		File dir = AmbienteFiscalTeste.dir();
		sat = SATDaldanorGenerico.get();
		// Points the driver's folders at the test directory before any send, so saved replies such
		// as the .sat file land there.
		PastasSatTeste.redireciona(sat, dir.getAbsolutePath());
	}

	private static String xml(int coo) {
		return "<CFe><infCFe versaoDadosEnt=\"0.08\"><ide><CNPJ>16716114000172</CNPJ><signAC>ASSINATURA-AC</signAC><numeroCaixa>003</numeroCaixa></ide>"
				+ "<emit><CNPJ>" + AmbienteFiscalTeste.CNPJ + "</CNPJ><IE>111111111111</IE><indRatISSQN>N</indRatISSQN></emit><dest></dest>"
				+ "<det nItem=\"001\"><prod><cProd>1</cProd><xProd>ITEM</xProd><NCM>10063021</NCM><CFOP>5102</CFOP><uCom>UN</uCom><qCom>1.0000</qCom>"
				+ "<vUnCom>10.00</vUnCom><indRegra>A</indRegra></prod><imposto><ICMS><ICMS40><Orig>0</Orig><CST>40</CST></ICMS40></ICMS></imposto></det>"
				+ "<total></total><pgto><MP><cMP>01</cMP><vMP>10.00</vMP></MP></pgto><infAdic><infCpl>COO:" + coo + "</infCpl></infAdic></infCFe></CFe>";
	}

	private static String arquivo(int coo) {
		// The name is three fixed-width numbers followed by the current time and "E". For coo 4567
		// it starts "901003004567" and then the ddMMyyyyHHmmss stamp.
		return String.format("%03d%03d%06d", 901, 3, coo) + new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date()) + "E";
	}

	private static int sessao() {
		// Draws a session number from 1 to 999998.
		return 1 + new Random().nextInt(999998);
	}

	@Test
	public void respostaPerdidaVemDaUltimaSessaoDoSat() {
		// Draws a COO from 100 to 800099.
		int coo = 100 + new Random().nextInt(800000);
		String nome = arquivo(coo);
		// The payload is the file name, the separator "|\n\r" and then the XML. 6000 is the code
		// the test expects for an accepted sale.
		RetornoSAT primeira = sat.EnviarDadosVenda(sessao(), "12345678", nome + "|\n\r" + xml(coo));
		assertEquals(6000, primeira.getEEEEE());

		// saved reply: answered from the file
		RetornoSAT doArquivo = sat.EnviarDadosVenda(sessao(), "12345678", nome + "|\n\r" + xml(coo));
		assertEquals(primeira.getChageAcesso(), doArquivo.getChageAcesso());

		// reply lost (no file): the SAT's last session has the same till and COO, so it is reused
		assertTrue(new File(SATDaldanor.getFolderResponse(), nome + ".sat").delete());
		RetornoSAT daSessao = sat.EnviarDadosVenda(sessao(), "12345678", nome + "|\n\r" + xml(coo));
		assertEquals(primeira.getChageAcesso(), daSessao.getChageAcesso());
		// The same session number shows the earlier emission was reused rather than a new CF-e
		// issued.
		assertEquals(primeira.getNumeroSessao(), daSessao.getNumeroSessao());
	}

	@Test
	public void outroCooEmiteNovoCFe() {
		int coo = 100 + new Random().nextInt(800000);
		RetornoSAT primeira = sat.EnviarDadosVenda(sessao(), "12345678", arquivo(coo) + "|\n\r" + xml(coo));
		// Both the file name and the infCpl carry coo + 1, so neither matches the first sale.
		RetornoSAT segunda = sat.EnviarDadosVenda(sessao(), "12345678", arquivo(coo + 1) + "|\n\r" + xml(coo + 1));

		assertEquals(6000, segunda.getEEEEE());
		assertNotEquals(primeira.getChageAcesso(), segunda.getChageAcesso());
	}

	@Test
	public void codigoDeAtivacaoErradoRejeitaSemRepetir() {
		int coo = 100 + new Random().nextInt(800000);
		// "00000000" differs from the code "12345678" that the other sends use.
		RetornoSAT retorno = sat.EnviarDadosVenda(sessao(), "00000000", arquivo(coo) + "|\n\r" + xml(coo));
		assertEquals(6001, retorno.getEEEEE());
		assertEquals("Codigo de ativacao invalido", retorno.getMensagem());
	}
}
