package daldanor.tef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import daldanor.dispositivos.DaldanorInfoTEF;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Operacao;
import daldanor.entidades.Tecla;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoTefSafra;
import daldanor.entidades.servicos.ConfigServicoTefShipay;
import daldanor.entidades.servicos.TipoServico;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.service.CaixaTeste;

import java.awt.GraphicsEnvironment;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import stubs.dispositivos.tef.SafraPix;
import stubs.dispositivos.tef.ShipayPix;

/**
 * PIX pelo Safra e pela Shipay como o caixa os chama: DaldanorTefService roda o TEF num job e lê a
 * fila de entrada até o retorno (Esc na fila pede o cancelamento ao TEF); os gateways são os
 * stand-ins HTTP em 127.0.0.1. O QR Code vai para a tela, porque o caixa de teste não tem pinpad.
 */
public class DaldanorTefPixTest {

	/**
	 * Each gateway listens on its own port. The pending instances use PORTA_SHIPAY + 1 and
	 * PORTA_SHIPAY + 2, which are 18733 and 18734, so all four must stay distinct.
	 */
	private static final int PORTA_SAFRA = 18731;
	private static final int PORTA_SHIPAY = 18732;

	private static SafraPix safra;
	private static SafraPix safraPendente;
	private static ShipayPix shipay;
	private static ShipayPix shipayPendente;
	private static DaldanorTefService service;
	private static ConfigServico cfgSafra;
	private static ConfigServico cfgSafraPendente;
	private static ConfigServico cfgShipay;
	private static ConfigServico cfgShipayPendente;

	/** Um diálogo esperando na fila não pode prender a execução. */
	@Rule
	public Timeout limite = Timeout.seconds(60);

	@BeforeClass
	public static void prepara() throws Exception {
		// The QR Code is shown in a dialog on screen, so the whole class is skipped without a
		// display.
		Assume.assumeFalse("precisa de display", GraphicsEnvironment.isHeadless());
		TefTeste.prepara();
		// o comprovante leva a razão social e o CNPJ da loja
		CaixaTeste.loja.setRazaoSocial("MERCADO TESTE LTDA");
		CaixaTeste.loja.setCnpj("11222333000181");
		// The pending instances are the ones the operator-cancel tests use. They are built with -1
		// where the paying ones take 1.
		safra = new SafraPix(PORTA_SAFRA, "merchant-teste", 1);
		safraPendente = new SafraPix(PORTA_SHIPAY + 2, "merchant-teste", -1);
		shipay = new ShipayPix(PORTA_SHIPAY, "acesso", "segredo", 1);
		shipayPendente = new ShipayPix(PORTA_SHIPAY + 1, "acesso", "segredo", -1);
		service = DaldanorTefService.getInstance();

		String http = "http://127.0.0.1:";
		cfgSafra = config(10, TipoServico.TEF_SAFRA, ConfigServicoTefSafra.class, "{\"hostNameGeraToken\":\"" + http + PORTA_SAFRA
				+ "\",\"hostName\":\"" + http + PORTA_SAFRA + "\",\"token\":\"merchant-teste\"}");
		// The pending gateway's token host and API host both point at the same port as its
		// listener.
		cfgSafraPendente = config(13, TipoServico.TEF_SAFRA, ConfigServicoTefSafra.class, "{\"hostNameGeraToken\":\"" + http + (PORTA_SHIPAY + 2)
				+ "\",\"hostName\":\"" + http + (PORTA_SHIPAY + 2) + "\",\"token\":\"merchant-teste\"}");
		// chavesCaixa is itself a JSON string holding an escaped array. Its pdvId must be the
		// current register's id for that key to apply to this register.
		String shipayJson = "\",\"chaveCliente\":\"acesso\",\"senhaCliente\":\"segredo\",\"chavesCaixa\":\"[{\\\"pdvId\\\":"
				+ PdvDaldanor.get().getPdv().getId() + ",\\\"chavePdv\\\":\\\"caixa-1\\\"}]\"}";
		cfgShipay = config(11, TipoServico.TEF_SHIPAY, ConfigServicoTefShipay.class, "{\"hostName\":\"" + http + PORTA_SHIPAY + shipayJson);
		cfgShipayPendente = config(12, TipoServico.TEF_SHIPAY, ConfigServicoTefShipay.class, "{\"hostName\":\"" + http + (PORTA_SHIPAY + 1) + shipayJson);
		// Every configuration must be registered with the service, because executaTransacao picks
		// the TEF by the payment's ConfigServico.
		service.adicionaServicoTef(new DaldanorTefSafraImpl(cfgSafra));
		service.adicionaServicoTef(new DaldanorTefShipayImpl(cfgShipay));
		service.adicionaServicoTef(new DaldanorTefShipayImpl(cfgShipayPendente));
		service.adicionaServicoTef(new DaldanorTefSafraImpl(cfgSafraPendente));
	}

	@AfterClass
	public static void fecha() {
		// Assume skips prepara before any gateway is created, so a null safra means nothing was
		// opened.
		if (safra != null) {
			safra.close();
			shipay.close();
			shipayPendente.close();
			safraPendente.close();
		}
	}

	/** Configuração como vem do cadastro: o JSON da classe de configuração. */
	private static ConfigServico config(int id, TipoServico tipo, Class<?> classe, String json) {
		ConfigServico c = new ConfigServico();
		c.setId(id);
		c.setTipoServico(tipo);
		c.setClasseConfig(classe.getName());
		c.setConfiguracao(json);
		return c;
	}

	private static FinalizadoraValor pix(ConfigServico config, double valor) {
		// The configuration is attached to the payment's finalizadora, and that is how the service
		// routes the payment to a gateway.
		FinalizadoraValor fv = TefTeste.pagamento(FinalizadoraTipo.PIX, null, valor);
		fv.getFinalizadora().setConfigServico(config);
		return fv;
	}

	/** Safra: cobrança paga pelo cliente; depois o cancelamento estorna e marca o pagamento cancelado. */
	@Test
	public void pixSafraPagoECancelado() throws Exception {
		FinalizadoraValor fv = pix(cfgSafra, 19.90);

		DaldanorInfoTEF info = service.executaTransacao(fv);

		assertNull(info.getErro());
		assertEquals("PIX", info.getBandeira());
		assertTrue(info.getVia1().contains("19,90"));
		// o id da cobrança junta o código do pdv (1) e o da loja (1), não a soma deles
		String cobranca = safra.getCobrancas().get(info.getNsuHost()).getMerchantChargeId();
		assertTrue(cobranca, cobranca.startsWith("AR_NEO11"));
		// Recording the payment in the sale comes before cancelling, since the cancellation works
		// on the registered payment.
		TefTeste.registraNaVenda(fv, info);

		assertTrue(service.cancelaTransacao(fv));
		assertTrue(fv.isCancelado());
		// The cancelled payment keeps the original host NSU as its origin document.
		assertEquals(info.getNsuHost(), fv.getDocumentoString(FinalizadoraDocTipo.TEF_NSU_ORIGEM));
	}

	/** Shipay: pedido aprovado dá as vias com o id do pedido; o cancelamento é o estorno. */
	@Test
	public void pixShipayPagoEEstornado() throws Exception {
		FinalizadoraValor fv = pix(cfgShipay, 42.00);

		DaldanorInfoTEF info = service.executaTransacao(fv);

		assertNull(info.getErro());
		assertEquals("PIX", info.getBandeira());
		// The receipt shows the first 34 characters of the order id. This needs a host NSU of at
		// least 34 characters, or substring throws.
		assertTrue(info.getVia1().contains("NSU: " + info.getNsuHost().substring(0, 34)));
		TefTeste.registraNaVenda(fv, info);

		assertTrue(service.cancelaTransacao(fv));
		assertTrue(fv.isCancelado());
	}

	/**
	 * Shipay: com o QR Code na tela o operador tecla Esc e confirma (SIM); o pedido pendente é
	 * apagado no gateway e o pagamento volta cancelado.
	 */
	@Test
	public void pixShipayCanceladoPeloOperadorEnquantoAguarda() throws Exception {
		DaldanorInfoTEF info = canceladoPeloOperador(pix(cfgShipayPendente, 15.00), () -> !shipayPendente.getPedidos().isEmpty(),
				shipayPendente::pagaTodos);

		assertTrue(info.isCancelado());
		assertFalse(info.isPago());
		assertEquals("Cancelado pelo operador", info.getErro());
	}

	/**
	 * Safra: com o QR Code na tela o operador tecla Esc e confirma (SIM); o laço do TEF termina e o
	 * pagamento volta cancelado, sem pagar.
	 */
	@Test
	public void pixSafraCanceladoPeloOperadorEnquantoAguarda() throws Exception {
		DaldanorInfoTEF info = canceladoPeloOperador(pix(cfgSafraPendente, 12.00), () -> !safraPendente.getCobrancas().isEmpty(),
				safraPendente::pagaTodas);

		assertTrue(info.isCancelado());
		assertFalse(info.isPago());
	}

	/**
	 * Com o QR Code na tela (qrNaTela) o operador tecla Esc e confirma (SIM); se o cancelamento não
	 * vier em 30 s, o cliente paga (paga) para o laço do TEF terminar e o teste falhar.
	 */
	private static DaldanorInfoTEF canceladoPeloOperador(FinalizadoraValor fv, BooleanSupplier qrNaTela, Runnable paga) throws Exception {
		EntradaDado fila = PdvDaldanor.get().getEntradaDado();
		AtomicBoolean fim = new AtomicBoolean();
		// This thread plays the operator while the test thread blocks in executaTransacao.
		Thread operador = new Thread(() -> {
			// It waits for the gateway to hold an order, meaning the QR Code is up, or for the
			// transaction to have already ended.
			while (!qrNaTela.getAsBoolean() && !fim.get()) {
				TefTeste.dorme(100);
			}
			// The one-second pause lets the QR dialog reach the input queue before Esc is sent.
			TefTeste.dorme(1000);
			fila.montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.TECLA, Tecla.ESC);
			// a pergunta "Operacao Cancelada?" repete até 1 (SIM) ou 2; fora dela o dígito não faz nada
			long limite = System.currentTimeMillis() + 30000;
			while (!fim.get()) {
				TefTeste.dorme(1000);
				fila.montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.TECLA, Tecla.UM);
				if (System.currentTimeMillis() > limite) {
					// Past the deadline the customer pays on every loop, so the transaction ends
					// and the cancel assertions fail instead of hanging until the 60 s timeout.
					paga.run();
				}
			}
		});
		// As a daemon, a thread still looping cannot keep the JVM alive after the tests.
		operador.setDaemon(true);
		operador.start();
		try {
			return service.executaTransacao(fv);
		} finally {
			// The flag is set even when executaTransacao throws, so the operator thread always
			// stops.
			fim.set(true);
		}
	}
}
