package daldanor.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.tuples.Tuple3;
import daldanor.common.utils.Utl;
import daldanor.daos.ConfigPdvDao;
import daldanor.daos.FinalizadoraDao;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.daos.FinalizadoraValorDocDao;
import daldanor.daos.PdvLocalDao;
import daldanor.daos.PdvValorDao;
import daldanor.entidades.ConfigPdv;
import daldanor.entidades.Configs;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.PdvValor;
import daldanor.entidades.PdvValorTipo;
import daldanor.entidades.Usuario;
import daldanor.entidades.VendaSituacao;
import daldanor.entidades.Venda;
import daldanor.daos.VendaDao;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.Impressoes;
import daldanor.service.CaixaTeste;
import daldanor.service.ConfigService;

import java.awt.GraphicsEnvironment;
import java.util.Date;
import java.util.List;

import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * As operações do caixa aberto como o PdvController as despacha para o OperacoesController, com o
 * gerente liberando pelo teclado e os comprovantes saindo na impressora ESC/POS stand-in.
 */
public class OperacoesCaixaTest {

	@Rule
	public Timeout limite = Timeout.seconds(60);

	private static PdvDaldanor pdv;

	@BeforeClass
	public static void caixa() throws Exception {
		Assume.assumeFalse("precisa de display", GraphicsEnvironment.isHeadless());
		pdv = CaixaControllerTeste.prepara();
	}

	@Before
	public void caixaAberto() {
		pdv.getStatus().clear();
		pdv.getStatus().push(PdvStatus.CAIXA_ABERTO);
		pdv.getPdvLocal().setOperadorAtivo(CaixaTeste.operador);
		CaixaControllerTeste.carrinho.vendaAtual = null;
		pdv.getPdvLocal().setVendaAtiva(null);
		// o fechamento limpa a data financeira; a abertura dos testes é a da data fiscal
		pdv.getPdvLocal().setDataFinanceira(pdv.getPdvLocal().getDataFiscal());
	}

	private static double saldoDinheiro() {
		for (Tuple2<Finalizadora, Double> s : CaixaControllerTeste.operacoes.listaSaldoFinalizadoras()) {
			if (s.a.getCodigo() == 1) {
				return s.b;
			}
		}
		return 0;
	}

	/** Reforço, sangria, retirada, os dois resumos e o fechamento, cada um com o seu comprovante. */
	@Test
	public void movimentoDoCaixaAteOFechamento() throws Exception {
		OperacoesController op = CaixaControllerTeste.operacoes;
		int antes = CaixaControllerTeste.impressora.getCupons().size();
		double saldo = saldoDinheiro();

		CaixaControllerTeste.digita("99", "ENT", "99", "ENT", "5000", "ENT");
		op.operReforcoCaixa();
		String reforco = CaixaControllerTeste.impressos(antes, 1).get(0);
		assertTrue(reforco, reforco.contains("REFORÇO") && reforco.contains("50,00"));
		assertEquals(saldo + 50, saldoDinheiro(), 0.001);

		// dinheiro 1, 30,00; Esc no código da finalizadora e 1 - ENCERRAR
		CaixaControllerTeste.digita("99", "ENT", "99", "ENT", "1", "ENT", "3000", "ENT", "ESC", "1");
		assertTrue(op.operSangraCaixa(null));
		List<String> sangria = CaixaControllerTeste.impressos(antes + 1, 2);
		assertTrue(sangria.get(0), sangria.get(0).contains("Tesouraria") && sangria.get(0).contains("30,00"));
		assertTrue(sangria.get(1), sangria.get(1).contains("Operador") && sangria.get(1).contains("30,00"));

		// histórico 1, dinheiro, 20,00 e 1 - ENCERRAR
		CaixaControllerTeste.digita("99", "ENT", "99", "ENT", "1", "ENT", "1", "ENT", "2000", "ENT", "1");
		op.operRetiradaCaixa();
		String retirada = CaixaControllerTeste.impressos(antes + 3, 1).get(0);
		assertTrue(retirada, retirada.contains("RETIRADA") && retirada.contains("20,00"));
		// sangria e retirada saem do saldo, o reforço entra
		assertEquals(saldo, saldoDinheiro(), 0.001);

		CaixaControllerTeste.digita("99", "ENT", "99", "ENT");
		op.operResumoOperacoes();
		CaixaControllerTeste.digita("99", "ENT", "99", "ENT");
		op.operResumoDiario();
		List<String> resumos = CaixaControllerTeste.impressos(antes + 4, 2);
		assertTrue(resumos.get(0), resumos.get(0).contains("Resumo de Operações") && resumos.get(0).contains("Valor Inicial:"));
		assertTrue(resumos.get(1), resumos.get(1).contains("RESUMO DIÁRIO GERENCIAL"));
		// sem vendas o saldo a prestar conta o reforço, como o saldo do caixa
		assertTrue(resumos.get(0), resumos.get(0).matches("(?s).*Contas: +" + Utl.formataMoeda(saldoDinheiro()) + "\n.*"));

		// uma venda em dinheiro e a sangria de todo o saldo: nada em aberto, sem "-0,00"
		Venda venda = CaixaControllerTeste.venda(256.09);
		venda.setSituacao(VendaSituacao.FECHADA);
		Dao.getDaoMov(VendaDao.class).update(venda);
		Dao.getDaoMov(FinalizadoraValorDao.class).insert(CaixaTeste.pagamento(venda, CaixaControllerTeste.dinheiro, 256.09));
		String todo = String.valueOf(Math.round(saldoDinheiro() * 100));
		CaixaControllerTeste.digita("99", "ENT", "99", "ENT", "1", "ENT", todo, "ENT", "ESC", "1");
		assertTrue(op.operSangraCaixa(null));
		CaixaControllerTeste.impressos(antes + 6, 2);

		CaixaControllerTeste.digita("99", "ENT", "99", "ENT");
		assertTrue(op.operFechaCaixa(null));
		String fechamento = CaixaControllerTeste.impressos(antes + 8, 1).get(0);
		assertTrue(fechamento, fechamento.matches("(?s).*DINHEIRO\\(1\\) +[0-9.,]+ +[0-9.,]+ +0,00\n.*Contas: +0,00\n.*"));
		assertTrue(fechamento, fechamento.contains("Gerencial Fechamento"));
		assertTrue(fechamento, fechamento.matches("(?s).*Reforço +DINHEIRO +50,00.*") && fechamento.matches("(?s).*Retirada +DINHEIRO +20,00.*"));
		assertEquals(PdvStatus.CAIXA_FECHADO, pdv.statusAtual());
		PdvValor ultimo = Dao.getDaoMov(PdvValorDao.class).firstResult("id > 0 order by id desc");
		assertEquals(PdvValorTipo.FECHAMENTOOPERADOR, ultimo.getTipo());
	}

	/** Com vales de quebra, o fechamento sem saldo não imprime o saldo de um resumo de operações anterior. */
	@Test
	public void fechamentoSemValeDoResumoAnterior() throws Exception {
		OperacoesController op = CaixaControllerTeste.operacoes;
		ConfigPdv cfg = CaixaTeste.config(Configs.IMP_QUEBRA_CAIXA, "true");
		// uma abertura nova de 100,00 em dinheiro, fora do movimento dos outros testes
		pdv.getPdvLocal().setDataFinanceira(abertura().getDataHora());
		pdv.getPdvLocal().setStatus(PdvStatus.CAIXA_ABERTO);
		try {
			Venda venda = CaixaControllerTeste.venda(10);
			venda.setSituacao(VendaSituacao.FECHADA);
			Dao.getDaoMov(VendaDao.class).update(venda);
			Dao.getDaoMov(FinalizadoraValorDao.class).insert(CaixaTeste.pagamento(venda, CaixaControllerTeste.dinheiro, 10));
			int antes = CaixaControllerTeste.impressora.getCupons().size();
			CaixaControllerTeste.digita("99", "ENT", "99", "ENT");
			op.operResumoOperacoes();
			String resumo = CaixaControllerTeste.impressos(antes, 1).get(0);
			assertTrue(resumo, resumo.matches("(?s).*Resumo de Operações.*DINHEIRO\\(1\\) +[0-9.,]+ +0,00 +[1-9][0-9.,]*\n.*"));

			String todo = String.valueOf(Math.round(saldoDinheiro() * 100));
			CaixaControllerTeste.digita("99", "ENT", "99", "ENT", "1", "ENT", todo, "ENT", "ESC", "1");
			assertTrue(op.operSangraCaixa(null));
			CaixaControllerTeste.impressos(antes + 1, 2);

			CaixaControllerTeste.digita("99", "ENT", "99", "ENT");
			assertTrue(op.operFechaCaixa(null));
			CaixaControllerTeste.impressos(antes + 3, 1);
			Thread.sleep(500);
			for (String cupom : CaixaControllerTeste.impressos(antes + 3, 1)) {
				assertFalse(cupom, cupom.contains("Valor de Quebra:"));
			}
		} finally {
			Dao.getDao(ConfigPdvDao.class).delete(cfg);
			ConfigService.getInstance().recarregaConfigs();
		}
	}

	/** Uma abertura de 100,00 em dinheiro do operador, agora. */
	private static PdvValor abertura() {
		return movimento(PdvValorTipo.ABERTURA, CaixaControllerTeste.dinheiro, 100);
	}

	/** Um movimento do caixa do operador, agora. */
	private static PdvValor movimento(PdvValorTipo tipo, Finalizadora finalizadora, double valor) {
		PdvValor movimento = new PdvValor();
		movimento.setTipo(tipo);
		movimento.setPdv(CaixaTeste.pdv);
		movimento.setDataHora(new Date());
		movimento.setFinalizadora(finalizadora);
		movimento.setOperador(CaixaTeste.operador);
		movimento.setValor(valor);
		Dao.getDaoMov(PdvValorDao.class).insert(movimento);
		return movimento;
	}

	/** Fecha o caixa como o fechamento o deixa e devolve a opção da abertura na lista das aberturas. */
	private static String caixaFechado(PdvValor abertura) {
		pdv.getPdvLocal().setStatus(PdvStatus.CAIXA_FECHADO);
		pdv.getPdvLocal().setOperadorAtivo(null);
		pdv.getPdvLocal().setDataFinanceira(null);
		Dao.getDaoMov(PdvLocalDao.class).update(pdv.getPdvLocal());
		int opcao = 1;
		for (Tuple3<Usuario, PdvValor, Date> a : pdv.listarAberturas(null, false)) {
			if (a.b.getId().equals(abertura.getId())) {
				return String.valueOf(opcao);
			}
			opcao++;
		}
		throw new AssertionError("abertura fora da lista");
	}

	/** Com o caixa fechado, o fechamento de uma abertura escolhida traz as vias TEF das vendas dela. */
	@Test
	public void fechamentoDeAberturaEscolhidaComViasTef() throws Exception {
		ConfigPdv cfg = CaixaTeste.config(Configs.GER_IMP_TEFVIA_FECHAMENTO, "true");
		PdvValor abertura = abertura();
		Venda venda = CaixaControllerTeste.venda(10);
		venda.setSituacao(VendaSituacao.FECHADA);
		Dao.getDaoMov(VendaDao.class).update(venda);
		FinalizadoraValor fv = CaixaTeste.pagamento(venda, CaixaControllerTeste.dinheiro, 10);
		Dao.getDaoMov(FinalizadoraValorDao.class).insert(fv);
		FinalizadoraValorDoc via = new FinalizadoraValorDoc();
		via.setFinalizadoraValorId(fv.getId());
		via.setDocTipo(FinalizadoraDocTipo.TEF_VIA2);
		via.setValor("VIA TEF DA ABERTURA");
		Dao.getDaoMov(FinalizadoraValorDocDao.class).insert(via);
		String opcao = caixaFechado(abertura);
		try {
			int antes = CaixaControllerTeste.impressora.getCupons().size();
			CaixaControllerTeste.digita(opcao, "ENT");
			Impressoes.getInstance().imprimirFechamento("Gerencial Fechamento", true, false);
			String vias = CaixaControllerTeste.impressos(antes, 2).get(1);
			assertTrue(vias, vias.contains("VIA TEF DA ABERTURA"));
		} finally {
			pdv.getPdvLocal().setStatus(PdvStatus.CAIXA_ABERTO);
			Dao.getDaoMov(PdvLocalDao.class).update(pdv.getPdvLocal());
			Dao.getDao(ConfigPdvDao.class).delete(cfg);
			ConfigService.getInstance().recarregaConfigs();
		}
	}

	/** Com o caixa fechado, o resumo de operações de uma abertura já fechada, cujo fechamento não tem finalizadora. */
	@Test
	public void resumoDeAberturaJaFechada() throws Exception {
		PdvValor abertura = abertura();
		PdvValor sangria = movimento(PdvValorTipo.SANGRIA, CaixaControllerTeste.dinheiro, 100);
		PdvValor fechamento = movimento(PdvValorTipo.FECHAMENTOOPERADOR, null, 0);
		String opcao = caixaFechado(abertura);
		try {
			int antes = CaixaControllerTeste.impressora.getCupons().size();
			CaixaControllerTeste.digita("99", "ENT", "99", "ENT", opcao, "ENT");
			CaixaControllerTeste.operacoes.operResumoOperacoes();
			String resumo = CaixaControllerTeste.impressos(antes, 1).get(0);
			assertTrue(resumo, resumo.matches("(?s).*Resumo de Operações.*DINHEIRO +100,00\n.*"));
		} finally {
			pdv.getPdvLocal().setStatus(PdvStatus.CAIXA_ABERTO);
			Dao.getDaoMov(PdvLocalDao.class).update(pdv.getPdvLocal());
			for (PdvValor pv : new PdvValor[] { abertura, sangria, fechamento }) {
				Dao.getDaoMov(PdvValorDao.class).delete(pv);
			}
		}
	}

	/** O caixa não fecha com venda em aberto, e o reforço de valor zero é recusado. */
	@Test
	public void recusasDoCaixa() throws Exception {
		OperacoesController op = CaixaControllerTeste.operacoes;
		Venda aberta = CaixaControllerTeste.venda(10);
		try {
			CaixaControllerTeste.digita("99", "ENT", "99", "ENT", "ESC", "ESC");
			assertFalse(op.operFechaCaixa(null));
			assertEquals(PdvStatus.CAIXA_ABERTO, pdv.statusAtual());
		} finally {
			aberta.setSituacao(VendaSituacao.CANCELADA);
			Dao.getDaoMov(VendaDao.class).update(aberta);
		}

		CaixaControllerTeste.digita("99", "ENT", "99", "ENT", "0", "ENT");
		try {
			op.operReforcoCaixa();
			throw new AssertionError("reforço zero aceito");
		} catch (daldanor.common.exceptions.UserException e) {
			assertEquals("Valor do reforço deve ser maior que zero", e.getMessage());
		}
	}

	/**
	 * Com limite de sangria na finalizadora, um valor acima do saldo mais o percentual é recusado e
	 * pedido de novo; sem limite, a sangria pode passar do saldo.
	 */
	@Test
	public void sangriaAcimaDoLimite() throws Exception {
		Finalizadora dinheiro = CaixaControllerTeste.dinheiro;
		dinheiro.setPorcentagemLimiteSangria(10.0);
		Dao.getDao(FinalizadoraDao.class).update(dinheiro);
		double saldo = saldoDinheiro();
		String acima = String.valueOf(Math.round(saldo * 110) + 1);
		try {
			// acima do limite: erro (Esc); de novo dinheiro, 10,00, Esc e 1 - ENCERRAR
			CaixaControllerTeste.digita("99", "ENT", "99", "ENT", "1", "ENT", acima, "ENT", "ESC", "1", "ENT", "1000", "ENT", "ESC", "1");
			assertTrue(CaixaControllerTeste.operacoes.operSangraCaixa(null));
			assertEquals(saldo - 10, saldoDinheiro(), 0.001);
		} finally {
			dinheiro.setPorcentagemLimiteSangria(null);
			Dao.getDao(FinalizadoraDao.class).update(dinheiro);
		}
		// sem limite configurado o valor acima do saldo passa
		CaixaControllerTeste.digita("99", "ENT", "99", "ENT", "1", "ENT", acima, "ENT", "ESC", "1");
		assertTrue(CaixaControllerTeste.operacoes.operSangraCaixa(null));
		assertEquals(saldo - 10 - Double.parseDouble(acima) / 100, saldoDinheiro(), 0.001);
	}
}
