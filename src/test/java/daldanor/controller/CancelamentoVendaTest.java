/*
 * Drives CarrinhoController's item and sale cancellation, receipt recovery, reprint and
 * change-limit release on the screen prepared by CaixaControllerTeste. Each check queues its
 * answers with digita before calling the controller: "1" confirms, then a code and a password,
 * each followed by Enter, and Esc closes the prompt after a refusal. emRegistro puts a sale in
 * item registration, fechada stores it as closed with a new COO, and situacao reads the result
 * back from the movement database. The class is skipped when no display is available.
 */
package daldanor.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import daldanor.common.persistance.Dao;
import daldanor.daos.ConfigPdvDao;
import daldanor.daos.LiberacaoDao;
import daldanor.daos.VendaDao;
import daldanor.daos.VendaSATNFCeDao;
import daldanor.entidades.ConfigPdv;
import daldanor.entidades.Configs;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Liberacao;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.dispositivos.sat.SatRemoto;
import daldanor.pdv.Mensagem;
import daldanor.pdv.MsgErro;
import daldanor.pdv.PdvDaldanor;
import daldanor.service.CaixaTeste;
import daldanor.service.ConfigService;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.util.Date;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Cancelamentos, recuperação e reimpressão de cupom como o PdvController os despacha para o
 * CarrinhoController: o operador sem permissão é recusado e o gerente libera pelo teclado.
 */
public class CancelamentoVendaTest {

	/**
	 * If a controller waits for a key that never comes, the test fails after 60 seconds instead of
	 * hanging.
	 */
	@Rule
	public Timeout limite = Timeout.seconds(60);

	private static PdvDaldanor pdv;
	private static CarrinhoController carrinho;
	/**
	 * Incremented by each fechada call, so every closed sale gets its own COO.
	 */
	private static int coo = 7000;

	@BeforeClass
	public static void caixa() throws Exception {
		// The class is skipped, not failed, when there is no display.
		Assume.assumeFalse("precisa de display", GraphicsEnvironment.isHeadless());
		pdv = CaixaControllerTeste.prepara();
		carrinho = CaixaControllerTeste.carrinho;
	}

	private static Venda emRegistro(double... valores) {
		Venda venda = CaixaControllerTeste.venda(valores);
		// The sale is made current in both the controller and pdvLocal, and the status stack is
		// set to item registration.
		carrinho.vendaAtual = venda;
		pdv.getPdvLocal().setVendaAtiva(venda);
		CaixaControllerTeste.statusVenda(pdv);
		return venda;
	}

	/**
	 * Clearing the active sale and leaving only CAIXA_ABERTO makes the last closed sale the one
	 * that cancellation and recovery act on.
	 */
	private static Venda fechada(double... valores) {
		Venda venda = CaixaControllerTeste.venda(valores);
		venda.setSituacao(VendaSituacao.FECHADA);
		venda.setCoo(coo++);
		Dao.getDaoMov(VendaDao.class).update(venda);
		carrinho.vendaAtual = null;
		pdv.getPdvLocal().setVendaAtiva(null);
		pdv.getStatus().clear();
		pdv.getStatus().push(PdvStatus.CAIXA_ABERTO);
		return venda;
	}

	/** O CF-e da venda fechada, emitido na data dada. */
	private static void cfe(Venda venda, Date emissao) {
		VendaSATNFCe cfe = new VendaSATNFCe();
		cfe.setVenda(venda);
		cfe.setSituacao(VendaSituacao.FECHADA);
		// The key and the note number both embed the sale's COO, so each sale's CF-e is distinct.
		cfe.setChaveCFe("CFe3526121122233300018159900004019000" + venda.getCoo() + "12");
		cfe.setnNf(venda.getCoo());
		cfe.setnSerieSat(900004019);
		cfe.setDataHoraEmissaoCFe(emissao);
		cfe.setValorEmitidoCFe(venda.getValorLiquido());
		Dao.getDaoMov(VendaSATNFCeDao.class).insert(cfe);
	}

	private static VendaSituacao situacao(Venda venda) {
		// Reads the stored row instead of the in-memory object, so the check sees what the
		// controller saved.
		return Dao.getDaoMov(VendaDao.class).find(venda.getId()).getSituacao();
	}

	/**
	 * Item cancelado com a liberação do gerente, venda em andamento cancelada; da última venda
	 * fechada: reimpressão, recuperação numa venda nova e cancelamento.
	 */
	@Test
	public void cancelamentosRecuperacaoEReimpressao() throws Exception {
		Venda venda = emRegistro(10, 20, 30);
		VendaItem segundo = venda.getItens().get(1);
		// 1 - SIM; o operador 10 não tem a operação: recusado (Esc)
		CaixaControllerTeste.digita("1", "10", "ENT", "10", "ENT", "ESC");
		carrinho.operCancelaItem(segundo.getId());
		assertFalse(segundo.isCancelado());
		assertEquals("Operação não autorizada: Canc. de Item", pdv.getUltimaMsg());

		// Code and password 99 release the cancellation. Removing the 20 leaves 10 + 30 = 40.
		CaixaControllerTeste.digita("1", "99", "ENT", "99", "ENT");
		carrinho.operCancelaItem(segundo.getId());
		assertTrue(segundo.isCancelado());
		assertEquals(40, venda.getValorLiquido(), 0.001);
		// The newest Liberacao, ordered by id descending, must record the operation and the
		// manager as the one who released it.
		Liberacao lib = Dao.getDaoMov(LiberacaoDao.class).firstResult("id > 0 order by id desc");
		assertEquals(Operacao.CANCELA_ITEM, lib.getTipo());
		assertEquals(CaixaControllerTeste.gerente.getId(), lib.getLiberador().getId());

		CaixaControllerTeste.digita("1", "99", "ENT", "99", "ENT");
		carrinho.operCancelaVenda();
		assertEquals(VendaSituacao.CANCELADA, situacao(venda));
		// A cancelled sale is no longer current.
		assertNull(carrinho.vendaAtual);

		// 5.29 + 24.90 = 30.19, the total the reprinted receipt must show.
		Venda comCfe = fechada(5.29, 24.90);
		cfe(comCfe, new Date());
		int antes = CaixaControllerTeste.impressora.getCupons().size();
		// o extrato do CF-e sai com um SAT no caixa (sem chamada a ele); liberação e 1 - SIM
		Field sat = PdvDaldanor.class.getDeclaredField("satDaldanor");
		sat.setAccessible(true);
		sat.set(pdv, new SatRemoto("127.0.0.1", 1, "12345678", 0.08));
		try {
			// For a reprint, the release comes first and the "1" confirmation last, the reverse of
			// the other operations.
			CaixaControllerTeste.digita("99", "ENT", "99", "ENT", "1");
			carrinho.operReimprimeCupom();
		} finally {
			sat.set(pdv, null);
		}
		// Waits for the one receipt printed after the count taken before the reprint.
		String cupom = CaixaControllerTeste.impressos(antes, 1).get(0);
		assertTrue(cupom, cupom.contains("CUPOM FISCAL ELETRONICO - SAT") && cupom.matches("(?s).*TOTAL R\\$ +30,19.*"));

		Venda ultima = fechada(5.29, 24.90);

		CaixaControllerTeste.digita("1", "99", "ENT", "99", "ENT");
		// Recovery creates a new sale with copies of the two items and leaves the original sale
		// closed.
		carrinho.operRecuperaCupom();
		Venda recuperada = carrinho.vendaAtual;
		assertNotNull(recuperada);
		assertNotEquals(ultima.getId(), recuperada.getId());
		assertEquals(2, recuperada.getItens().size());
		assertEquals(30.19, recuperada.getValorLiquido(), 0.001);
		assertEquals(VendaSituacao.FECHADA, situacao(ultima));

		// com uma venda ativa não se recupera outra
		CaixaControllerTeste.digita("ESC");
		carrinho.operRecuperaCupom();
		// The refusal keeps the recovered sale current, and the next step cancels it.
		assertEquals("Não é possível recuperar a venda, já existe uma venda ativa.", pdv.getUltimaMsg());
		assertEquals(recuperada, carrinho.vendaAtual);
		CaixaControllerTeste.digita("1", "99", "ENT", "99", "ENT");
		carrinho.operCancelaVenda();
		assertEquals(VendaSituacao.CANCELADA, situacao(recuperada));

		// sem venda ativa o cancelamento vai para a última fechada
		pdv.getStatus().clear();
		pdv.getStatus().push(PdvStatus.CAIXA_ABERTO);
		CaixaControllerTeste.digita("1", "99", "ENT", "99", "ENT");
		carrinho.operCancelaVenda();
		// With no active sale, this cancellation lands on the last closed sale.
		assertEquals(VendaSituacao.CANCELADA, situacao(ultima));
	}

	/**
	 * Troco acima do limite da finalizadora: o operador sem a operação não libera; a liberação
	 * LIBERA_TROCO_MAIOR_QUE_LIMITE do gerente fica no pagamento, que passa a valer.
	 */
	@Test
	public void liberacaoDoTrocoAcimaDoLimite() throws Exception {
		Venda venda = emRegistro(24.90);
		// Finalizadora registration is pushed on top of item registration.
		pdv.getStatus().push(PdvStatus.REGISTRANDO_FINALIZADORA);
		// Paying 300 in cash for 24.90 means 275.10 in change, which the validation flags as above
		// the limit.
		FinalizadoraValor pagamento = CaixaTeste.pagamento(venda, CaixaControllerTeste.dinheiro, 300);
		MsgErro erro = carrinho.validaFinalizadora(pagamento);
		assertEquals(Mensagem.TROCO_MAIOR_QUE_LIMITE, erro.getMensagem());

		// There is no "1" confirmation here: the prompt asks directly for code and password, and
		// Esc ends it after operator 10 is refused.
		CaixaControllerTeste.digita("10", "ENT", "10", "ENT", "ESC");
		assertFalse(carrinho.solicitaLiberacoesFinalizadora(pagamento, erro));
		assertEquals("Operação não autorizada: " + Operacao.LIBERA_TROCO_MAIOR_QUE_LIMITE.getDescricao(), pdv.getUltimaMsg());

		CaixaControllerTeste.digita("99", "ENT", "99", "ENT");
		assertTrue(carrinho.solicitaLiberacoesFinalizadora(pagamento, erro));
		// The release is stored on the payment itself, so validating the payment again returns no
		// error.
		assertEquals(Operacao.LIBERA_TROCO_MAIOR_QUE_LIMITE, pagamento.getLiberacoes().get(0).getTipo());
		assertNull(carrinho.validaFinalizadora(pagamento));
		// Leaves no active sale for the next test.
		carrinho.vendaAtual = null;
		pdv.getPdvLocal().setVendaAtiva(null);
	}

	/** Passado o tempo limite desde a emissão do CF-e, a venda fechada não é cancelada. */
	@Test
	public void cancelamentoForaDoTempoLimite() throws Exception {
		// A global limit of 30 is inserted and the configs are reloaded so that ConfigService uses
		// it. The CF-e below is dated 40 minutes back.
		ConfigPdv cfg = new ConfigPdv();
		cfg.setConfig(Configs.FIS_TEMPO_LIMITE_CANCELAMENTO.toString());
		cfg.setValor("30");
		cfg.setNivelGlobal(true);
		Dao.getDao(ConfigPdvDao.class).insert(cfg);
		ConfigService.getInstance().recarregaConfigs();
		try {
			Venda venda = fechada(12);
			cfe(venda, new Date(System.currentTimeMillis() - 40 * 60000L));

			CaixaControllerTeste.digita("1", "99", "ENT", "99", "ENT", "ESC");
			carrinho.operCancelaVenda();
			assertEquals("Excedido o tempo limite de cancelamento da venda", pdv.getUltimaMsg());
			assertEquals(VendaSituacao.FECHADA, situacao(venda));
			// a venda volta a ser uma fechada qualquer para o outro teste
			venda.setSituacao(VendaSituacao.CANCELADA);
			Dao.getDaoMov(VendaDao.class).update(venda);
		} finally {
			// Removing the limit and reloading restores the configs the other tests run with.
			Dao.getDao(ConfigPdvDao.class).delete(cfg);
			ConfigService.getInstance().recarregaConfigs();
		}
	}
}
