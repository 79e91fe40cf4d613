package daldanor.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import daldanor.common.exceptions.UserException;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.ServerSocket;

import javax.mail.internet.MimeMessage;

/**
 * The test e-mail of the configuration form goes through DaldanorEmail/EmailCore to an SMTP
 * server on 127.0.0.1 (GreenMail).
 */
public class EmailCoreTest {

	private GreenMail smtp;
	private int porta;

	@Before
	public void iniciaSmtp() throws Exception {
		porta = portaLivre();
		smtp = new GreenMail(new ServerSetup(porta, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		// The only account GreenMail accepts; config pairs it with the password under test.
		smtp.setUser("pdv@loja.local", "pdv@loja.local", "senha");
		smtp.start();
	}

	@After
	public void paraSmtp() {
		smtp.stop();
	}

	private static int portaLivre() throws Exception {
		// Binding port 0 gets a free port from the OS, which is released when the socket closes.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private EmailConfiguration config(int porta, String senha) {
		EmailConfiguration cfg = new EmailConfiguration();
		cfg.setServer("127.0.0.1");
		cfg.setPort(String.valueOf(porta));
		cfg.setUser("pdv@loja.local");
		cfg.setPass(senha);
		cfg.setSsl(false);
		return cfg;
	}

	private DaldanorEmail emailTeste() {
		// Works on the shared instance returned by getInstance.
		DaldanorEmail email = DaldanorEmail.getInstance();
		email.setFrom("pdv@loja.local");
		email.addTo("gerente@loja.local");
		email.setSubject("EMAIL DE TESTE");
		email.setContent("<html><body>Email de Teste</body></html>");
		return email;
	}

	@Test
	public void enviaEmailDeTesteAoDestinatario() throws Exception {
		emailTeste().send(config(porta, "senha"));

		assertTrue(smtp.waitForIncomingEmail(5000, 1));
		MimeMessage msg = smtp.getReceivedMessages()[0];
		assertEquals("EMAIL DE TESTE", msg.getSubject());
		assertEquals("gerente@loja.local", msg.getAllRecipients()[0].toString());
	}

	@Test
	public void servidorForaDoArOuSenhaErradaLancaErro() throws Exception {
		// The first setting points at a fresh free port with no server; the second uses the right
		// server with a wrong password.
		for (EmailConfiguration cfg : new EmailConfiguration[] { config(portaLivre(), "senha"), config(porta, "errada") }) {
			try {
				emailTeste().send(cfg);
				fail("envio deveria falhar");
			} catch (UserException e) {
				// o formulario mostra a falha
			}
		}
		// Neither failed attempt delivered a message.
		assertEquals(0, smtp.getReceivedMessages().length);
	}
}
