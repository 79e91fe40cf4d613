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
		CrmConsultaClienteResposta ana = crm.consultaCliente(StandInIntegracoes.cliente(CrmTipo.CRM_BEM_ESTAR, "39053344705"));
		assertEquals(CrmTipoCadastro.CADASTRADO, ana.getCadastrado());
		assertTrue(ana.isClienteColaborador());

		CrmVenda venda = crm.consultaVenda(StandInIntegracoes.venda(CrmTipo.CRM_BEM_ESTAR, "39053344705"));
		// personalised price 22.90 on the 2 units of the promotion
		assertEquals(4.0, venda.getItens().get(0).getValorDesconto(), 0.001);

		crm.enviaVenda(venda);
		assertEquals(1, standIn.ultimaVenda().getAsJsonObject("conteudo").getAsJsonArray("carrinho").size());
	}
}
