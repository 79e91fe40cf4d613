package daldanor.dispositivos.nf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import daldanor.framework.AmbienteFiscalTeste;
import daldanor.framework.DaldanorNFServer;
import daldanor.nfe.DaldanorCertificado;
import daldanor.nfe.DaldanorNFe;
import daldanor.pdv.nf.DaldanorNF;
import daldanor.pdv.nf.VendaFinalizadoraNF;
import daldanor.pdv.nf.VendaItemNF;
import daldanor.pdv.nf.VendaNF;
import daldanor.pdv.nf.VendaSatNfceNF;
import daldanor.pdv.nf.VendaSituacaoNF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The PDV's NF(C)-e client against the Integrador's NF server, java-nfe and the SEFAZ stand-in.
 */
public class NfRemotoTest {

	/**
	 * JUnit builds a new instance per test, so each test gets its own client to the fixture's NF
	 * port on loopback.
	 */
	private final NfRemoto nf = new NfRemoto("127.0.0.1", AmbienteFiscalTeste.PORTA_NF);

	@BeforeClass
	public static void iniciaIntegrador() throws Exception {
		// Every test below relies on these servers already listening, and they are started only
		// once for the whole class.
		AmbienteFiscalTeste.iniciaServidores();
	}

	@AfterClass
	public static void limpa() {
		// 901 and 2 are the store and PDV codes that venda puts on every sale, so this clears the
		// NF responses recorded for the sales these tests sent.
		AmbienteFiscalTeste.limpaRespostasNf(901, 2);
	}

	/** The sale as Venda.decodeToVendaNF hands it over: store, certificate, items, payment, record. */
	static DaldanorNF venda(int coo) throws Exception {
		return venda(coo, new Date());
	}

	/**
	 * Taking the date as a parameter lets two calls describe the same sale, which
	 * encontraNotaJaEmitidaAposReinicio needs; the COO also serves as the sale id, the cNF and the
	 * record's note number.
	 */
	static DaldanorNF venda(int coo, Date dataHora) throws Exception {
		VendaNF v = new VendaNF();
		v.setId((long) coo);
		v.setCnf((long) coo);
		v.setCnpjLoja(AmbienteFiscalTeste.CNPJ);
		v.setCodigoLoja(901);
		v.setCodigoPdv(2);
		v.setDataHora(dataHora);
		v.setCoo(coo);
		v.setCnpjSoftwareHouse("16716114000172");
		v.setSituacao(VendaSituacaoNF.ABERTA);
		// 29.00 is the sum of the two items' net values (24.00 + 5.00), and the change of 21.00 is
		// the 50.00 cash payment minus it.
		v.setValorLiquido(29.00);
		v.setVrTroco(21.00);
		v.setRazaoSocial("EMPRESA TESTE LTDA");
		v.setLogradouro("RUA DO TESTE");
		v.setNumero("100");
		v.setUf("SP");
		v.setBairro("CENTRO");
		v.setCodigoMunicipio(3550308);
		v.setMunicipio("SAO PAULO");
		v.setCep("01001000");
		v.setIe("111111111111");
		v.setRegimeTributario("3");
		v.setIdTokenCSC("000001");
		v.setCsc("CSC0TESTE0123456789");
		v.setArquivoCertifido(AmbienteFiscalTeste.certificadoBytes());
		v.setSenhaCertificado(AmbienteFiscalTeste.SENHA);
		v.getItens().add(item("7891000100103", 2, 12.50, 1.00, "00", 18.0));
		v.getItens().add(item("22", 1.25, 4.00, 0, "40", 0));
		VendaFinalizadoraNF dinheiro = new VendaFinalizadoraNF();
		dinheiro.setPagamento("01");
		dinheiro.setValorLiquido(50.00);
		v.getFinalizadoras().add(dinheiro);
		// The single fiscal record starts ABERTA with nNF equal to the COO; responses add or
		// change records, which registro then finds by situation.
		VendaSatNfceNF registro = new VendaSatNfceNF();
		registro.setId(coo);
		registro.setSituacao(VendaSituacaoNF.ABERTA);
		registro.setNnf(coo);
		v.getFiscais().add(registro);
		DaldanorNF daldanorNF = new DaldanorNF();
		daldanorNF.setVendaNF(v);
		return daldanorNF;
	}

	/**
	 * Each amount is rounded to cents with Math.round on hundredths. For the first item: total 2 ×
	 * 12.50 = 25.00, net 25.00 − 1.00 = 24.00, ICMS base 24.00, ICMS round(24.00 × 18) / 100 =
	 * 4.32. The second item has rate 0, so its base and ICMS are 0.
	 */
	private static VendaItemNF item(String codigo, double qtde, double unitario, double desconto, String cst, double aliquota) {
		VendaItemNF item = new VendaItemNF();
		item.setCodigoInformado(codigo);
		item.setEanGtin("SEM GTIN");
		item.setEanGtinTrib("SEM GTIN");
		item.setDescricaoMercadoria("MERCADORIA " + codigo);
		item.setSiglaUnidadeMedida("UN");
		item.setNcm("10063021");
		item.setCfop("5102");
		item.setCstIcms(cst);
		item.setCstPis("07");
		item.setCstCofins("07");
		item.setQtde(qtde);
		item.setValorUnitario(unitario);
		item.setDesconto(desconto);
		item.setValorTotal(Math.round(qtde * unitario * 100) / 100.0);
		item.setValorLiquido(Math.round((qtde * unitario - desconto) * 100) / 100.0);
		item.setBcIcms(aliquota > 0 ? item.getValorLiquido() : 0);
		item.setAliquotaIcms(aliquota);
		item.setVrIcms(Math.round(item.getBcIcms() * aliquota) / 100.0);
		return item;
	}

	/**
	 * Returns a random COO in 100000..899999, so repeated runs against the same servers are
	 * unlikely to reuse a number; the contingency test also uses coo + 1, which stays at most
	 * 900000.
	 */
	static int coo() {
		return 100000 + new Random().nextInt(800000);
	}

	/**
	 * Compares situations by identity and returns the first matching record in list order, or null
	 * when none matches; if two records share a situation, only the first is seen.
	 */
	static VendaSatNfceNF registro(DaldanorNF daldanorNF, VendaSituacaoNF situacao) {
		for (VendaSatNfceNF item : daldanorNF.getVendaNF().getFiscais())
			if (item.getSituacao() == situacao)
				return item;
		return null;
	}

	@Test
	public void emiteECancelaNfce() throws Exception {
		DaldanorNF emitida = nf.enviaNfce(venda(coo()));

		// The server's message is passed as the assertion message, so a failure shows why the note
		// was refused.
		assertEquals(emitida.getMensagem(), DaldanorNF.TipoErro.SEM_ERRO, emitida.getErro());
		VendaSatNfceNF nota = registro(emitida, VendaSituacaoNF.FECHADA);
		assertNotNull(nota);
		assertEquals(100, nota.getStatusSefaz());
		// The access key is "NFe" followed by 44 digits; substring(3) drops that prefix before the
		// key is looked for in the QR code below.
		assertTrue(nota.getChaveAcesso().matches("NFe35\\d{42}"));
		assertNotNull(nota.getProtocoloSefaz());
		assertTrue(new String(nota.getQrCode()).startsWith("http://127.0.0.1:17960/qrcode?p=" + nota.getChaveAcesso().substring(3) + "|2|2|1|"));

		// The sale itself is marked CANCELADA before sending, and the response must carry a
		// separate record in that situation with status 135.
		emitida.getVendaNF().setSituacao(VendaSituacaoNF.CANCELADA);
		DaldanorNF cancelada = nf.enviaCancelamento(emitida);

		assertEquals(cancelada.getMensagem(), DaldanorNF.TipoErro.SEM_ERRO, cancelada.getErro());
		VendaSatNfceNF cancelamento = registro(cancelada, VendaSituacaoNF.CANCELADA);
		assertNotNull(cancelamento);
		assertEquals(135, cancelamento.getStatusSefaz());
	}

	/**
	 * SEFAZ unreachable: the number sent goes to voiding and the next one is issued offline (tpEmis
	 * 9) with the contingency QR code. With SEFAZ back, the Integrador's queue (processaVendaPendente)
	 * first voids the number, then transmits the contingency note.
	 */
	@Test
	public void semSefazEmiteEmContingenciaETransmiteDepois() throws Exception {
		int coo = coo();
		// SEFAZ is restarted in finally, so a failure while it is down does not leave it stopped
		// for the other tests.
		AmbienteFiscalTeste.paraSefaz();
		DaldanorNF emitida;
		try {
			emitida = nf.enviaNfce(venda(coo));
		} finally {
			AmbienteFiscalTeste.iniciaSefaz();
		}
		assertEquals(DaldanorNF.TipoErro.SEM_ERRO, emitida.getErro());
		VendaSatNfceNF aInutilizar = registro(emitida, VendaSituacaoNF.AGUARDANDO_CANC_INUT);
		VendaSatNfceNF contingencia = registro(emitida, VendaSituacaoNF.AGUARDANDO_ENVIO);
		assertEquals(coo, aInutilizar.getNnf());
		assertEquals(coo + 1, contingencia.getNnf());
		// Skipping the three-character prefix, index 34 of the 44-digit key is the emission-type
		// digit, which must be 9 for a contingency note.
		assertEquals('9', contingencia.getChaveAcesso().charAt(3 + 34));
		// The contingency QR code must include today's day of month and the sale's total of 29.00.
		assertTrue(new String(contingencia.getQrCode()).contains("|2|2|" + new SimpleDateFormat("dd").format(new Date()) + "|29.00|"));

		assertEquals("Sefaz Online", AmbienteFiscalTeste.consultaStatusSefaz().getMensagem());
		// Drives the Integrador's side directly, with the same certificate, to void the number
		// SEFAZ never received. The record objects are updated in place, so aInutilizar shows the
		// new situation and status afterwards.
		DaldanorNFe integrador = new DaldanorNFe(new DaldanorCertificado(AmbienteFiscalTeste.certificadoBytes(), AmbienteFiscalTeste.SENHA, "SP", 0),
				new DaldanorNFServer.StatusSefaz());
		integrador.enviaInutilizacao(emitida);
		assertEquals(VendaSituacaoNF.INUTILIZADA_CONTIGENCIA, aInutilizar.getSituacao());
		assertEquals(102, aInutilizar.getStatusSefaz());

		// Marking the sale FECHADA and sending it again transmits the pending contingency note,
		// which comes back ENVIADA_CONTINGENCIA with the same number, coo + 1.
		emitida.getVendaNF().setSituacao(VendaSituacaoNF.FECHADA);
		DaldanorNF transmitida = nf.enviaNfce(emitida);
		VendaSatNfceNF enviada = registro(transmitida, VendaSituacaoNF.ENVIADA_CONTINGENCIA);
		assertEquals(coo + 1, enviada.getNnf());
		assertEquals(100, enviada.getStatusSefaz());
	}

	/** After a restart the till asks for the sale's last document and gets the note already issued. */
	@Test
	public void encontraNotaJaEmitidaAposReinicio() throws Exception {
		int coo = coo();
		Date dataHora = new Date();
		// The same COO and date are reused below, so the query built from a new sale object
		// matches the note issued here.
		VendaSatNfceNF emitida = registro(nf.enviaNfce(venda(coo, dataHora)), VendaSituacaoNF.FECHADA);

		// The freshly built sale has only its open record, as after a restart; the answer must
		// still be FECHADA and carry the key issued above.
		DaldanorNF consulta = nf.consultarUltimoFiscal(venda(coo, dataHora));

		assertEquals(DaldanorNF.TipoErro.SEM_ERRO, consulta.getErro());
		assertEquals(VendaSituacaoNF.FECHADA, consulta.getVendaNF().getSituacao());
		assertEquals(emitida.getChaveAcesso(), registro(consulta, VendaSituacaoNF.FECHADA).getChaveAcesso());
	}

	@Test
	public void consultaDoStatusDaSefaz() {
		DaldanorNF daldanorNF = new DaldanorNF();
		VendaNF vendaNF = new VendaNF();
		// The store CNPJ is the only field set before the status query.
		vendaNF.setCnpjLoja(AmbienteFiscalTeste.CNPJ);
		daldanorNF.setVendaNF(vendaNF);

		DaldanorNF retorno = nf.consultaStatusServico(daldanorNF);

		assertEquals(DaldanorNF.TipoErro.SEM_ERRO, retorno.getErro());
		assertEquals("Sefaz Online", retorno.getMensagem());
		// The day count returned with the status must exceed 300 for the fixture's certificate.
		assertTrue(retorno.getDiasVencimento() > 300);
	}

	/** Terminals that are slow to send do not hold up another one: its status query is answered meanwhile. */
	@Test
	public void terminaisLentosNaoRetemAConsulta() throws Exception {
		List<Socket> lentos = new ArrayList<>();
		try {
			// These three connections are opened and never written to, so they occupy the server
			// while the query below runs.
			for (int i = 0; i < 3; i++)
				lentos.add(new Socket("127.0.0.1", AmbienteFiscalTeste.PORTA_NF));
			DaldanorNF daldanorNF = new DaldanorNF();
			VendaNF vendaNF = new VendaNF();
			vendaNF.setCnpjLoja(AmbienteFiscalTeste.CNPJ);
			daldanorNF.setVendaNF(vendaNF);
			long inicio = System.currentTimeMillis();

			DaldanorNF retorno = nf.consultaStatusServico(daldanorNF);

			assertEquals(DaldanorNF.TipoErro.SEM_ERRO, retorno.getErro());
			// The query must complete in under four seconds despite the idle connections.
			assertTrue(System.currentTimeMillis() - inicio < 4000);
		} finally {
			// Closing the sockets in finally releases the server's connections even when an
			// assertion fails.
			for (Socket lento : lentos)
				lento.close();
		}
	}

	/**
	 * The sale as the till sends it, its date read from the database as a Timestamp, is answered; a
	 * message that also carries another platform class is refused unanswered.
	 */
	@Test
	public void aceitaSoAsClassesDaMensagemDoPdv() throws Exception {
		// java.sql.Timestamp is a Date subclass, so the sale's date has the runtime type it would
		// have after being read from the database.
		DaldanorNF venda = venda(coo(), new Timestamp(System.currentTimeMillis()));
		assertEquals(DaldanorNF.TipoErro.SEM_ERRO, nf.consultaStatusServico(venda).getErro());

		// the connection is closed unanswered: the read ends, or the write is cut off first
		try (Socket socket = new Socket("127.0.0.1", AmbienteFiscalTeste.PORTA_NF)) {
			assertThrows(IOException.class, () -> {
				ObjectOutputStream saida = new ObjectOutputStream(socket.getOutputStream());
				// The array mixes a HashMap with an otherwise valid sale, so the server must
				// refuse the whole message.
				saida.writeObject(new Object[] { new HashMap<String, String>(), venda });
				saida.flush();
				new ObjectInputStream(socket.getInputStream()).readObject();
			});
		}
	}

	@Test
	public void integradorForaDoArPedeContingencia() throws Exception {
		// Nothing in the fixture listens on port 1 on loopback, so the connection fails.
		NfRemoto foraDoAr = new NfRemoto("127.0.0.1", 1);
		DaldanorNF retorno = foraDoAr.enviaNfce(venda(coo()));
		// The network failure is returned as TENTAR_NOVAMENTE with the client's network-error flag
		// set, instead of being thrown.
		assertEquals(DaldanorNF.TipoErro.TENTAR_NOVAMENTE, retorno.getErro());
		assertTrue(foraDoAr.isErroRede());
	}
}
