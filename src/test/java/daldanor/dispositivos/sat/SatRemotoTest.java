/*
 * Calls the PDV's remote SAT client against the Integrador servers that AmbienteFiscalTeste starts
 * for the JVM. The tests cover a sale, its cancellation and a repeated cancellation, recovery of
 * the last fiscal session, the admin calls, and a server that is down. Each sale uses a random COO
 * and each call a random session number. Requests are built by xmlVenda and codigoUnico, and
 * replies are judged by RetornoSAT's numeric codes.
 */
package daldanor.dispositivos.sat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import daldanor.common.utils.UtilEnv;
import daldanor.framework.AmbienteFiscalTeste;
import daldanor.pdv.sat.DaldanorSat.RetornoSAT;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The PDV's SAT client against the Integrador's SAT server and the SAT stand-in (libsat.so).
 */
public class SatRemotoTest {

	/**
	 * Same activation code as codigoAtivacao in the pdv.cfg that AmbienteFiscalTeste writes.
	 */
	private static final String CODIGO_ATIVACAO = "12345678";
	/**
	 * The 0.08 layout version matches versaoDadosEnt in xmlVenda.
	 */
	private final SatRemoto sat = new SatRemoto("127.0.0.1", AmbienteFiscalTeste.PORTA_SAT, CODIGO_ATIVACAO, 0.08);

	@BeforeClass
	public static void iniciaIntegrador() throws Exception {
		AmbienteFiscalTeste.iniciaServidores();
	}

	/** AC XML as CFeUtil writes it: two items, a payment and the COO in infCpl. */
	static String xmlVenda(int coo) {
		return "<CFe><infCFe versaoDadosEnt=\"0.08\"><ide><CNPJ>16716114000172</CNPJ><signAC>ASSINATURA-AC</signAC><numeroCaixa>002</numeroCaixa></ide>"
				+ "<emit><CNPJ>" + AmbienteFiscalTeste.CNPJ + "</CNPJ><IE>111111111111</IE><indRatISSQN>N</indRatISSQN></emit><dest><CPF>12345678909</CPF></dest>"
				+ "<det nItem=\"001\"><prod><cProd>7891000100103</cProd><xProd>ARROZ 5KG</xProd><NCM>10063021</NCM><CFOP>5102</CFOP><uCom>UN</uCom>"
				+ "<qCom>2.0000</qCom><vUnCom>12.50</vUnCom><indRegra>A</indRegra><vDesc>1.00</vDesc></prod><imposto><ICMS><ICMS00><Orig>0</Orig><CST>00</CST>"
				+ "<pICMS>18.00</pICMS></ICMS00></ICMS><PIS><PISNT><CST>04</CST></PISNT></PIS><COFINS><COFINSNT><CST>04</CST></COFINSNT></COFINS></imposto></det>"
				+ "<det nItem=\"002\"><prod><cProd>22</cProd><xProd>BANANA KG</xProd><NCM>08039000</NCM><CFOP>5102</CFOP><uCom>KG</uCom>"
				+ "<qCom>1.2500</qCom><vUnCom>4.00</vUnCom><indRegra>A</indRegra></prod><imposto><ICMS><ICMS40><Orig>0</Orig><CST>40</CST></ICMS40></ICMS>"
				+ "<PIS><PISNT><CST>04</CST></PISNT></PIS><COFINS><COFINSNT><CST>04</CST></COFINSNT></COFINS></imposto></det>"
				+ "<total><vCFeLei12741>3.10</vCFeLei12741></total><pgto><MP><cMP>01</cMP><vMP>50.00</vMP></MP></pgto>"
				+ "<infAdic><infCpl>COO:" + coo + "</infCpl></infAdic></infCFe></CFe>";
	}

	/** Loja(3) + PDV(3) + COO(6) + date-time + E/C, as sat.Sat prefixes the XML. */
	static String codigoUnico(int coo, String tipo) {
		// For coo 1234 and "E": "901002001234" plus a 14-digit timestamp plus "E|\n\r"; the COOs
		// used here stay within six digits.
		return String.format("%03d%03d%06d", 901, 2, coo) + new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date()) + tipo + "|\n\r";
	}

	static int sessao() {
		// Session numbers fall in 1 to 999998.
		return 1 + new Random().nextInt(999998);
	}

	@Test
	public void cancelaUltimoCFe() {
		// COO in 1000 to 8999, so coo + 1 below still fits six digits.
		int coo = 1000 + new Random().nextInt(8000);
		RetornoSAT venda = sat.EnviarDadosVenda(sessao(), CODIGO_ATIVACAO, codigoUnico(coo, "E") + xmlVenda(coo));
		// The SAT message is passed as the assertion text, so a failure shows why the sale was
		// refused.
		assertEquals(venda.getMensagem(), 6000, venda.getEEEEE());
		String cancelamento = "<CFeCanc><infCFe chCanc=\"" + venda.getChageAcesso() + "\"><ide><CNPJ>16716114000172</CNPJ><signAC>ASSINATURA-AC</signAC>"
				+ "<numeroCaixa>002</numeroCaixa></ide><emit></emit><dest></dest><total></total></infCFe></CFeCanc>";

		RetornoSAT retorno = sat.CancelarUltimaVenda(sessao(), CODIGO_ATIVACAO, venda.getChageAcesso(), codigoUnico(coo, "C") + cancelamento);

		assertEquals(retorno.getMensagem(), 7000, retorno.getEEEEE());
		// 29.00 is 2 × 12.50 − 1.00 = 24.00 plus 1.25 × 4.00 = 5.00 from the sale's two items.
		assertEquals(29.00, retorno.getValorTotalCFe(), 0.001);
		// The base64 file of the cancellation must reference the sold CF-e's access key.
		assertTrue(UtilEnv.base64Decode(retorno.getArqbase64()).contains("chCanc=\"" + venda.getChageAcesso() + "\""));
		// asked again, the Integrador finds the same cancellation as the SAT's last session and
		// answers with it instead of cancelling twice
		RetornoSAT repetido = sat.CancelarUltimaVenda(sessao(), CODIGO_ATIVACAO, venda.getChageAcesso(), codigoUnico(coo + 1, "C") + cancelamento);
		assertEquals(7000, repetido.getEEEEE());
		// Same key as the first cancellation, even though the code prefix used coo + 1.
		assertEquals(retorno.getChageAcesso(), repetido.getChageAcesso());
	}

	/** After a restart the till asks for the SAT's last fiscal session and gets the CF-e issued. */
	@Test
	public void encontraCFeJaEmitidoAposReinicio() {
		int coo = 1000 + new Random().nextInt(8000);
		String codigo = codigoUnico(coo, "E");
		RetornoSAT venda = sat.EnviarDadosVenda(sessao(), CODIGO_ATIVACAO, codigo + xmlVenda(coo));

		// Sends the same code and XML as the sale, so the reply can be matched to the CF-e already
		// issued.
		RetornoSAT ultima = sat.ConsultarUltimaSessaoFiscal(sessao(), CODIGO_ATIVACAO, codigo + xmlVenda(coo));

		assertEquals(6000, ultima.getEEEEE());
		assertEquals(venda.getChageAcesso(), ultima.getChageAcesso());
		assertEquals(venda.getNumeroSessao(), ultima.getNumeroSessao());
	}

	@Test
	public void menuAdministrativoDoSat() {
		assertEquals(8000, sat.ConsultarSAT(sessao()).getEEEEE());

		RetornoSAT status = sat.ConsultarStatusOperacional(sessao(), CODIGO_ATIVACAO);
		assertEquals(10000, status.getEEEEE());
		assertTrue(status.isConectado());

		RetornoSAT logs = sat.ExtrairLogs(sessao(), CODIGO_ATIVACAO);
		assertEquals(15000, logs.getEEEEE());
		// The reply is split on '|', and field 5, base64-decoded, is the log; it must record the
		// ConsultarStatusOperacional call made earlier in this test.
		assertTrue(UtilEnv.base64Decode(logs.getTextoRetorno().split("\\|")[5]).contains("ConsultarStatusOperacional"));

		// The signature links the two CNPJs written back to back: the one in the XML's ide, then
		// the issuer's.
		RetornoSAT assinatura = sat.AssociarAssinatura(sessao(), CODIGO_ATIVACAO, "16716114000172" + AmbienteFiscalTeste.CNPJ, "ASSINATURA-AC");
		assertEquals(13000, assinatura.getEEEEE());
	}

	@Test
	public void servidorForaDoArRespondeSemCodigo() {
		// Nothing listens on port 1, so the client answers with code 0 and a no-communication
		// message instead of throwing.
		RetornoSAT retorno = new SatRemoto("127.0.0.1", 1, CODIGO_ATIVACAO, 0.08).ConsultarSAT(sessao());
		assertEquals(0, retorno.getEEEEE());
		assertTrue(retorno.getMensagem().startsWith("Sem comunicação com o S@T"));
	}
}
