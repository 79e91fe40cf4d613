/*
 * Exercises the Intellisys CRM integration against the service at the URL that StandInIntegracoes
 * gives. The factory builds the integration from a JSON config pointing at that URL. Each test
 * sends or reverses a sale and reads back what the service recorded through ultimaVenda. A null
 * return from enviaVenda or estornaVenda is what the tests accept as success, and a non-null
 * return marks a refused call.
 */
package daldanor.integracao.crm.intellisys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import daldanor.integracao.StandInIntegracoes;
import daldanor.integracao.crm.CrmTipo;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.DaldanorIntegracaoCRM;
import daldanor.integracao.crm.DaldanorIntegracaoCRMFactory;
import daldanor.integracao.crm.configs.ConfigServicoCrmIntellisys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DaldanorIntegracaoCrmIntellisysTest {

	private StandInIntegracoes standIn;
	private DaldanorIntegracaoCRM crm;

	@Before
	public void inicia() throws Exception {
		standIn = new StandInIntegracoes();
		// The config is a JSON literal built around the service URL, and utilizaServicoPdv is
		// switched on so the integration calls the service.
		crm = DaldanorIntegracaoCRMFactory.criaIntegracao(StandInIntegracoes.config(ConfigServicoCrmIntellisys.class,
				"{hostName:'" + standIn.url("intellisys") + "',utilizaServicoPdv:true}"));
	}

	@After
	public void para() {
		standIn.para();
	}

	@Test
	public void enviaVendaNoEncerramentoECancela() throws Exception {
		CrmVenda venda = StandInIntegracoes.venda(CrmTipo.CRM_INTELLISYS, "12345678909");
		assertNull(crm.enviaVenda(venda));
		// 74.7 is the total the service stored for the standard sale built by
		// StandInIntegracoes.venda.
		assertEquals(74.7, standIn.ultimaVenda().get("valor").getAsDouble(), 0.001);
		assertNull(crm.estornaVenda(venda));
		assertEquals("CANCELADA", standIn.ultimaVenda().get("situacao").getAsString());

		CrmVenda outra = StandInIntegracoes.venda(CrmTipo.CRM_INTELLISYS, "12345678909");
		// Only the COO differs from the sale sent above, and with 99 the reversal has no matching
		// sale, so it must come back non-null.
		outra.setCoo(99);
		assertNotNull(crm.estornaVenda(outra));
	}

	@Test
	public void formatoDaldanorLEnviaAVendaInteira() throws Exception {
		// xmlFormatoDaldanorL switches the payload format, and the check reads the id the service
		// stored for the whole sale.
		DaldanorIntegracaoCRM completo = DaldanorIntegracaoCRMFactory.criaIntegracao(StandInIntegracoes.config(ConfigServicoCrmIntellisys.class,
				"{hostName:'" + standIn.url("intellisys") + "',utilizaServicoPdv:true,xmlFormatoDaldanorL:true}"));
		assertNull(completo.enviaVenda(StandInIntegracoes.venda(CrmTipo.CRM_INTELLISYS, "12345678909")));
		assertEquals("15", standIn.ultimaVenda().get("id").getAsString());
	}
}
