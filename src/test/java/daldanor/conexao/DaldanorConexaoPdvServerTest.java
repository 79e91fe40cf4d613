/*
 * Runs DaldanorConexaoPdvServer against a PdvServerStub that is started once per class, on a free
 * port, with dados.json copied into a temporary folder. Every remote call goes through chama,
 * which wraps the service, the "action" type, the method name, the caller's guid and alternating
 * name/value parameters in Parametros. File downloads reuse Parametros with the "file" type plus a
 * local destination. All tests share one server, so state one leaves behind, such as queued logs
 * or logged-in operators, is visible to the others.
 */
package daldanor.conexao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import daldanor.common.process.ResponseResult;
import daldanor.common.tuples.Tuple4;
import daldanor.common.utils.DaldanorMD5;
import daldanor.common.utils.DateUtils;
import daldanor.entidades.CargaGerada;
import daldanor.entidades.LogSincronizacao;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.PdvValor;
import daldanor.pdv.DaldanorConexao.Parametros;
import daldanor.service.ErroCompatibilidade;
import daldanor.service.PdvValidacao;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.pdvserver.PdvServerStub;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

/**
 * The till's server link (DaldanorConexaoPdvServer) against the Pdv Server stand-in: carga and
 * template download with the md5 check, the licence refusal, the upload queue.
 */
public class DaldanorConexaoPdvServerTest {

	/**
	 * This guid is present in the server's data. It serves both as the caller's identity and
	 * inside PdvValidacao.
	 */
	static final String GUID = "6f1c2a9e-0b7d-4c1e-9a55-3d2f8e7b1c40";
	static final String SERVICO = "DaldanorSincronizacaoService";

	private static File dir;
	private static PdvServerStub servidor;
	private static DaldanorConexaoPdvServer conexao;

	@BeforeClass
	public static void iniciaServidor() throws Exception {
		dir = Files.createTempDirectory("pdvserver").toFile();
		Files.copy(new File("stubs/pdvserver-data/dados.json").toPath(), new File(dir, "dados.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Port 0 lets the server pick a free port, which getPorta then reports for the base URL.
		servidor = new PdvServerStub(0, dir);
		servidor.inicia();
		// The connection is bound to this server's URL once and reused by every test.
		conexao = DaldanorConexaoPdvServer.getInstance("http://127.0.0.1:" + servidor.getPorta());
	}

	@AfterClass
	public static void paraServidor() {
		servidor.para();
	}

	private static PdvValidacao validacao() {
		return new PdvValidacao(1, 1, GUID);
	}

	private ResponseResult chama(String metodo, String guid, Object... params) {
		// params must alternate name and value, as in "pdvValidacao", validacao(); an odd count
		// would leave a name without a value.
		return conexao.invokeRemoteToResult(new Parametros(SERVICO, "action", metodo, guid, params));
	}

	@Test
	public void cargaBaixadaConfereMd5ETemOCadastroDaLoja() throws Exception {
		// status and ultimaCarga are passed as named parameters even though their values are null.
		ResponseResult ret = chama("verificaCarga", GUID, "pdvValidacao", validacao(), "hostAddress", "127.0.0.1", "versao", "3.13.07.c",
				"status", null, "ultimaCarga", null);
		assertTrue(ret.isProcessOk());
		CargaGerada carga = (CargaGerada) ret.getResult();

		File destino = new File(dir, "baixado.db");
		// The file is addressed by folder and name, so service and method are null. The name is
		// the carga timestamp without separators plus ".db".
		ResponseResult download = conexao.invokeDownload(new Parametros(null, "file", null, GUID, "path", "cargatabelas/1",
				"file", DateUtils.dateToStr(carga.getDataHora(), DateUtils.FormatsDate.DATE_TIME_ENGLISH_NO_MASK) + ".db"), destino);
		assertTrue(download.isProcessOk());
		try (InputStream in = new FileInputStream(destino)) {
			// The MD5 of the downloaded bytes must equal the one the server announced in
			// CargaGerada.
			assertEquals(carga.getMd5(), DaldanorMD5.getMD5(in));
		}
		// The carga is a SQLite database, and it must hold this till's pdv row with codigo 1.
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + destino.getAbsolutePath());
				ResultSet rs = c.createStatement().executeQuery("select codigo from pdv where guidDispositivo = '" + GUID + "'")) {
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
		}
	}

	@Test
	public void templateDoMovimentoSoParaAMesmaVersao() throws Exception {
		// This local variable hides the static folder. Its result is a server-side folder, passed
		// back unchanged as fullPath.
		ResponseResult dir = chama("downloadTemplateDir", GUID, "versao", "3.13.07.c");
		assertTrue(dir.isProcessOk());
		File destino = File.createTempFile("mov", ".db");
		assertTrue(conexao.invokeDownload(new Parametros(null, "file", null, GUID, "fullPath", dir.getResult(), "file", "pdvMov.db"), destino).isProcessOk());
		assertTrue(destino.length() > 0);

		// Any version other than the server's own gets a failed result whose exception text
		// carries the message.
		ResponseResult outraVersao = chama("downloadTemplateDir", GUID, "versao", "3.12.00");
		assertFalse(outraVersao.isProcessOk());
		assertTrue(outraVersao.getExceptionString().contains("Versão do PDV diferente do servidor"));
	}

	@Test
	public void guidDesconhecidoNaoAutenticaEIncompativel() {
		// A guid that is absent from the server's data.
		String outro = "00000000-0000-0000-0000-000000000000";
		ResponseResult ret = chama("verificaCarga", outro, "pdvValidacao", new PdvValidacao(1, 1, outro));
		// For an unknown guid, verificaCarga fails with an authentication error, while
		// checaCompatibilidadePdvServer below succeeds and reports ERROGUID as its result.
		assertFalse(ret.isProcessOk());
		assertTrue(ret.getExceptionString().contains("AuthenticationException"));

		assertEquals(ErroCompatibilidade.ERROGUID, chama("checaCompatibilidadePdvServer", outro, "versaoPdv", "3.13.07.c",
				"pdvValidacao", new PdvValidacao(1, 1, outro)).getResult());
		// A known guid with an old till version gives ERROPDV, and the matching version gives
		// SEMERRO.
		assertEquals(ErroCompatibilidade.ERROPDV, chama("checaCompatibilidadePdvServer", GUID, "versaoPdv", "1.0",
				"pdvValidacao", validacao()).getResult());
		assertEquals(ErroCompatibilidade.SEMERRO, chama("checaCompatibilidadePdvServer", GUID, "versaoPdv", "3.13.07.c",
				"pdvValidacao", validacao()).getResult());
	}

	@Test
	public void licencaSempreRecusada() {
		ResponseResult ret = chama("registraLicenca", GUID, "pdvValidacao", validacao(), "registra", true);
		// The call itself succeeds; the refusal shows only in the returned text not starting with
		// "OK".
		assertTrue(ret.isProcessOk());
		assertFalse(((String) ret.getResult()).startsWith("OK"));
	}

	@Test
	public void filaRecebidaEntraNasUltimasInfosDoPdv() {
		PdvValor abertura = new PdvValor();
		abertura.setTipo(daldanor.entidades.PdvValorTipo.ABERTURA);
		abertura.setDataHora(new java.util.Date());
		abertura.setCoo(41);
		LogSincronizacao log = new LogSincronizacao();
		log.setIdReferencia(7L);
		log.setTipo(LogSincronizacaoTipo.SINC_ABERTURA_SERVIDOR);
		// The opening is serialized with the project's Gson and then compressed inside the log
		// before it is sent.
		log.setConteudo(daldanor.common.serializer.DaldanorGson.getGson().toJson(abertura).getBytes());
		log.compactaConteudo();

		ResponseResult ret = chama("incluirFilaServidor", GUID, "log", log);
		assertTrue(ret.isProcessOk());
		LogSincronizacao recebido = (LogSincronizacao) ret.getResult();
		// The server assigns an id and sends back no log text.
		assertNotNull(recebido.getId());
		assertNull(recebido.getLogTexto());

		@SuppressWarnings("unchecked")
		Tuple4<Integer, Integer, PdvValor, PdvValor> info = (Tuple4<Integer, Integer, PdvValor, PdvValor>) chama("ultimasInfoPdv", GUID,
				"pdvValidacao", validacao()).getResult();
		// The latest info reflects the queued opening: its COO 41 comes back as the first element
		// and inside the third, while the fourth is null.
		assertEquals(Integer.valueOf(41), info.a);
		assertEquals(41, info.c.getCoo());
		assertNull(info.d);
	}

	@Test
	public void operadorSoPodeEstarEmUmPdv() {
		String guid2 = "0d5b7c3a-4e21-4f88-b1a9-7c6e2f9d0a13";
		// Operator 1 logs in on the first till. The second till is then refused until
		// removeOperadorDoPdv frees the operator, after which it succeeds. The operator stays
		// logged in on the second till on the shared server.
		assertEquals(Boolean.TRUE, chama("validaEguardaOperadorLogado", GUID, "operadorCodigo", 1, "pdvValidacao", validacao()).getResult());
		assertEquals(Boolean.FALSE, chama("validaEguardaOperadorLogado", guid2, "operadorCodigo", 1, "pdvValidacao", new PdvValidacao(1, 2, guid2)).getResult());
		chama("removeOperadorDoPdv", GUID, "operadorCodigo", 1, "pdvValidacao", validacao());
		assertEquals(Boolean.TRUE, chama("validaEguardaOperadorLogado", guid2, "operadorCodigo", 1, "pdvValidacao", new PdvValidacao(1, 2, guid2)).getResult());
	}
}
