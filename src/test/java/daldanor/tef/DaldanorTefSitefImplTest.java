package daldanor.tef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import daldanor.dispositivos.DaldanorInfoTEF;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Tecla;
import daldanor.entidades.TipoDado;
import daldanor.entidades.TipoTEF;
import daldanor.entidades.Venda;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoSitef;
import daldanor.entidades.servicos.TipoServico;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Pagamentos pelo Sitef como o caixa os junta: a transação roda num job, o fluxo principal (aqui o
 * teste) lê a fila de entrada, executa as ações que o laço do Sitef manda para ela (diálogos) e
 * recebe o DaldanorInfoTEF; a venda guarda os documentos e as pendências são confirmadas. A
 * licença de teste não tem empresa/host de TEF nem homologação, então o construtor recusa a
 * biblioteca; os fluxos rodam sobre carregaBlibioteca chamado direto, o que fica atrás da checagem.
 */
public class DaldanorTefSitefImplTest {

	private static File iniCriado;
	private static DaldanorTefSitefImpl tef;
	private static ConfigServico config;

	/** Um diálogo esperando na fila não pode prender a execução. */
	@Rule
	public Timeout limite = Timeout.seconds(60);

	@BeforeClass
	public static void prepara() throws Exception {
		Assume.assumeFalse("precisa de display", GraphicsEnvironment.isHeadless());
		TefTeste.prepara();
		// Each Sitef test class keeps its transactions in its own directory (transacoes here,
		// transacoes-oper in the other), so the classes do not see each other's pendencies.
		System.setProperty("clisitef.dados", new File(TefTeste.dir, "transacoes").getAbsolutePath());
		System.setProperty("clisitef.pix.segundos", "1");
		// CliSiTef.ini is read from the working directory. It is written only when absent, and
		// only a file created here is deleted afterwards.
		File ini = new File("CliSiTef.ini");
		if (!ini.exists()) {
			Files.write(ini.toPath(), "PortaSiTef=4096\n".getBytes());
			iniCriado = ini;
		}

		ConfigServicoSitef sitef = new ConfigServicoSitef();
		sitef.setCodigoEmpresa("00000000");
		sitef.setHostName("127.0.0.1");
		config = new ConfigServico();
		config.setId(1);
		config.setTipoServico(TipoServico.TEF_SITEF);
		config.setConfigs(sitef);
		// The constructor runs the license check. The first test relies on it having refused to
		// start.
		tef = new DaldanorTefSitefImpl(config);
	}

	@AfterClass
	public static void limpa() {
		if (iniCriado != null) {
			iniCriado.delete();
		}
	}

	/** A licença sem os dados do TEF e sem homologação não deixa a biblioteca iniciar. */
	@Test
	public void licencaDiferenteDaConfiguracaoNaoIniciaOTef() {
		assertFalse(tef.isIniciadoSucesso());
	}

	@Test
	public void debitoAprovadoEConfirmadoNaVenda() throws Exception {
		// Each flow loads the library itself, since the constructor refused to.
		tef.carregaBlibioteca();
		FinalizadoraValor fv = TefTeste.pagamento(FinalizadoraTipo.CARTAO_DEBITO, TipoTEF.DEBITO_VISTA, 25.90);

		DaldanorInfoTEF info = TefTeste.executa(() -> tef.executaTransacao(fv));

		assertNull(info.getErro());
		assertTrue(info.isPago());
		assertEquals("MAESTRO", info.getBandeira());
		assertTrue(info.getVia1().contains("VALOR: 25,90"));
		TefTeste.registraNaVenda(fv, info);
		Venda venda = fv.getVenda();
		assertTrue(tef.confirmaPendenciasTEF(venda));
		// The confirmation is written to the payment as the document TEF_CONFIRMACAO_TRANSACOES.
		assertEquals("OK", fv.getDocumentoString(FinalizadoraDocTipo.TEF_CONFIRMACAO_TRANSACOES));
		// já confirmada, não há mais pendência
		assertTrue(tef.confirmaPendenciasTEF(venda));
	}

	/** O menu de forma de pagamento do crédito vira um diálogo de opções respondido pela fila. */
	@Test
	public void creditoComMenuRespondidoPeloOperador() throws Exception {
		tef.carregaBlibioteca();
		FinalizadoraValor fv = TefTeste.pagamento(FinalizadoraTipo.CARTAO_CREDITO, TipoTEF.CREDITO_VISTA, 100);

		DaldanorInfoTEF info = TefTeste.executa(() -> tef.executaTransacao(fv), Tecla.UM, Tecla.ENTRA);

		assertNull(info.getErro());
		assertTrue(info.isPago());
		assertEquals("VISA", info.getBandeira());
		assertEquals("411111", info.getBin());
		TefTeste.registraNaVenda(fv, info);
		assertTrue(tef.confirmaPendenciasTEF(fv.getVenda()));
	}

	/** PIX pelo Sitef sem pinpad: o QR Code vai à tela (comando 50) e sai quando o cliente paga. */
	@Test
	public void pixPeloSitefMostraQrCodeNaTela() throws Exception {
		// Without the pinpad, the QR Code goes to the screen. The property is cleared so later
		// tests use the pinpad path again.
		System.setProperty("clisitef.pinpad", "false");
		try {
			tef.carregaBlibioteca();
			FinalizadoraValor fv = TefTeste.pagamento(FinalizadoraTipo.PIX, null, 12.34);

			DaldanorInfoTEF info = TefTeste.executa(() -> tef.executaTransacao(fv));

			assertNull(info.getErro());
			assertTrue(info.isPago());
			assertEquals("PIX", info.getBandeira());
		} finally {
			System.clearProperty("clisitef.pinpad");
		}
	}

	/** Sem o SiTef (-5) a transação volta com erro e o TEF marca o erro de conexão. */
	@Test
	public void semSitefDaErroDeConexao() throws Exception {
		tef.carregaBlibioteca();
		FinalizadoraValor fv = TefTeste.pagamento(FinalizadoraTipo.CARTAO_DEBITO, TipoTEF.DEBITO_VISTA, 10);
		// Offline is switched on only after the library is loaded, so just the transaction meets
		// the missing SiTef.
		System.setProperty("clisitef.offline", "true");
		try {
			DaldanorInfoTEF info = TefTeste.executa(() -> tef.executaTransacao(fv));

			assertNotNull(info.getErro());
			assertFalse(info.isCancelado());
			assertTrue(tef.isErroConexao());
		} finally {
			System.clearProperty("clisitef.offline");
		}
	}

	/** Finalizadora de um tipo que o Sitef não faz volta com erro, sem abrir a biblioteca. */
	@Test
	public void tipoSemSuporteVoltaComErro() throws Exception {
		// The library is not loaded here; the type check answers first.
		FinalizadoraValor fv = TefTeste.pagamento(FinalizadoraTipo.DINHEIRO, null, 5);

		DaldanorInfoTEF info = TefTeste.executa(() -> tef.executaTransacao(fv));

		assertTrue(info.getErro().startsWith("Tef sem suporte a transação do tipo"));
	}


	/**
	 * Cancelamento de um débito já confirmado (modalidade 211): data, NSU e valor que o SiTef pede
	 * são respondidos pelo próprio TEF com os dados do pagamento, e voltam as vias do cancelamento.
	 */
	@Test
	public void cancelamentoDoDebitoConfirmadoRespondeSozinho() throws Exception {
		tef.carregaBlibioteca();
		FinalizadoraValor fv = TefTeste.pagamento(FinalizadoraTipo.CARTAO_DEBITO, TipoTEF.DEBITO_VISTA, 7.50);
		TefTeste.registraNaVenda(fv, TefTeste.executa(() -> tef.executaTransacao(fv)));
		assertTrue(tef.confirmaPendenciasTEF(fv.getVenda()));

		DaldanorInfoTEF info = TefTeste.executa(() -> tef.cancelaTransacao(fv));

		assertNull(info.getErro());
		assertTrue(info.getVia1().startsWith("CANCELAMENTO"));
	}

	/** Sem confirmação, cancelar desfaz as pendências do cupom e marca a finalizadora cancelada. */
	@Test
	public void cancelamentoSemConfirmacaoDesfazAPendencia() throws Exception {
		tef.carregaBlibioteca();
		FinalizadoraValor fv = TefTeste.pagamento(FinalizadoraTipo.CARTAO_DEBITO, TipoTEF.DEBITO_VISTA, 8);
		TefTeste.registraNaVenda(fv, TefTeste.executa(() -> tef.executaTransacao(fv)));
		// A pendency document is added by hand, so the payment looks unconfirmed when it is
		// cancelled.
		TefTeste.adicionaDoc(fv, FinalizadoraDocTipo.TEF_PENDENCIA, "1");

		DaldanorInfoTEF info = TefTeste.executa(() -> tef.cancelaTransacao(fv));

		assertNull(info.getErro());
		assertTrue(fv.isCancelado());
		// nada mais pendente para confirmar
		assertTrue(tef.confirmaPendenciasTEF(fv.getVenda()));
		// Undone rather than confirmed, the payment never receives a confirmation document.
		assertNull(fv.getDocumentoString(FinalizadoraDocTipo.TEF_CONFIRMACAO_TRANSACOES));
	}

	/** Coleta do CPF no pinpad (789): o TEF responde código, tamanhos 11 a 11 e tempo do campo. */
	@Test
	public void cpfDigitadoNoPinpad() throws Exception {
		tef.carregaBlibioteca();
		try {
			// An entry of 11 digits fits the 11-to-11 size the TEF sends for a CPF. The 10-digit
			// entry below does not.
			System.setProperty("clisitef.pinpad.entrada", "12345678901");
			DaldanorInfoTEF info = TefTeste.executa(() -> tef.identificaCliente(TipoDado.CPF));
			assertNull(info.getErro());
			assertEquals("12345678901", info.getCpf());

			// fora dos tamanhos que o TEF mandou o SiTef recusa o dado
			System.setProperty("clisitef.pinpad.entrada", "1234567890");
			info = TefTeste.executa(() -> tef.identificaCliente(TipoDado.CPF));
			assertNotNull(info.getErro());
			assertNull(info.getCpf());
		} finally {
			System.clearProperty("clisitef.pinpad.entrada");
		}
	}
}
