/*
 * Shared setup for the controller tests that drive the sale screen. prepara creates the users,
 * permissions, cash tender, withdrawal history, opening amount, price table and network printer
 * only on its first call. On every call it rewires the PdvDaldanor parts the controllers read.
 * Tests queue keystrokes with digita before calling a controller, so the prompts the controller
 * raises consume them in order. impressos then waits for the receipts the printer server collects.
 * Everything is held in static fields that the test classes read directly.
 */
package daldanor.controller;

import static org.junit.Assert.assertTrue;

import daldanor.common.persistance.Dao;
import daldanor.common.utils.DaldanorMD5;
import daldanor.daos.FinalizadoraDao;
import daldanor.daos.GrupoUsuarioDao;
import daldanor.daos.GrupoUsuarioOperacaoDao;
import daldanor.daos.HistoricoDao;
import daldanor.daos.PdvDao;
import daldanor.daos.PdvLocalDao;
import daldanor.daos.PdvValorDao;
import daldanor.daos.TabelaPrecoDao;
import daldanor.daos.VendaItemDao;
import daldanor.daos.UsuarioDao;
import daldanor.daos.UsuarioGrupoDao;
import daldanor.entidades.Configs;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraModoSangria;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.GrupoUsuario;
import daldanor.entidades.GrupoUsuarioOperacao;
import daldanor.entidades.Historico;
import daldanor.entidades.HistoricoTipo;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoImpressao;
import daldanor.entidades.PdvDispositivoTipoComunicacao;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.PdvValor;
import daldanor.entidades.PdvValorTipo;
import daldanor.entidades.TabelaPreco;
import daldanor.entidades.Tecla;
import daldanor.entidades.Usuario;
import daldanor.entidades.UsuarioGrupo;
import daldanor.entidades.UsuarioTipo;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.pdv.OperacoesPermitidas;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.dispositivo.DispositivoImpressao;
import daldanor.portas.DaldanorPortTCPImpl;
import daldanor.service.CaixaTeste;
import daldanor.service.PdvFabricaTeste;
import daldanor.tela.swing.componentes.PdvTeste;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import stubs.dispositivos.ImpressoraEscPos;

/**
 * O caixa aberto dos testes dos controladores com a tela de venda (PdvTeste, precisa de display):
 * identificação de autorizador e senha pelo teclado, um gerente (código 99, senha 99) com as
 * operações do caixa, o operador 10 (senha 10) sem nenhuma, a abertura de 100,00 em dinheiro, um
 * histórico de retirada e a impressora ESC/POS stand-in. O operador responde pela fila de entrada.
 */
final class CaixaControllerTeste {

	/**
	 * Assigned at the end of the first setup, so a non-null value means the one-time part has run.
	 */
	static ImpressoraEscPos impressora;
	static Usuario gerente;
	static Finalizadora dinheiro;
	static TabelaPreco tabela;
	static OperacoesController operacoes;
	static CarrinhoController carrinho;
	/**
	 * Temporary folder used as the app context path on every call.
	 */
	private static File dir;

	private CaixaControllerTeste() {
	}

	/**
	 * Synchronized so two test classes cannot run the one-time part at the same time.
	 */
	static synchronized PdvDaldanor prepara() throws Exception {
		// The sale screen is created before the PdvDaldanor instance is prepared.
		PdvTeste.telaVenda();
		PdvDaldanor pdv = PdvTeste.prepara();
		if (impressora == null) {
			dir = Files.createTempDirectory("caixa-controller").toFile();
			CaixaTeste.config(Configs.GER_IDENTIFICACAO_TECLADO_AUTORIZADOR, "1");
			CaixaTeste.config(Configs.GER_IDENTIFICACAO_TECLADO_OPERADOR, "1");
			CaixaTeste.config(Configs.GER_TIPO_IDENTIFICACAO_AUTORIZADOR, "1");
			CaixaTeste.config(Configs.GER_TIPO_IDENTIFICACAO_OPERADOR, "1");
			CaixaTeste.config(Configs.GER_IMP_FECHAMENTO, "true");
			CaixaTeste.config(Configs.GER_MODO_SANGRIA_FECHAMENTO, "1");

			Usuario operador = CaixaTeste.operador;
			// Passwords are stored as MD5. The operator's password is "10", matching the code and
			// password that tests type for operator 10.
			operador.setSenha(DaldanorMD5.getMD5("10"));
			operador.setUtilizaPdv(true);
			Dao.getDao(UsuarioDao.class).update(operador);
			// Manager with code 99 and password "99", of type AUTORIZADOR, which tests type to
			// approve operations.
			gerente = new Usuario();
			gerente.setCodigo(99);
			gerente.setNome("GERENTE");
			gerente.setSenha(DaldanorMD5.getMD5("99"));
			gerente.setTipo(UsuarioTipo.AUTORIZADOR);
			gerente.setAtivo(true);
			gerente.setUtilizaPdv(true);
			Dao.getDao(UsuarioDao.class).insert(gerente);
			GrupoUsuario grupo = new GrupoUsuario();
			grupo.setCodigo(2);
			grupo.setDescricao("GERENCIA");
			Dao.getDao(GrupoUsuarioDao.class).insert(grupo);
			UsuarioGrupo ug = new UsuarioGrupo();
			// The user and the group must be inserted first, because the link uses the ids they
			// receive on insert.
			ug.setUsuarioId(gerente.getId());
			ug.setGrupoUsuarioId(grupo.getId());
			Dao.getDao(UsuarioGrupoDao.class).insert(ug);
			// Only the manager's group gets these operations. The operator belongs to no group, so
			// every release typed with "10" is refused.
			for (Operacao op : new Operacao[] { Operacao.REFORCA_CAIXA, Operacao.SANGRA_CAIXA, Operacao.RETIRADA_CAIXA,
					Operacao.FECHA_CAIXA, Operacao.RESUMO_DIARIO, Operacao.RESUMO_OPERACOES, Operacao.CANCELA_ITEM,
					Operacao.CANCELA_VENDA, Operacao.RECUPERA_CUPOM, Operacao.REIMPRIME_CUPOM, Operacao.LIBERA_TROCO_MAIOR_QUE_LIMITE }) {
				GrupoUsuarioOperacao guo = new GrupoUsuarioOperacao();
				guo.setGrupoUsuarioId(grupo.getId());
				guo.setOperacao(op);
				Dao.getDao(GrupoUsuarioOperacaoDao.class).insert(guo);
			}
			OperacoesPermitidas permitidas = pdv.getOperacoesPermitidas();
			// Called after all the grants are inserted, so the permissions it loads include them.
			permitidas.initialize();

			dinheiro = CaixaTeste.finalizadora(1, FinalizadoraTipo.DINHEIRO, 200);
			dinheiro.setModoSangria(FinalizadoraModoSangria.SUGERE);
			Dao.getDao(FinalizadoraDao.class).update(dinheiro);
			Historico historico = new Historico();
			historico.setCodigo(1);
			historico.setDescricao("PAGAMENTO FORNECEDOR");
			historico.setTipo(HistoricoTipo.RETIRADA);
			Dao.getDao(HistoricoDao.class).insert(historico);
			// The till's history list holds the withdrawal history's id as text.
			CaixaTeste.pdv.setHistoricosId(String.valueOf(historico.getId()));
			Dao.getDao(PdvDao.class).update(CaixaTeste.pdv);

			// abertura do operador: 100,00 em dinheiro
			Date abertura = new Date(System.currentTimeMillis() - 60000);
			pdv.getPdvLocal().setDataFiscal(abertura);
			pdv.getPdvLocal().setDataFinanceira(abertura);
			PdvValor pv = new PdvValor();
			pv.setTipo(PdvValorTipo.ABERTURA);
			pv.setPdv(CaixaTeste.pdv);
			pv.setDataHora(abertura);
			pv.setFinalizadora(dinheiro);
			pv.setOperador(operador);
			pv.setValor(100);
			// The opening goes to the movement database (getDaoMov), not to the one getDao writes.
			Dao.getDaoMov(PdvValorDao.class).insert(pv);

			tabela = new TabelaPreco();
			tabela.setCodigo(1);
			tabela.setDescricao("TABELA PADRAO");
			Dao.getDao(TabelaPrecoDao.class).insert(tabela);

			// The printer server listens on a free port, and the print device connects to it over
			// TCP on the local host.
			impressora = new ImpressoraEscPos(0, null, 0);
			DispositivoImpressao disp = new DispositivoImpressao(PdvDispositivoImpressao.EPSONTMT20);
			disp.setPorta(new DaldanorPortTCPImpl("127.0.0.1", impressora.getPorta()));
			disp.setTipoComunicacao(PdvDispositivoTipoComunicacao.REDE);
			disp.setDispositivo(new PdvDispositivo());
			pdv.setDispositivoImpressao(disp);
		}
		// o COO vem da pasta do app
		PdvDaldanor.ConfigLocal.Retorno configLocal = new PdvDaldanor.ConfigLocal.Retorno();
		configLocal.setAppContextPath(dir.getAbsolutePath());
		new PdvFabricaTeste(PdvFabricaTeste.SEM_SERVIDOR, configLocal, dir.getAbsolutePath());
		// o status do caixa é gravado no pdvLocal do movimento
		Field daoLocal = PdvDaldanor.class.getDeclaredField("pdvLocalDao");
		daoLocal.setAccessible(true);
		daoLocal.set(pdv, Dao.getDaoMov(PdvLocalDao.class));
		if (pdv.getPdvLocal().getId() == null) {
			Dao.getDaoMov(PdvLocalDao.class).insert(pdv.getPdvLocal());
		}
		// baseIO is filled only when it is empty, so an instance set earlier is kept.
		Field io = PdvDaldanor.class.getDeclaredField("baseIO");
		io.setAccessible(true);
		if (io.get(pdv) == null) {
			io.set(pdv, BaseIO.getInstance());
		}
		// Created only when the static reference is empty; the new instance is not assigned here.
		if (BaseController.workFlowController == null) {
			new WorkFlowController();
		}
		// Both controllers are created and published to BaseController once; later calls reuse
		// them.
		if (operacoes == null) {
			carrinho = new CarrinhoController();
			carrinho.initialize();
			BaseController.carrinhoController = carrinho;
			operacoes = new OperacoesController();
			operacoes.initialize();
			BaseController.operacoesController = operacoes;
		}
		// Clears an error state left on the input by a previous test.
		pdv.getEntradaDado().setEmErro(false);
		return pdv;
	}

	/** Venda aberta de CaixaTeste com a tabela de preço e o código informado nos itens, como o registro os grava. */
	static Venda venda(double... valores) {
		Venda venda = CaixaTeste.venda(valores);
		for (VendaItem item : venda.getItens()) {
			item.setTabelaPrecoId(tabela.getId());
			item.setCodigoInformado(item.getMercadoria().getCodigo());
			Dao.getDaoMov(VendaItemDao.class).update(item);
		}
		return venda;
	}

	/** Caixa aberto com uma venda em registro de itens. */
	static void statusVenda(PdvDaldanor pdv) {
		// The stack is rebuilt from scratch so that REGISTRANDO_ITEM ends on top, above the open
		// receipt and the open till.
		pdv.getStatus().clear();
		pdv.getStatus().push(PdvStatus.CAIXA_ABERTO);
		pdv.getStatus().push(PdvStatus.CUPOM_ABERTO);
		pdv.getStatus().push(PdvStatus.REGISTRANDO_ITEM);
	}

	/**
	 * O que o operador digita, na ordem: números viram as teclas dos dígitos, "ENT" e "ESC" as
	 * teclas Entra e Esc.
	 */
	static void digita(String... entradas) {
		// "ENT" and "ESC" are recognized only as whole entries. Any other entry is split into
		// characters, so "10" becomes two digit keys.
		for (String e : entradas) {
			if ("ENT".equals(e)) {
				tecla(Tecla.ENTRA);
			} else if ("ESC".equals(e)) {
				tecla(Tecla.ESC);
			} else {
				for (char c : e.toCharArray()) {
					tecla(digito(c));
				}
			}
		}
	}

	private static Tecla digito(char c) {
		// Searches every Tecla for the one whose character matches. A character with no key throws
		// IllegalArgumentException.
		for (Tecla t : Tecla.values()) {
			if (t.toChar() == c) {
				return t;
			}
		}
		throw new IllegalArgumentException("tecla " + c);
	}

	private static void tecla(Tecla t) {
		// The key goes into the singleton's input as a keyboard TECLA operation, where it waits
		// until a prompt reads it.
		PdvDaldanor.get().getEntradaDado().montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.TECLA, t);
	}

	/** Os comprovantes impressos depois dos n primeiros, esperando até que saiam. */
	static List<String> impressos(int antes, int quantos) throws InterruptedException {
		// Polls up to 200 times, 50 ms apart (about 10 seconds), until the expected number of
		// receipts has arrived.
		for (int i = 0; i < 200 && impressora.getCupons().size() < antes + quantos; i++) {
			Thread.sleep(50);
		}
		List<String> c = impressora.getCupons();
		// The assertion message reports how many receipts came after the first antes. The returned
		// view runs from antes to the end, so it can hold more than quantos.
		assertTrue("impressos " + (c.size() - antes) + " de " + quantos, c.size() >= antes + quantos);
		return c.subList(antes, c.size());
	}
}
