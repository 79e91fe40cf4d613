package daldanor.tef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import daldanor.dispositivos.DaldanorInfoTEF;
import daldanor.dispositivos.DaldanorTEF;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoImpressao;
import daldanor.entidades.PdvDispositivoTipoComunicacao;
import daldanor.entidades.Tecla;
import daldanor.entidades.TipoTEF;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoSitef;
import daldanor.entidades.servicos.TipoServico;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.Impressoes;
import daldanor.pdv.impressao.dispositivo.DispositivoImpressao;
import daldanor.portas.DaldanorPortTCPImpl;
import daldanor.tef.DaldanorInfoTefCorrespondente.CorrespBancarioTipo;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import stubs.dispositivos.ImpressoraEscPos;

/**
 * O menu gerencial e o correspondente bancário do Sitef como o caixa os chama, por
 * DaldanorTefService: a transação roda num job, o teste é o fluxo principal e o operador responde
 * os diálogos pela fila; os comprovantes (do menu e as vias de uma venda) saem na impressora stand-in.
 */
public class DaldanorTefSitefOperacoesTest {

	private static File iniCriado;
	private static DaldanorTefSitefImpl tef;
	private static DaldanorTefService service;
	private static ImpressoraEscPos impressora;

	@Rule
	public Timeout limite = Timeout.seconds(90);

	@BeforeClass
	public static void prepara() throws Exception {
		Assume.assumeFalse("precisa de display", GraphicsEnvironment.isHeadless());
		TefTeste.prepara();
		// The register uses its own directory, separate from DaldanorTefSitefImplTest, so stored
		// pendencies do not cross between classes.
		System.setProperty("clisitef.dados", new File(TefTeste.dir, "transacoes-oper").getAbsolutePath());
		System.setProperty("clisitef.pix.segundos", "1");
		// Screen instead of pinpad for the whole class. The setting is cleared in limpa.
		System.setProperty("clisitef.pinpad", "false");
		File ini = new File("CliSiTef.ini");
		if (!ini.exists()) {
			Files.write(ini.toPath(), "PortaSiTef=4096\n".getBytes());
			iniCriado = ini;
		}
		ConfigServicoSitef sitef = new ConfigServicoSitef();
		sitef.setCodigoEmpresa("00000000");
		sitef.setHostName("127.0.0.1");
		ConfigServico config = new ConfigServico();
		config.setId(1);
		config.setTipoServico(TipoServico.TEF_SITEF);
		config.setConfigs(sitef);
		tef = new DaldanorTefSitefImpl(config);
		// a licença de teste recusa o Sitef (DaldanorTefSitefImplTest): a biblioteca é carregada direto
		// e o serviço vê o TEF iniciado
		tef.carregaBlibioteca();
		// This sets the private field by name. Renaming iniciadoSucesso in DaldanorTEF breaks this
		// setup.
		Field iniciado = DaldanorTEF.class.getDeclaredField("iniciadoSucesso");
		iniciado.setAccessible(true);
		iniciado.set(tef, true);
		service = DaldanorTefService.getInstance();
		service.adicionaServicoTef(tef);

		impressora = new ImpressoraEscPos(0, null, 0);
		DispositivoImpressao disp = new DispositivoImpressao(PdvDispositivoImpressao.EPSONTMT20);
		// The printer device talks TCP to the local printer's port, and every receipt printed
		// below is read back from it.
		disp.setPorta(new DaldanorPortTCPImpl("127.0.0.1", impressora.getPorta()));
		disp.setTipoComunicacao(PdvDispositivoTipoComunicacao.REDE);
		disp.setDispositivo(new PdvDispositivo());
		// Impressoes prints through the register's device, so it must be this one.
		PdvDaldanor.get().setDispositivoImpressao(disp);
	}

	@AfterClass
	public static void limpa() throws Exception {
		System.clearProperty("clisitef.pinpad");
		if (iniCriado != null) {
			iniCriado.delete();
		}
		if (impressora != null) {
			impressora.close();
		}
	}

	/** As vias do TEF de uma venda paga no débito saem na impressora, cliente e estabelecimento, uma por corte. */
	@Test
	public void viasTefDaVendaNaImpressora() throws Exception {
		FinalizadoraValor fv = TefTeste.pagamento(FinalizadoraTipo.CARTAO_DEBITO, TipoTEF.DEBITO_VISTA, 12.80);
		TefTeste.registraNaVenda(fv, service.executaTransacao(fv));
		service.confirmaPendencias(fv.getVenda());
		// Receipts pile up across tests, so each test reads only those after the count taken here.
		int antes = impressora.getCupons().size();

		Impressoes.getInstance().reimpressaoTEF(fv.getVenda());

		List<String> cupons = espera(antes + 2);
		// Client copy first, then store copy, one per cut.
		String cliente = cupons.get(antes);
		String loja = cupons.get(antes + 1);
		assertTrue(loja, loja.contains("VIA ESTABELECIMENTO") && loja.contains("VALOR: 12,80"));
		assertTrue(cliente, cliente.contains("VIA CLIENTE") && cliente.contains("VALOR: 12,80"));
	}

	/** Menu gerencial (110), opção 2: as duas vias do último comprovante saem na impressora. */
	@Test
	public void menuGerencialReimprimeOUltimoComprovante() throws Exception {
		FinalizadoraValor fv = TefTeste.pagamento(FinalizadoraTipo.CARTAO_DEBITO, TipoTEF.DEBITO_VISTA, 31.40);
		TefTeste.registraNaVenda(fv, service.executaTransacao(fv));
		assertTrue(tef.confirmaPendenciasTEF(fv.getVenda()));
		int antes = impressora.getCupons().size();

		// The answers are queued before the call, because abreManuGerencial blocks until the menu
		// flow ends.
		TefTeste.responde(Tecla.DOIS, Tecla.ENTRA);
		service.abreManuGerencial();

		List<String> cupons = espera(antes + 2);
		String via1 = cupons.get(antes);
		String via2 = cupons.get(antes + 1);
		assertTrue(via1, via1.contains("REIMPRESSAO") && via1.contains("VIA CLIENTE") && via1.contains("VALOR: 31,40"));
		assertTrue(via2, via2.contains("REIMPRESSAO") && via2.contains("VIA ESTABELECIMENTO"));
	}

	/** Menu gerencial, opção 3: o operador informa NSU e valor (a data é a do dia) e o cancelamento sai na impressora. */
	@Test
	public void menuGerencialCancelaPeloNsu() throws Exception {
		FinalizadoraValor fv = TefTeste.pagamento(FinalizadoraTipo.CARTAO_DEBITO, TipoTEF.DEBITO_VISTA, 9.75);
		DaldanorInfoTEF pago = service.executaTransacao(fv);
		TefTeste.registraNaVenda(fv, pago);
		assertTrue(tef.confirmaPendenciasTEF(fv.getVenda()));
		int antes = impressora.getCupons().size();

		List<Tecla> teclas = new ArrayList<>(Arrays.asList(Tecla.TRES, Tecla.ENTRA));
		// The NSU is typed digit by digit from the approved payment.
		teclas.addAll(digitos(pago.getNsu()));
		teclas.add(Tecla.ENTRA);
		// The value is typed without a separator: 975 stands for 9,75.
		teclas.addAll(digitos("975"));
		teclas.add(Tecla.ENTRA);
		TefTeste.responde(teclas.toArray(new Tecla[0]));
		service.abreManuGerencial();

		String via1 = espera(antes + 2).get(antes);
		assertTrue(via1, via1.contains("CANCELAMENTO") && via1.contains("NSU: " + pago.getNsu()) && via1.contains("VALOR: 9,75"));
	}

	private static List<Tecla> digitos(String texto) {
		List<Tecla> ret = new ArrayList<>();
		for (char c : texto.toCharArray()) {
			// This relies on ZERO to the digit keys being declared consecutively in Tecla. For
			// example, '7' becomes the key at ZERO's ordinal + 7. A non-digit character picks a
			// wrong key or throws.
			ret.add(Tecla.values()[Tecla.ZERO.ordinal() + (c - '0')]);
		}
		return ret;
	}

	/** Saque PIX (124): o valor pedido vai ao SiTef, o QR Code é pago; confirmado, o cancelamento (129) o desfaz. */
	@Test
	public void saquePixECancelamento() throws Exception {
		DaldanorInfoTefCorrespondente saque = new DaldanorInfoTefCorrespondente();
		saque.setTipo(CorrespBancarioTipo.SAQUE_PIX);
		saque.setCoo(7001);
		saque.setExibirQrCodeTela(true);

		// 5000 typed is 50,00, the value asserted below.
		TefTeste.responde(Tecla.CINCO, Tecla.ZERO, Tecla.ZERO, Tecla.ZERO, Tecla.ENTRA);
		DaldanorInfoTEF info = service.correspondenteBancario(saque);
		// registrada a operação, o caixa apaga o arquivo de request do TEF
		service.excluirArquivoRequest();

		assertNull(info.getErro());
		assertTrue(info.isPago());
		assertEquals(50.0, info.getValor(), 0.001);
		assertTrue(info.getVia1(), info.getVia1().contains("VALOR: 50,00"));
		service.confirmaPendencias(info);

		DaldanorInfoTefCorrespondente cancela = new DaldanorInfoTefCorrespondente();
		cancela.setTipo(CorrespBancarioTipo.SAQUE_PIX);
		cancela.setCoo(7002);
		cancela.setCancelamento(true);
		cancela.setValor(50.0);
		// The cancellation points at the withdrawal by its host NSU and value.
		cancela.setNsu(info.getNsuHost());
		DaldanorInfoTEF cancelado = service.correspondenteBancario(cancela);
		// registrada a operação, o caixa apaga o arquivo de request do TEF
		service.excluirArquivoRequest();

		assertNull(cancelado.getErro());
		assertTrue(cancelado.getVia1(), cancelado.getVia1().startsWith("CANCELAMENTO"));
	}

	/** Esc no valor do saque e SIM em "Deseja cancelar o Saque Pix?": nada vai ao SiTef e a operação volta cancelada. */
	@Test
	public void saquePixDesistidoNoValor() throws Exception {
		DaldanorInfoTefCorrespondente saque = new DaldanorInfoTefCorrespondente();
		saque.setTipo(CorrespBancarioTipo.SAQUE_PIX);
		saque.setCoo(7006);

		// a pergunta SIM/NÃO responde ao dígito
		TefTeste.responde(Tecla.ESC, Tecla.UM);
		DaldanorInfoTEF info = service.correspondenteBancario(saque);

		assertTrue(info.isCancelado());
		assertFalse(info.isPago());
	}

	/** DMCard (310): o pagamento da fatura volta como recebimento (3379). */
	@Test
	public void pagamentoDmCard() throws Exception {
		DaldanorInfoTefCorrespondente dm = new DaldanorInfoTefCorrespondente();
		dm.setTipo(CorrespBancarioTipo.DMCARD);
		dm.setCoo(7005);

		// Option 1, then 1000, typed as 10,00.
		TefTeste.responde(Tecla.UM, Tecla.ENTRA, Tecla.UM, Tecla.ZERO, Tecla.ZERO, Tecla.ZERO, Tecla.ENTRA);
		DaldanorInfoTEF info = service.correspondenteBancario(dm);
		// registrada a operação, o caixa apaga o arquivo de request do TEF
		service.excluirArquivoRequest();

		assertNull(info.getErro());
		assertEquals(3379, info.getOperCorrespondenteBancario());
		assertEquals(10.0, info.getValor(), 0.001);
	}

	private static List<String> espera(int n) throws InterruptedException {
		// This polls every 50 ms for up to 200 rounds, about 10 s, before asserting how many
		// receipts arrived.
		for (int i = 0; i < 200 && impressora.getCupons().size() < n; i++) {
			Thread.sleep(50);
		}
		List<String> c = impressora.getCupons();
		assertTrue("impressos " + c.size() + " de " + n, c.size() >= n);
		return c;
	}
}
