/*
 * Checks the digital coupon e-mail end to end. A till with SAT and NFC-e is set up once, GreenMail
 * on a free port stands in for the store SMTP, and the e-mail configs point at it. Each test
 * starts with empty mailboxes and the send-error flag cleared. enviaAoCliente sends a closed
 * sale's coupon and checks the subject, the To and Cc addresses, and that the attachment files are
 * removed after sending. The tests then look at the body and attachments, a test e-mail after a
 * coupon, and the failure path with the server stopped.
 */
package daldanor.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import daldanor.cfe.CFeUtil;
import daldanor.entidades.Configs;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaSituacao;
import daldanor.framework.AmbienteFiscalTeste;
import daldanor.nf.NfTest;
import daldanor.pdf.DaldanorPDF;
import daldanor.sat.SatTest;
import daldanor.service.CaixaTeste;
import daldanor.service.EmailService;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * "Cupom digital": the till's e-mail option (EmailService.geraCupom, as CarrinhoController.enviaEmail
 * calls it with the customer's address) mails the coupon PDF and its XML through the store's SMTP
 * settings, here GreenMail on 127.0.0.1.
 */
public class EmailCupomTest {

	private static GreenMail smtp;
	private static ServerSetup setup;

	@BeforeClass
	public static void caixaESmtp() throws Exception {
		// Sets up the SAT and NFC-e tills and the cart before any e-mail config is written.
		SatTest.caixaComSat();
		NfTest.caixaComNfce();
		CaixaTeste.carrinho();
		int porta;
		try (ServerSocket s = new ServerSocket(0)) {
			porta = s.getLocalPort();
		}
		setup = new ServerSetup(porta, "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
		iniciaSmtp();
		// Clears configs left by the setup above before the e-mail ones are written.
		CaixaTeste.limpaConfigs();
		CaixaTeste.config(Configs.EMAIL_ENDERECOSMTP, "127.0.0.1");
		CaixaTeste.config(Configs.EMAIL_PORTASSH, String.valueOf(porta));
		CaixaTeste.config(Configs.EMAIL_USUARIOSMTP, "pdv@loja.local");
		CaixaTeste.config(Configs.EMAIL_SENHASMTP, "senha");
		CaixaTeste.config(Configs.EMAIL_MODO_SEGURANCA, "0");
		CaixaTeste.config(Configs.EMAIL_DESTINATARIOS, "gerente@loja.local");
		// With EMAIL_DESTINATARIOS set, the manager gets a Cc copy, which enviaAoCliente asserts.
		CaixaTeste.config(Configs.EMAIL_ENVIO_DESTINATARIO, "true");
		// as PdvFabricaImpl does with the app_context_path
		CFeUtil.setDirLogs(AmbienteFiscalTeste.dir().getAbsolutePath());
		DaldanorPDF.setDirLogs(AmbienteFiscalTeste.dir().getAbsolutePath());
	}

	/**
	 * setup stays in a static field, so a restart after stop reuses the same port and account.
	 */
	private static void iniciaSmtp() {
		smtp = new GreenMail(setup);
		smtp.setUser("pdv@loja.local", "pdv@loja.local", "senha");
		smtp.start();
	}

	@AfterClass
	public static void para() {
		// Null when class setup failed before the server was created.
		if (smtp != null)
			smtp.stop();
		CaixaTeste.limpaConfigs();
		NfTest.limpa();
	}

	@Before
	public void limpaCaixaPostal() throws Exception {
		smtp.purgeEmailFromAllMailboxes();
		// EmailService is a shared instance whose error flag would otherwise carry over from an
		// earlier test.
		EmailService.getInstance().setErroEnvio(false);
	}

	/** Sends the sale's coupon and returns the message the customer got. */
	private static MimeMessage enviaAoCliente(Venda venda) throws Exception {
		// The sale is set to FECHADA before geraCupom is called.
		venda.setSituacao(VendaSituacao.FECHADA);
		EmailService.getInstance().geraCupom("cliente@exemplo.local", venda);

		assertFalse(EmailService.getInstance().isErroEnvio());
		// Two deliveries are awaited: the customer's and the manager's Cc copy.
		assertTrue(smtp.waitForIncomingEmail(5000, 2));
		MimeMessage cliente = null;
		// Keeps the last message delivered to the exemplo.local domain.
		for (MimeMessage msg : smtp.getReceivedMessagesForDomain("exemplo.local"))
			cliente = msg;
		// The subject is the sale's access key.
		assertEquals(venda.getChaveCFe(), cliente.getSubject());
		assertEquals("cliente@exemplo.local", cliente.getRecipients(MimeMessage.RecipientType.TO)[0].toString());
		assertEquals("gerente@loja.local", cliente.getRecipients(MimeMessage.RecipientType.CC)[0].toString());
		// sent: the PDF and XML written for it are removed
		for (File anexo : DaldanorEmail.getInstance().getAttachments())
			assertFalse(anexo.exists());
		return cliente;
	}

	private static BodyPart anexo(MimeMessage msg, String extensao) throws Exception {
		Multipart mp = (Multipart) msg.getContent();
		// Starts at part 1, skipping part 0, which holds the body.
		for (int i = 1; i < mp.getCount(); i++)
			if (mp.getBodyPart(i).getFileName().endsWith(extensao))
				return mp.getBodyPart(i);
		throw new AssertionError("sem anexo " + extensao);
	}

	private static String conteudo(BodyPart parte) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		parte.getDataHandler().writeTo(out);
		// ISO-8859-1 maps each byte to one char, so binary PDF bytes survive for the "%PDF" check.
		return out.toString("ISO-8859-1");
	}

	@Test
	public void cupomSatComPdfEXml() throws Exception {
		Venda venda = SatTest.vendaEmitida();

		MimeMessage msg = enviaAoCliente(venda);

		assertTrue(GreenMailUtil.getBody(msg).contains("CF-e S@T"));
		assertTrue(conteudo(anexo(msg, ".pdf")).startsWith("%PDF"));
		assertTrue(conteudo(anexo(msg, ".xml")).contains("Id=\"" + venda.getChaveCFe() + "\""));
	}

	@Test
	public void cupomNfceComPdfEXml() throws Exception {
		Venda venda = NfTest.vendaEmitida();

		MimeMessage msg = enviaAoCliente(venda);

		assertTrue(GreenMailUtil.getBody(msg).contains("Nfce"));
		assertTrue(conteudo(anexo(msg, ".pdf")).startsWith("%PDF"));
		// The NFC-e XML is searched for the key without its first three characters.
		assertTrue(conteudo(anexo(msg, ".xml")).contains(venda.getChaveCFe().substring(3)));
	}

	/** The test e-mail (Funções 103) after a coupon e-mail goes out, without the coupon's deleted files. */
	@Test
	public void emailDeTesteDepoisDoCupom() throws Exception {
		enviaAoCliente(SatTest.vendaEmitida());
		// Purged so that only the test e-mail is counted next.
		smtp.purgeEmailFromAllMailboxes();

		EmailService.getInstance().envioEmailTeste();

		assertFalse(EmailService.getInstance().isErroEnvio());
		assertTrue(smtp.waitForIncomingEmail(5000, 1));
		assertEquals("EMAIL DE TESTE", smtp.getReceivedMessages()[0].getSubject());
	}

	/** SMTP unreachable: the till is told (isErroEnvio, it offers "Repetir") and the files stay. */
	@Test
	public void semSmtpMarcaErroEMantemOsArquivos() throws Exception {
		Venda venda = SatTest.vendaEmitida();
		venda.setSituacao(VendaSituacao.FECHADA);
		// With SMTP stopped, sending fails; finally restarts the server so later tests and the
		// @Before purge still work.
		smtp.stop();
		try {
			EmailService.getInstance().geraCupom("cliente@exemplo.local", venda);
		} finally {
			iniciaSmtp();
		}

		assertTrue(EmailService.getInstance().isErroEnvio());
		// Both files, PDF and XML, stay on disk, so a later retry can send them.
		assertEquals(2, DaldanorEmail.getInstance().getAttachments().size());
		for (File anexo : DaldanorEmail.getInstance().getAttachments())
			assertTrue(anexo.exists());
	}
}
