/*
 * Checks the Propz CRM integration: customer identification with cashback and a card notice, then
 * a sale query that returns item and subtotal promotions before the sale is sent. Setup enables
 * the consultation, sale and reversal, and offer services with fixed credentials and company code,
 * all pointed at the StandInIntegracoes URL. The sale sent is the object the query returned, so
 * its discounts and transacaoId travel with it.
 */
package daldanor.integracao.crm.propz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import daldanor.integracao.StandInIntegracoes;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmTipo;
import daldanor.integracao.crm.CrmTipoCadastro;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.DaldanorIntegracaoCRM;
import daldanor.integracao.crm.DaldanorIntegracaoCRMFactory;
import daldanor.integracao.crm.configs.ConfigServicoCrmPropz;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DaldanorIntegracaoCRMPropzTest {

	private StandInIntegracoes standIn;
	private DaldanorIntegracaoCRM crm;

	@Before
	public void inicia() throws Exception {
		standIn = new StandInIntegracoes();
		crm = DaldanorIntegracaoCRMFactory.criaIntegracao(StandInIntegracoes.config(ConfigServicoCrmPropz.class, "{hostName:'"
				+ standIn.url("propz") + "',usuario:'pdv',senha:'segredo',codigoEmpresa:'EMP1',utilizaServicoPdv:true,utilizaServicoConsulta:true,"
				+ "utilizaServicoVendaEstorno:true,utilizaServicoConsultaOferta:true,tabelaPrecoId:1}"));
	}

	@After
	public void para() {
		standIn.para();
	}

	@Test
	public void identificaClienteComCashbackECartao() {
		CrmConsultaClienteResposta ana = crm.consultaCliente(StandInIntegracoes.cliente(CrmTipo.CRM_PROPZ, "39053344705"));
		assertEquals(CrmTipoCadastro.CADASTRADO, ana.getCadastrado());
		// The pre-approved card notice comes back joined to the customer name by a newline.
		assertEquals("ANA COLABORADORA\nExiste um cartão pré-aprovado para você", ana.getNome());
		// 3.5 is the cashback balance reported for this customer.
		assertEquals(3.5, ana.getValorCashBack(), 0.001);
		// A document the service does not know is reported as NAO_CADASTRADO, not as an error.
		assertEquals(CrmTipoCadastro.NAO_CADASTRADO, crm.consultaCliente(StandInIntegracoes.cliente(CrmTipo.CRM_PROPZ, "71428793860")).getCadastrado());
	}

	@Test
	public void ofertasNosItensESubtotalDepoisEnviaVenda() throws Exception {
		// consultaVenda returns a new CrmVenda with the discounts applied, and that returned
		// object is the one sent below.
		CrmVenda venda = crm.consultaVenda(StandInIntegracoes.venda(CrmTipo.CRM_PROPZ, "12345678909"));
		assertNull(venda.getErro());
		// 2.00 per unit, on the 2 units the promotion allows
		assertEquals(4.0, venda.getItens().get(0).getValorDesconto(), 0.001);
		// the sale reaches the 50.00 minimum of the subtotal promotion
		assertEquals(3.0, venda.getDescontoSubTotal(), 0.001);
		// PZ-10 is the code of the subtotal promotion that granted the 3.00.
		assertEquals("PZ-10", venda.getCodigoPomocaoSubTotal());

		assertNull(crm.enviaVenda(venda));
		// The service stores the sale under the same transacaoId the queried sale carries.
		assertEquals(venda.getTransacaoId(), standIn.ultimaVenda().get("id").getAsString());
	}
}
