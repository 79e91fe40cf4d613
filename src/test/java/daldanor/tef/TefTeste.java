package daldanor.tef;

import static org.junit.Assert.assertTrue;

import daldanor.common.persistance.Dao;
import daldanor.controller.BaseController;
import daldanor.controller.BaseIO;
import daldanor.controller.CarrinhoController;
import daldanor.controller.WorkFlowController;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.daos.FinalizadoraValorDocDao;
import daldanor.dispositivos.DaldanorInfoTEF;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.Operacao;
import daldanor.entidades.Tecla;
import daldanor.entidades.TipoTEF;
import daldanor.entidades.Venda;
import daldanor.job.Jobs;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.service.CaixaTeste;
import daldanor.service.PdvFabricaTeste;
import daldanor.tela.Tela;
import daldanor.tela.swing.componentes.PdvTeste;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

/**
 * O caixa dos testes de TEF: a tela de venda (PdvTeste, precisa de display), a plataforma com a
 * pasta do app (o TEF guarda ali o arquivo de request), o BaseIO e o carrinho que os laços do TEF
 * chamam, e o papel do fluxo principal e do operador sobre a fila de entrada.
 */
final class TefTeste {

	static File dir;
	static CarrinhoController carrinho;
	/**
	 * Sale counter for the run, starting at 5000; each payment takes the next value, so sales
	 * created in one JVM never share a coo.
	 */
	private static int coo = 5000;

	private TefTeste() {
	}

	/**
	 * Synchronized and guarded throughout, so every TEF test class can call it and reuse the same
	 * temp folder, BaseIO and WorkFlowController.
	 */
	static synchronized void prepara() throws Exception {
		PdvTeste.telaVenda();
		PdvDaldanor pdv = PdvTeste.prepara();
		// Created once per JVM; later calls keep the same folder, so request files from earlier
		// tests land in the same place.
		if (dir == null) {
			dir = Files.createTempDirectory("tef").toFile();
		}
		PdvDaldanor.ConfigLocal.Retorno configLocal = new PdvDaldanor.ConfigLocal.Retorno();
		configLocal.setAppContextPath(dir.getAbsolutePath());
		// Built only for its effect on the platform; the instance is not kept.
		new PdvFabricaTeste(null, configLocal, null);
		Field io = PdvDaldanor.class.getDeclaredField("baseIO");
		io.setAccessible(true);
		// Only filled when empty, so a BaseIO already installed on the pdv is kept.
		if (io.get(pdv) == null) {
			io.set(pdv, BaseIO.getInstance());
		}
		if (BaseController.workFlowController == null) {
			new WorkFlowController();
		}
		carrinho = CaixaTeste.carrinho();
	}

	/** Venda aberta com um pagamento TEF do valor, gravado no movimento. */
	static FinalizadoraValor pagamento(FinalizadoraTipo tipo, TipoTEF tipoTEF, double valor) {
		Venda venda = CaixaTeste.venda(valor);
		venda.setCoo(coo++);
		// Receives the counter after the increment, e.g. the sale gets 5000 and this call gets
		// 5001.
		Finalizadora fin = CaixaTeste.finalizadora(coo, tipo, 0);
		fin.setUtilizaTEF(true);
		fin.setTipoTEF(tipoTEF);
		FinalizadoraValor fv = CaixaTeste.pagamento(venda, fin, valor);
		Dao.getDaoMov(FinalizadoraValorDao.class).insert(fv);
		venda.getFinalizadoras().add(fv);
		return fv;
	}

	/** Os documentos do retorno, como o caixa grava depois da transação (BaseController). */
	static void registraNaVenda(FinalizadoraValor fv, DaldanorInfoTEF info) throws Exception {
		// Private method, reached by reflection and invoked on the shared carrinho controller.
		Method m = BaseController.class.getDeclaredMethod("geraInfoRetornoTef", FinalizadoraValor.class, DaldanorInfoTEF.class);
		m.setAccessible(true);
		m.invoke(carrinho, fv, info);
		assertTrue(fv.isPago());
		// registrada a finalizadora, o caixa apaga os arquivos de request dos TEFs
		DaldanorTefService.getInstance().excluirArquivoRequest();
	}

	static void adicionaDoc(FinalizadoraValor fv, FinalizadoraDocTipo tipo, String valor) {
		FinalizadoraValorDoc doc = new FinalizadoraValorDoc();
		doc.setFinalizadoraValor(fv);
		doc.setDocTipo(tipo);
		doc.setValor(valor);
		fv.getDocumentos().add(doc);
		Dao.getDaoMov(FinalizadoraValorDocDao.class).insert(doc);
	}

	/**
	 * O operador: cada tecla entra na fila quando há um diálogo registrado na tela; um dígito não fecha o diálogo, as outras teclas respondem e a próxima espera o
	 * diálogo seguinte.
	 */
	static void responde(Tecla... respostas) {
		EntradaDado fila = PdvDaldanor.get().getEntradaDado();
		// um diálogo de um teste anterior que ficou registrado não conta como o novo
		Tela.get().desregistraDialogo();
		Thread operador = new Thread(() -> {
			Object anterior = null;
			for (Tecla t : respostas) {
				// Each answer waits at most 20 s for a new dialog; after that the key is sent
				// anyway.
				long fim = System.currentTimeMillis() + 20000;
				while ((Tela.get().getDialogoAberto() == null || Tela.get().getDialogoAberto() == anterior) && System.currentTimeMillis() < fim) {
					dorme(100);
				}
				// Half a second after the dialog appears, so it is ready to take the key.
				dorme(500);
				fila.montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.TECLA, t);
				// A digit keeps anterior unchanged, so the next key goes to the same dialog
				// without waiting.
				if (t.toChar() < '0' || t.toChar() > '9') {
					anterior = Tela.get().getDialogoAberto();
				}
			}
		});
		// Daemon, so an operator still waiting for a dialog does not keep the JVM alive.
		operador.setDaemon(true);
		operador.start();
	}

	/** Roda a transação num job e faz o papel do fluxo principal até o retorno do TEF. */
	static DaldanorInfoTEF executa(Runnable transacao, Tecla... respostas) {
		EntradaDado fila = PdvDaldanor.get().getEntradaDado();
		// Started before the job so it is already watching when the first dialog opens.
		responde(respostas);
		Jobs.run(transacao::run);
		EntradaDado.EntradaParam params = new EntradaDado.EntradaParam(null, null);
		params.tempoEspera = 30;
		long fim = System.currentTimeMillis() + 30000;
		// Packets that are not the TEF answer (stray keys, other data) are read and dropped while
		// waiting.
		while (System.currentTimeMillis() < fim) {
			EntradaDado.Dado dado = fila.lePacote(params);
			if (dado.valor instanceof DaldanorInfoTEF && dado.operacao == Operacao.DADO_GENERICO) {
				return (DaldanorInfoTEF) dado.valor;
			}
		}
		throw new AssertionError("o TEF não respondeu");
	}

	static void dorme(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of swallowing it.
			Thread.currentThread().interrupt();
		}
	}
}
