/*
 * Covers the RetailThink CRM integration. With valid credentials a customer is identified and a
 * sale is sent; with a wrong password the identification fails with a message instead of throwing.
 * Both integrations use the host from StandInIntegracoes and differ in senha and in some of the
 * config flags.
 */
package daldanor.integracao.crm.retailthink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import daldanor.integracao.StandInIntegracoes;
import daldanor.integracao.crm.CrmTipo;
import daldanor.integracao.crm.CrmTipoCadastro;
import daldanor.integracao.crm.DaldanorIntegracaoCRM;
import daldanor.integracao.crm.DaldanorIntegracaoCRMFactory;
import daldanor.integracao.crm.configs.ConfigServicoCrmRetailThink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DaldanorIntegracaoCRMRetailThinkTest {

	private StandInIntegracoes standIn;
	private DaldanorIntegracaoCRM crm;

	@Before
	public void inicia() throws Exception {
		standIn = new StandInIntegracoes();
		// Enables the consultation and the sale and reversal services; tabelaPrecoId selects price
		// table 1.
		crm = DaldanorIntegracaoCRMFactory.criaIntegracao(StandInIntegracoes.config(ConfigServicoCrmRetailThink.class, "{hostName:'"
				+ standIn.url("retailthink") + "',usuario:'pdv',senha:'segredo',utilizaServicoPdv:true,utilizaServicoConsulta:true,"
				+ "utilizaServicoVendaEstorno:true,tabelaPrecoId:1}"));
	}

	@After
	public void para() {
		standIn.para();
	}

	@Test
	public void identificaEEnviaVenda() throws Exception {
		assertEquals(CrmTipoCadastro.CADASTRADO, crm.consultaCliente(StandInIntegracoes.cliente(CrmTipo.CRM_RETAIL_THINK, "12345678909")).getCadastrado());
		assertNull(crm.enviaVenda(StandInIntegracoes.venda(CrmTipo.CRM_RETAIL_THINK, "12345678909")));
		// The stored sale must name retailthink in its vendedor field.
		assertEquals("retailthink", standIn.ultimaVenda().get("vendedor").getAsString());
	}

	@Test
	public void credencialErradaNaoIdentifica() throws Exception {
		// Same user with a different password and without the sale and reversal flag.
		DaldanorIntegracaoCRM semSenha = DaldanorIntegracaoCRMFactory.criaIntegracao(StandInIntegracoes.config(ConfigServicoCrmRetailThink.class,
				"{hostName:'" + standIn.url("retailthink") + "',usuario:'pdv',senha:'outra',utilizaServicoPdv:true,utilizaServicoConsulta:true}"));
		// The authentication failure comes back as getMensagemErro on the response, so the caller
		// receives the text rather than an exception.
		assertEquals("Credenciais inválidas", semSenha.consultaCliente(StandInIntegracoes.cliente(CrmTipo.CRM_RETAIL_THINK, "12345678909")).getMensagemErro());
	}
}
