package daldanor.integracao.crm.bemestar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import daldanor.integracao.StandInIntegracoes;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmTipo;
import daldanor.integracao.crm.CrmTipoCadastro;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.DaldanorIntegracaoCRM;
import daldanor.integracao.crm.DaldanorIntegracaoCRMFactory;
import daldanor.integracao.crm.configs.ConfigServicoCrmBemEstar;

import stubs.integracao.IntegracoesStandIn;

import java.io.File;
import java.nio.file.Files;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DaldanorIntegracaoCRMBemEstarTest {

	private StandInIntegracoes standIn;
	private DaldanorIntegracaoCRM crm;

	@Before
	public void inicia() throws Exception {
		standIn = new StandInIntegracoes();
		crm = DaldanorIntegracaoCRMFactory.criaIntegracao(StandInIntegracoes.config(ConfigServicoCrmBemEstar.class,
				"{hostName:'" + standIn.url("bemestar") + "',utilizaServicoPdv:true}"));
	}

	@After
	public void para() {
		standIn.para();
	}

	@Test
	public void colaboradorPromocaoPersonalizadaECarrinho() throws Exception {
		// This CPF must come back as a registered customer flagged as an employee.
		CrmConsultaClienteResposta ana = crm.consultaCliente(StandInIntegracoes.cliente(CrmTipo.CRM_BEM_ESTAR, "39053344705"));
		assertEquals(CrmTipoCadastro.CADASTRADO, ana.getCadastrado());
		assertTrue(ana.isClienteColaborador());

		CrmVenda venda = crm.consultaVenda(StandInIntegracoes.venda(CrmTipo.CRM_BEM_ESTAR, "39053344705"));
		// personalised price 22.90 on the 2 units of the promotion
		assertEquals(4.0, venda.getItens().get(0).getValorDesconto(), 0.001);

		crm.enviaVenda(venda);
		assertEquals(1, standIn.ultimaVenda().getAsJsonObject("conteudo").getAsJsonArray("carrinho").size());
	}

	@Test
	public void promocaoSobreParteDasUnidadesMantemAQuantidadeVendida() {
		CrmVenda venda = crm.consultaVenda(StandInIntegracoes.venda(CrmTipo.CRM_BEM_ESTAR, "39053344705"));
		// the promotion covers 2 of the 3 units sold; the item still holds the 3 units
		assertEquals(3.0, venda.getItens().get(0).getQtde(), 0.001);
	}

	@Test
	public void duasPromocoesNoMesmoItemSomamODescontoDoItem() throws Exception {
		// a second offer for the rice, its barcode with a leading zero (barcodes are compared as numbers)
		JsonObject dados = standIn.dados();
		JsonObject oferta = new JsonObject();
		oferta.addProperty("codigoInterno", "1");
		oferta.addProperty("preco", 24.9);
		oferta.addProperty("desconto", 1.0);
		oferta.addProperty("qtdeMaxima", 1);
		dados.getAsJsonObject("ofertas").add("07891000100103", oferta);
		Files.writeString(new File(standIn.pasta, "dados.json").toPath(), dados.toString());
		IntegracoesStandIn outro = new IntegracoesStandIn(0, standIn.pasta, 0);
		outro.inicia();
		try {
			DaldanorIntegracaoCRM crm2 = DaldanorIntegracaoCRMFactory.criaIntegracao(StandInIntegracoes.config(ConfigServicoCrmBemEstar.class,
					"{hostName:'http://127.0.0.1:" + outro.getPorta() + "/bemestar',utilizaServicoPdv:true}"));
			CrmVenda venda = crm2.consultaVenda(StandInIntegracoes.venda(CrmTipo.CRM_BEM_ESTAR, "39053344705"));
			// the sale total went down by both promotions, so the item discount holds both
			assertEquals(venda.getValorBruto() - venda.getValorLiquido(), venda.getItens().get(0).getValorDesconto(), 0.001);
		} finally {
			outro.para();
		}
	}
}
