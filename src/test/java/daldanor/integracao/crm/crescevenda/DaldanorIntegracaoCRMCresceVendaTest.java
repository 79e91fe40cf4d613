package daldanor.integracao.crm.crescevenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import daldanor.integracao.StandInIntegracoes;
import daldanor.integracao.crm.CrmTipo;
import daldanor.integracao.crm.CrmTipoCadastro;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.DaldanorIntegracaoCRM;
import daldanor.integracao.crm.DaldanorIntegracaoCRMFactory;
import daldanor.integracao.crm.configs.ConfigServicoCrmCresceVenda;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DaldanorIntegracaoCRMCresceVendaTest {

	private StandInIntegracoes standIn;
	private DaldanorIntegracaoCRM crm;

	@Before
	public void inicia() throws Exception {
		standIn = new StandInIntegracoes();
		crm = DaldanorIntegracaoCRMFactory.criaIntegracao(StandInIntegracoes.config(ConfigServicoCrmCresceVenda.class, "{hostName:'"
				+ standIn.url("crescevendas") + "',usuario:'loja@exemplo.com.br',senha:'token-cresce',utilizaServicoPdv:true,"
				+ "utilizaServicoVendaEstorno:true,utilizaServicoConsultaOferta:true,tabelaPrecoId:1}"));
	}

	@After
	public void para() {
		standIn.para();
	}

	@Test
	public void identificaPrecificaEnviaECancelaVenda() throws Exception {
		assertEquals(CrmTipoCadastro.CADASTRADO, crm.consultaCliente(StandInIntegracoes.cliente(CrmTipo.CRM_CRESCE_VENDAS, "12345678909")).getCadastrado());
		assertEquals(CrmTipoCadastro.NAO_CADASTRADO, crm.consultaCliente(StandInIntegracoes.cliente(CrmTipo.CRM_CRESCE_VENDAS, "71428793860")).getCadastrado());

		CrmVenda venda = crm.consultaVenda(StandInIntegracoes.venda(CrmTipo.CRM_CRESCE_VENDAS, "12345678909"));
		assertEquals(4.0, venda.getItens().get(0).getValorDesconto(), 0.001);
		assertEquals(70.7, venda.getValorLiquido(), 0.001);

		assertNull(crm.enviaVenda(venda));
		assertEquals("RECEBIDA", standIn.ultimaVenda().get("situacao").getAsString());
		assertNull(crm.estornaVenda(venda));
		assertEquals("CANCELADA", standIn.ultimaVenda().get("situacao").getAsString());
	}
}
