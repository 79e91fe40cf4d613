package daldanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;

import java.io.File;

/**
 * The configuration form of a running till (needs an X display): the test e-mail through
 * GreenMail on 127.0.0.1 (the store data's SMTP settings, on a free port), and the carga button.
 */
public class PdvDesktopFormularioTest extends PdvComServidorTeste {

	@Test
	public void formularioDoPdvEmFuncionamentoEnviaEmailDeTesteEBaixaACarga() throws Exception {
		// Listens on the port the base class wrote into the store data.
		GreenMail smtp = new GreenMail(new ServerSetup(portaSmtp, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.setUser("pdv@loja.local", "pdv@loja.local", "senha");
		smtp.start();
		try {
			ProcessoPdv p = ProcessoPdv.executa(pasta, 120, "formulario");

			assertEquals(p.saida, 0, p.codigoSaida);
			assertTrue(p.saida, p.saida.contains("TELA: Foi realizado o envio com sucesso para o email: gerente@loja.local"));
			// The first message received must be the test e-mail.
			assertEquals("EMAIL DE TESTE", smtp.getReceivedMessages()[0].getSubject());
			assertTrue(p.saida, p.saida.contains("CARGA: concluida"));
			// uma carga no inicio e outra pelo botao do formulario
			assertEquals(2, chamadas(" file cargatabelas/1/" + cargaDoServidor().getName()));
			// The local pdvCad.db must match the server's carga byte for byte.
			assertEquals(md5(cargaDoServidor()), md5(new File(pasta, "banco/pdvCad.db")));
		} finally {
			smtp.stop();
		}
	}

}
