package daldanor.integracao.crm.bnex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import daldanor.integracao.StandInIntegracoes;
import daldanor.integracao.crm.CrmCliente;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmTipo;
import daldanor.integracao.crm.CrmTipoCadastro;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.DaldanorIntegracaoCRM;
import daldanor.integracao.crm.DaldanorIntegracaoCRMFactory;
import daldanor.integracao.crm.configs.ConfigServicoCrmBnex;



import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DaldanorIntegracaoCRMBnexTest {

	private StandInIntegracoes standIn;
	private DaldanorIntegracaoCRM crm;

	@Before
	public void inicia() throws Exception {
		standIn = new StandInIntegracoes();
		String url = standIn.url("bnex");
		crm = DaldanorIntegracaoCRMFactory.criaIntegracao(StandInIntegracoes.config(ConfigServicoCrmBnex.class, "{hostName:'" + url
				+ "',hostNameConsultaCliente:'" + url + "/dados',hostNamePreCadastro:'" + url + "/precadastro',tokenPreCadastro:'token-bnex',"
				+ "codigoEmpresa:'1',utilizaServicoPdv:true,tabelaPrecoId:1}"));
	}

	@After
	public void para() {
		standIn.para();
	}

	@Test
	public void identificaPorSoapEDescontaVoucher() {
		CrmConsultaClienteResposta maria = crm.consultaCliente(StandInIntegracoes.cliente(CrmTipo.CRM_BNEX, "12345678909"));
		assertEquals(CrmTipoCadastro.CADASTRADO, maria.getCadastrado());
		assertEquals("MARIA DA SILVA", maria.getNome());

		CrmVenda venda = StandInIntegracoes.venda(CrmTipo.CRM_BNEX, "12345678909");
		venda.getItens().get(0).setEan("7891000053508");
		venda.getItens().get(0).setValorUnitarioBruto(8.49);
		// The item is set to the voucher's product and price, and the context from the customer
		// lookup is attached before the sale query.
		venda.setContext(maria.getContext());
		CrmVenda resposta = crm.consultaVenda(venda);
		// 20% on the 2 units of voucher 701
		assertEquals(2, resposta.getItens().get(0).getQtde(), 0.001);
		// The discount is 20% of 2 × 8.49 = 16.98, which gives 3.396.
		assertEquals(3.396, resposta.getItens().get(0).getValorDesconto(), 0.001);
		assertEquals("701", resposta.getItens().get(0).getCodigoPromocao());

		CrmConsultaClienteResposta joao = crm.consultaCliente(StandInIntegracoes.cliente(CrmTipo.CRM_BNEX, "52998224725"));
		assertEquals(CrmTipoCadastro.CADASTRO_INCOMPLETO, joao.getCadastrado());
		assertTrue(joao.isSolicitaAtualizacaoCadastral());
	}

	@Test
	public void preCadastro() {
		CrmCliente novo = StandInIntegracoes.cliente(CrmTipo.CRM_BNEX, "71428793860");
		novo.setCelular("11955554444");
		assertNull(crm.cadastraCliente(novo).getMensagemErro());
		// A second identical request is refused, and its message ends with the platform's line
		// separator.
		assertEquals("CPF já cadastrado" + System.lineSeparator(), crm.cadastraCliente(novo).getMensagemErro());
	}

	@Test
	public void enviaECancelaVenda() throws Exception {
		CrmVenda venda = StandInIntegracoes.venda(CrmTipo.CRM_BNEX, "12345678909");
		// A null return from enviaVenda or estornaVenda means success; otherwise the service's
		// message is returned, as in the next test.
		assertNull(crm.enviaVenda(venda));
		// the same sale again counts as success (already in the base)
		assertNull(crm.enviaVenda(venda));
		assertNull(crm.estornaVenda(venda));
		assertEquals("CANCELADA", standIn.ultimaVenda().get("situacao").getAsString());
	}

	@Test
	public void estornoRecusadoDevolveAMensagem() {
		// a sale the service never received is not cancelled there
		assertEquals("VENDA NÃO CANCELADA", crm.estornaVenda(StandInIntegracoes.venda(CrmTipo.CRM_BNEX, "12345678909")));
	}
}
