package daldanor.integracao.cupomverde.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import daldanor.common.persistance.Dao;
import daldanor.common.utils.StringUtil;
import daldanor.daos.ConfigServicoDao;
import daldanor.daos.VendaSATNFCeDao;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoCupomVerde;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.StandInIntegracoes;
import daldanor.integracao.cupomverde.entidade.CupomVerdeConsultaCpf;
import daldanor.integracao.cupomverde.entidade.CupomVerdeResponse;
import daldanor.service.CaixaTeste;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CupomVerdeServiceTest {

	private static final String CHAVE = "CFe35261211222333000181590000000010000150000016";
	private StandInIntegracoes standIn;
	private CupomVerdeService cupomVerde;

	@Before
	public void inicia() throws Exception {
		CaixaTeste.prepara();
		standIn = new StandInIntegracoes();
		zeraInstancia();
		Dao.getDao(ConfigServicoDao.class).deleteByFilter("1 = 1");
		ConfigServicoCupomVerde cv = new ConfigServicoCupomVerde();
		cv.setHostAmbiente(standIn.url("cupomverde"));
		cv.setTokeAcesso("chave-cupom-verde");
		ConfigServico cfg = new ConfigServico();
		cfg.setTipoServico(TipoServico.CUPOM_VERDE);
		cfg.setDescricao("Cupom Verde");
		cfg.setLojaId(CaixaTeste.loja.getId());
		cfg.setAtivo(true);
		cfg.setClasseConfig(ConfigServicoCupomVerde.class.getName());
		cfg.setConfiguracao(daldanor.common.serializer.DaldanorGson.getGson().toJson(cv));
		Dao.getDao(ConfigServicoDao.class).insert(cfg);
		cupomVerde = CupomVerdeService.get(CaixaTeste.pdv);
	}

	@After
	public void para() throws Exception {
		standIn.para();
		Dao.getDao(ConfigServicoDao.class).deleteByFilter("1 = 1");
		zeraInstancia();
	}

	private static void zeraInstancia() throws Exception {
		Field f = CupomVerdeService.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void consultaNaAberturaEnviaNoEncerramentoECancela() throws Exception {
		CupomVerdeConsultaCpf consulta = new CupomVerdeConsultaCpf();
		consulta.setCpf("12345678909");
		assertTrue(cupomVerde.consultaCpf(consulta).isCupomSempreVerde());

		Venda venda = CaixaTeste.venda(24.9);
		venda.setSituacao(VendaSituacao.FECHADA);
		VendaSATNFCe sat = new VendaSATNFCe();
		sat.setVendaId(venda.getId());
		sat.setSituacao(VendaSituacao.FECHADA);
		sat.setChaveCFe(CHAVE);
		String xml = "<CFe><infCFe Id=\"" + CHAVE + "\" versao=\"0.08\"></infCFe></CFe>";
		sat.setArqCFeSAT(Base64.getEncoder().encode(xml.getBytes(StandardCharsets.UTF_8)));
		Dao.getDaoMov(VendaSATNFCeDao.class).insert(sat);
		if (!venda.getSatNFCe().contains(sat)) {
			venda.getSatNFCe().add(sat);
		}

		CupomVerdeResponse enviado = cupomVerde.enviaCupom("12345678909", venda);
		assertNull(enviado.getMsgErro());
		assertTrue(enviado.getQrCode().endsWith(CHAVE.replaceAll("\\D", "")));

		assertNull(cupomVerde.cancelaCupom(sat).getMsgErro());
		assertEquals("CANCELADO", standIn.dados().getAsJsonObject("cupomVerde").getAsJsonObject("cupons")
				.getAsJsonObject(CHAVE.replaceAll("\\D", "")).get("situacao").getAsString());
		// a second cancel is "NotFoundError": taken as already cancelled, not queued for retry
		assertTrue(StringUtil.nullOrEmpty(cupomVerde.cancelaCupom(sat).getMsgErro()));
	}
}
