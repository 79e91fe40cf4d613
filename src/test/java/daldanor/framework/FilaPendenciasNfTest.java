package daldanor.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import daldanor.common.process.ResponseResult;
import daldanor.common.persistance.Dao;
import daldanor.conexao.DaldanorConexaoPdvServer;
import daldanor.daos.LogSincronizacaoDao;
import daldanor.daos.LojaDao;
import daldanor.dispositivos.nf.NfRemoto;
import daldanor.entidades.LogSincronizacao;
import daldanor.job.Jobs;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaSituacao;
import daldanor.nf.NfTest;
import daldanor.nfe.ServidorRemoto;
import daldanor.pdv.DaldanorConexao.Parametros;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.PdvFabrica;
import daldanor.pdv.nf.DaldanorNF;
import daldanor.pdv.nf.VendaNF;
import daldanor.pdv.nf.VendaSatNfceNF;
import daldanor.pdv.nf.VendaSituacaoNF;
import daldanor.service.CaixaTeste;
import daldanor.service.PdvFabricaTeste;
import daldanor.service.VendaService;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.pdvserver.PdvServerStub;

/**
 * A note the Integrador issued in contingency (SEFAZ unreachable) for a till's sale reaches SEFAZ
 * by itself: the till sends the sale to the Pdv Server (its sync queue), the server keeps the
 * pending note in the Integrador's queue, and the NF server's pending-work thread voids the number
 * first sent and transmits the contingency note, then clears the queue.
 */
public class FilaPendenciasNfTest {

	/**
	 * This is set as the till's GUID in pdv.cfg and passed to incluirFilaServidor, so both must be
	 * the same value.
	 */
	private static final String GUID = "6f1c2a9e-0b7d-4c1e-9a55-3d2f8e7b1c40";
	private static PdvServerStub servidor;
	private static String url;

	@BeforeClass
	public static void inicia() throws Exception {
		NfTest.caixaComNfce();
		// the stand-in runs in this JVM and reads the store through the same Dao
		Dao.getDao(LojaDao.class).update(CaixaTeste.loja);
		// The server is given a copy in a temp folder, so its writes leave stubs/pdvserver-data as
		// it was.
		File dados = Files.createTempDirectory("pdvserver").toFile();
		Files.copy(new File("stubs/pdvserver-data/dados.json").toPath(), new File(dados, "dados.json").toPath());
		servidor = new PdvServerStub(0, dados);
		servidor.inicia();
		// The URL is built after inicia, from the port the server reports.
		url = "http://127.0.0.1:" + servidor.getPorta();
		Jobs.initMainLoop();
		// the till's pdv.cfg: its server, store, till and GUID (what DaldanorSincronizacao reads)
		PdvDaldanor.ConfigLocal.Retorno configLocal = new PdvDaldanor.ConfigLocal.Retorno();
		configLocal.setServidor(url);
		configLocal.setCodigoLoja(1);
		configLocal.setCodigoPdv(1);
		configLocal.setGuidPdv(GUID);
		configLocal.setAppContextPath(dados.getAbsolutePath());
		new PdvFabricaTeste(DaldanorConexaoPdvServer.getInstance(url), configLocal, dados.getAbsolutePath());
	}

	@AfterClass
	public static void para() {
		// Clearing the address keeps the Integrador of later tests from starting the pending-work
		// thread against a stopped server.
		DaldanorConfig.getInstance().setEnderecoServidor("");
		servidor.para();
		NfTest.limpa();
	}

	@Test
	public void notaEmContingenciaDaVendaChegaASefazPelaFila() throws Exception {
		Venda venda;
		// SEFAZ is down only while the sale is issued, so the note goes out in contingency. The
		// finally block restarts it even if issuing throws, since the queue pass needs it up.
		AmbienteFiscalTeste.paraSefaz();
		try {
			venda = NfTest.vendaEmitida();
		} finally {
			AmbienteFiscalTeste.iniciaSefaz();
		}
		assertNotNull(venda.getVendaSATNFCe(VendaSituacao.AGUARDANDO_ENVIO));

		// encerraVenda queues the closed sale for the server; DaldanorSincronizacao's 60-s job sends
		// it only with a valid licence, so the test hands the same entry over as it does
		venda.setSituacao(VendaSituacao.FECHADA);
		VendaService.getInstance().enviarVendaServidor(venda, LogSincronizacaoTipo.SINC_VENDA_SERVIDOR);
		LogSincronizacao log = Dao.getDaoMov(LogSincronizacaoDao.class).findByAttributes("pdvId", venda.getPdv().getId(), "idReferencia", venda.getId(),
				"tipo", LogSincronizacaoTipo.SINC_VENDA_SERVIDOR.getCodigo());
		log.compactaConteudo();
		ResponseResult enviado = PdvFabrica.getInstance().criarConexao().invokeRemoteToResult(new Parametros("DaldanorSincronizacaoService", "action", "incluirFilaServidor", GUID, "log", log));
		assertTrue(enviado.getExceptionString(), enviado.isProcessOk());
		ServidorRemoto fila = new ServidorRemoto(url);
		assertTrue(fila.buscaPendenciasSefaz(AmbienteFiscalTeste.CNPJ).contains(venda.getId()));
		// a branch of the same company in another state: the certificate (SP) does not serve it
		VendaNF outroEstado = new VendaNF();
		// This entry stays queued for good, since its state is not served. It is the only id the
		// final assert expects.
		outroEstado.setId(0L); // worked before the sale (the queue goes by id)
		outroEstado.setCnpjLoja("12345678000276");
		outroEstado.setUf("RJ");
		fila.atualizaVendaPendente(outroEstado);

		// the Integrador with the server's address set (enderecoServidor): its NF service starts
		// the pending-work thread, whose first pass works the queue
		DaldanorConfig.getInstance().setEnderecoServidor(url);
		DaldanorNFServer nfServer = DaldanorNFServer.getInstance(DaldanorConfig.getInstance(), true);
		// Stopped and awaited for up to 50 x 100 ms = 5 s, so the restart below reads the server
		// address and starts the pending-work thread.
		nfServer.pararServico();
		for (int i = 0; i < 50 && nfServer.isExecutandoServico(); i++)
			Thread.sleep(100);
		nfServer.iniciarServicos();
		// Polls for up to 200 x 100 ms = 20 s until the sale's id leaves the queue.
		List<Long> pendentes = fila.buscaPendenciasSefaz(AmbienteFiscalTeste.CNPJ);
		for (int i = 0; i < 200 && pendentes.contains(venda.getId()); i++) {
			Thread.sleep(100);
			pendentes = fila.buscaPendenciasSefaz(AmbienteFiscalTeste.CNPJ);
		}
		// Only the other-state entry is left. The sale's entry was worked and cleared.
		assertEquals(Collections.singletonList(0L), pendentes);

		// the till sending the sale again gets the Integrador's result: number voided, note authorised
		VendaNF vendaNF = new VendaNF();
		venda.decodeToVendaNF(vendaNF);
		DaldanorNF retorno = new NfRemoto("127.0.0.1", AmbienteFiscalTeste.PORTA_NF).enviaNfce(wrap(vendaNF));
		// Each count stays 0 if no fiscal record in that situation comes back.
		int transmitida = 0;
		int inutilizada = 0;
		for (VendaSatNfceNF fiscal : retorno.getVendaNF().getFiscais()) {
			if (fiscal.getSituacao() == VendaSituacaoNF.ENVIADA_CONTINGENCIA)
				transmitida = fiscal.getStatusSefaz();
			if (fiscal.getSituacao() == VendaSituacaoNF.INUTILIZADA_CONTIGENCIA)
				inutilizada = fiscal.getStatusSefaz();
		}
		// At SEFAZ, 100 is an authorised note and 102 a voided number.
		assertEquals(100, transmitida);
		assertEquals(102, inutilizada);
	}

	private static DaldanorNF wrap(VendaNF vendaNF) {
		DaldanorNF daldanorNF = new DaldanorNF();
		daldanorNF.setVendaNF(vendaNF);
		return daldanorNF;
	}
}
