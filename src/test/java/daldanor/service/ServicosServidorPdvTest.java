package daldanor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import daldanor.common.persistance.Dao;
import daldanor.daos.ConfigServicoDao;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.tuples.Tuple2;
import daldanor.entidades.ContraVale;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaSituacao;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.StandInIntegracoes;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmTipo;
import daldanor.integracao.crm.CrmTipoCadastro;
import daldanor.integracao.crm.configs.ConfigServicoCrmPetCamp;
import daldanor.integracao.crm.configs.ConfigServicoCrmVortice;
import daldanor.sincronizacao.DaldanorSincronizacao;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.pdvserver.PdvServerStub;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The till's calls answered by the Pdv Server stand-in: CRM with utilizaServicoPdv false
 * (CrmService sends them through DaldanorSincronizacao to the server, which calls the vendor, the
 * integrations stand-in, with the config the server keeps) and the contra vale check.
 */
public class ServicosServidorPdvTest {

	private static final String GUID = "6f1c2a9e-0b7d-4c1e-9a55-3d2f8e7b1c40";
	private static final String PETCAMP = System.getProperty("petcamp.host", "127.0.0.1:3307");

	private static StandInIntegracoes vendedor;
	private static PdvServerStub servidor;
	private static File dadosServidor;

	@BeforeClass
	public static void inicia() throws Exception {
		vendedor = new StandInIntegracoes();
		dadosServidor = Files.createTempDirectory("pdvserver").toFile();
		JsonObject dados = JsonParser.parseString(Files.readString(new File("stubs/pdvserver-data/dados.json").toPath())).getAsJsonObject();
		// the same config on the server and, with utilizaServicoPdv false, on the till
		String config = "{\"hostName\":\"" + vendedor.url("vortice")
				+ "\",\"usuario\":\"pdv\",\"senha\":\"segredo\",\"utilizaServicoConsulta\":true,\"utilizaServicoVendaEstorno\":true,\"utilizaServicoPdv\":false}";
		// added to the server's own CRM configs (PetCamp's among them, at -Dpetcamp.host when given)
		JsonObject crm = dados.getAsJsonObject("servidor").getAsJsonObject("crm");
		// Adds the Vórtice config to the CRM configs the server already reads, and points PetCamp
		// at the host:port from -Dpetcamp.host. Both changes go into a copy written to the temp
		// folder, so the checked-in file stays as it is.
		crm.add("CRM_VORTICE", JsonParser.parseString(config));
		crm.getAsJsonObject("CRM_PET_CAMP").addProperty("hostName", PETCAMP);
		Files.write(new File(dadosServidor, "dados.json").toPath(), dados.toString().getBytes(StandardCharsets.UTF_8));
		servidor = new PdvServerStub(0, dadosServidor);
		servidor.inicia();

		File pasta = Files.createTempDirectory("pdv").toFile();
		PdvFabricaTeste.doServidor(servidor.getPorta(), GUID, pasta);
		CaixaTeste.prepara();
		// Empties the table so the Vórtice row below is the only config the till starts with. Rows
		// that tests add are removed by the same filter in para.
		Dao.getDao(ConfigServicoDao.class).deleteByFilter("1 = 1");
		ConfigServico cfg = new ConfigServico();
		cfg.setTipoServico(TipoServico.CRM_VORTICE);
		cfg.setDescricao("CRM Vórtice");
		cfg.setLojaId(CaixaTeste.loja.getId());
		cfg.setAtivo(true);
		cfg.setClasseConfig(ConfigServicoCrmVortice.class.getName());
		// This is the same JSON the server holds, so utilizaServicoPdv is false on the till as
		// well.
		cfg.setConfiguracao(config);
		Dao.getDao(ConfigServicoDao.class).insert(cfg);
	}

	@AfterClass
	public static void para() {
		Dao.getDao(ConfigServicoDao.class).deleteByFilter("1 = 1");
		servidor.para();
		vendedor.para();
	}

	/**
	 * Returns the whole log written since the stub started. Tests look for lines of the form "GUID
	 * Service/method".
	 */
	private static String chamadas() throws Exception {
		return Files.readString(new File(dadosServidor, "chamadas.log").toPath());
	}

	@Test
	public void consultaEVendaPassamPeloServidor() throws Exception {
		CrmService crm = CrmService.getInstance();
		CrmConsultaClienteResposta resposta = crm.consultaCliente(StandInIntegracoes.cliente(CrmTipo.CRM_VORTICE, "12345678909"));
		assertEquals(CrmTipoCadastro.CADASTRADO, resposta.getCadastrado());
		// The call must show up both in the server's log and as the vendor's GET. A call that
		// skipped the server would fail the first check.
		assertTrue(chamadas().contains(GUID + " CrmService/consultaCliente"));
		assertTrue(vendedor.registro().contains("GET /pessoa/cpf/12345678909"));

		Venda venda = CaixaTeste.venda(24.9);
		venda.getItens().get(0).setCodigoInformado("7891000100103");
		venda.setCpfCnpjCliente("12345678909");
		venda.setSituacao(VendaSituacao.FECHADA);
		// The sale is closed, carries the CPF and gives its item a barcode. The vendor's last
		// recorded sale then shows situacao RECEBIDA and valor 24.9.
		crm.enviaVendaCrm(venda, CrmTipo.CRM_VORTICE);
		assertTrue(chamadas().contains(GUID + " CrmService/enviaVendaCrm"));
		assertEquals("RECEBIDA", vendedor.ultimaVenda().get("situacao").getAsString());
		assertEquals(24.9, vendedor.ultimaVenda().get("valor").getAsDouble(), 0.001);
	}

	/**
	 * PetCamp's config always sends the till's calls to the server (utilizaServicoPdv is false
	 * whatever is stored), so the till's row needs no address: the server's data holds it.
	 */
	@Test
	public void petCampPeloServidor() throws Exception {
		// This only tries to connect. A malformed host:port also throws inside the try, because
		// resource setup counts as part of the try. In either case the test is skipped, not
		// failed.
		try (Socket s = new Socket(PETCAMP.split(":")[0], Integer.parseInt(PETCAMP.split(":")[1]))) {
		} catch (Exception e) {
			Assume.assumeNoException("Banco PetCamp (MariaDB) não está no ar em " + PETCAMP, e);
		}
		ConfigServico cfg = new ConfigServico();
		cfg.setTipoServico(TipoServico.CRM_PET_CAMP);
		cfg.setLojaId(CaixaTeste.loja.getId());
		cfg.setAtivo(true);
		cfg.setClasseConfig(ConfigServicoCrmPetCamp.class.getName());
		// The row stores no address, yet the lookup still answers with the name. The host comes
		// from the server's data.
		cfg.setConfiguracao("{}");
		Dao.getDao(ConfigServicoDao.class).insert(cfg);
		assertEquals("MARIA DA SILVA", CrmService.getInstance().consultaCliente(StandInIntegracoes.cliente(CrmTipo.CRM_PET_CAMP, "12345678909")).getNome());
	}

	@Test
	public void crmSemConfiguracaoNoServidorNaoResponde() throws Exception {
		// CRM_PROPZ has no config on the server, so it answers null. The call goes straight
		// through DaldanorSincronizacao, not CrmService.
		assertNull(DaldanorSincronizacao.getInstance().enviaCrmConsutaCliente(StandInIntegracoes.cliente(CrmTipo.CRM_PROPZ, "12345678909")));
		assertTrue(chamadas().contains(GUID + " CrmService/consultaCliente"));
	}

	/**
	 * A sale that gave 5.00 change as a contra vale, as the queue leaves it on the server; the
	 * voucher is found by code or CPF, used by one sale only, and freed again.
	 */
	@Test
	public void contraValeEmitidoUtilizadoUmaVez() throws Exception {
		Venda emissao = CaixaTeste.venda(15.0);
		emissao.setSituacao(VendaSituacao.FECHADA);
		FinalizadoraValor troco = CaixaTeste.pagamento(emissao, CaixaTeste.finalizadora(12, FinalizadoraTipo.CONTRAVALE, 0), -5.0);
		troco.setId(77L);
		documento(troco, FinalizadoraDocTipo.CONTRA_VALE_CODIGO, "1000010000154");
		documento(troco, FinalizadoraDocTipo.CONTRA_VALE_CPF_CNPJ, "12345678909");
		emissao.getFinalizadoras().add(troco);
		File recebidos = new File(dadosServidor, "recebidos/" + GUID);
		recebidos.mkdirs();
		// The file is named with the sync type code, then "_", then the sale id, inside
		// recebidos/GUID. This is where the stub looks for sales the queue has delivered.
		Files.write(new File(recebidos, LogSincronizacaoTipo.SINC_VENDA_SERVIDOR.getCodigo() + "_" + emissao.getId() + ".json").toPath(),
				DaldanorGson.getGson().toJson(emissao).getBytes(StandardCharsets.UTF_8));

		DaldanorSincronizacao sinc = DaldanorSincronizacao.getInstance();
		// The CPF is given with punctuation but matches the document stored with digits only.
		List<ContraVale> porCpf = sinc.buscaContraVale("123.456.789-09").a;
		assertEquals(1, porCpf.size());
		assertEquals(1000010000154L, porCpf.get(0).getCodigo());
		assertEquals(5.0, porCpf.get(0).getValor(), 0.001);

		// A null message (field a) means the voucher was taken by sale 501. A second sale gets the
		// message back with b set to true.
		assertNull(sinc.utilizaContraVale(501L, 1000010000154L).a);
		Tuple2<String, Boolean> outraVenda = sinc.utilizaContraVale(502L, 1000010000154L);
		assertTrue(outraVenda.b);
		assertEquals("Contra vale 1000010000154 já utilizado.", outraVenda.a);
		assertEquals(Long.valueOf(501L), sinc.buscaContraVale("1000010000154").a.get(0).getVendaIdUtilizacao());
		// Once used, the voucher is still found by its code, with vendaIdUtilizacao 501. A CPF
		// search leaves it out.
		assertTrue(sinc.buscaContraVale("12345678909").a.isEmpty());

		assertTrue(sinc.desUtilizaContraVale(1000010000154L));
		// After desUtilizaContraVale the voucher is free again and shows up in the CPF search.
		assertEquals(1, sinc.buscaContraVale("12345678909").a.size());
	}

	/**
	 * Links the document to the payment and adds it to the payment's list, so the document and the
	 * payment point at each other.
	 */
	private static void documento(FinalizadoraValor fv, FinalizadoraDocTipo tipo, String valor) {
		FinalizadoraValorDoc doc = new FinalizadoraValorDoc();
		doc.setFinalizadoraValor(fv);
		doc.setDocTipo(tipo);
		doc.setValor(valor);
		fv.getDocumentos().add(doc);
	}
}
