/*
 * Drives the MercaFacil CRM integration under two API versions, selected by versaoMercafacil in
 * the config. Each test identifies the customer first with consultaCliente. The transacaoId it
 * returns ties the later calls to the same transaction: sale queries, the closing send, the
 * reversal and, in V_2_2, the interactive answer. The recorded state is read back through
 * standIn.dados() and ultimaVenda() after each step.
 */
package daldanor.integracao.crm.mercafacil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import daldanor.common.serializer.DaldanorGson;
import daldanor.integracao.StandInIntegracoes;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmMensageriaResposta;
import daldanor.integracao.crm.CrmRequestMensageria;
import daldanor.integracao.crm.CrmTipo;
import daldanor.integracao.crm.CrmTipoCadastro;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.DaldanorIntegracaoCRMFactory;
import daldanor.integracao.crm.configs.ConfigServicoCrmMercaFacil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DaldanorIntegracaoCRMMercaFacilTest {

	private StandInIntegracoes standIn;

	@Before
	public void inicia() throws Exception {
		standIn = new StandInIntegracoes();
	}

	@After
	public void para() {
		standIn.para();
	}

	/**
	 * Returns an integration with the same host and token for the given versaoMercafacil, such as
	 * V_2 or V_2_2.
	 */
	private DaldanorIntegracaoCRMMercaFacil crm(String versao) {
		return DaldanorIntegracaoCRMFactory.criaIntegracao(StandInIntegracoes.config(ConfigServicoCrmMercaFacil.class,
				"{hostName:'" + standIn.url("mercafacil") + "',usuario:'token-mercafacil',utilizaServicoPdv:true,versaoMercafacil:'" + versao + "'}"));
	}

	/**
	 * Copies the transacaoId from consultaCliente into each sale, so every call refers to the
	 * transaction opened at identification.
	 */
	private static CrmVenda venda(String transacaoId) {
		CrmVenda venda = StandInIntegracoes.venda(CrmTipo.CRM_MERCA_FACIL, "12345678909");
		venda.setTransacaoId(transacaoId);
		return venda;
	}

	@Test
	public void v2IdentificaDescontaEEnviaVenda() throws Exception {
		DaldanorIntegracaoCRMMercaFacil crm = crm("V_2");
		CrmConsultaClienteResposta cliente = crm.consultaCliente(StandInIntegracoes.cliente(CrmTipo.CRM_MERCA_FACIL, "12345678909"));
		assertEquals(CrmTipoCadastro.CADASTRADO, cliente.getCadastrado());
		assertEquals("MARIA DA SILVA", cliente.getNome());

		// Under V_2 the query returns the offers already applied: a 4.00 discount on the first
		// item under OF-ARROZ, and 25.00 of cashback.
		CrmVenda resposta = crm.consultaVenda(venda(cliente.getTransacaoId()));
		assertNull(resposta.getErro());
		assertEquals(4.0, resposta.getItens().get(0).getValorDesconto(), 0.001);
		assertEquals("OF-ARROZ", resposta.getItens().get(0).getCodigoPromocao());
		assertEquals(25.0, resposta.getValorCashback(), 0.001);

		CrmVenda fechada = venda(cliente.getTransacaoId());
		// 70.7 is the net amount sent at closing; afterwards the transaction must be CONFIRMADA
		// and the stored sale RECEBIDA.
		fechada.setValorLiquido(70.7);
		assertNull(crm.enviaVenda(fechada));
		assertEquals("CONFIRMADA", standIn.dados().getAsJsonObject("transacoesMercaFacil").getAsJsonObject(cliente.getTransacaoId()).get("situacao").getAsString());
		assertEquals("RECEBIDA", standIn.ultimaVenda().get("situacao").getAsString());

		// Reversing the same closed sale turns the stored sale to CANCELADA.
		assertNull(crm.estornaVenda(fechada));
		assertEquals("CANCELADA", standIn.ultimaVenda().get("situacao").getAsString());
	}

	@Test
	public void v22MensagemInterativaAtivaOfertas() {
		DaldanorIntegracaoCRMMercaFacil crm = crm("V_2_2");
		CrmConsultaClienteResposta cliente = crm.consultaCliente(StandInIntegracoes.cliente(CrmTipo.CRM_MERCA_FACIL, "12345678909"));
		assertEquals(CrmTipoCadastro.CADASTRADO, cliente.getCadastrado());
		// Under V_2_2 the identification answer carries a serialized message in
		// auxiliarIntegracao, and once parsed it offers two buttons.
		CrmMensageriaResposta pergunta = DaldanorGson.getGson().fromJson(cliente.getAuxiliarIntegracao(), CrmMensageriaResposta.class);
		assertEquals(2, pergunta.getRespostasBotoes().size());

		// While the question is unanswered, preConsultaVenda still returns a result.
		assertNotNull(crm.preConsultaVenda(venda(cliente.getTransacaoId())));
		// offers are not active before the customer accepts them
		assertTrue(crm.consultaVenda(venda(cliente.getTransacaoId())).getItens().isEmpty());

		CrmRequestMensageria resposta = new CrmRequestMensageria();
		resposta.setTransacaoId(cliente.getTransacaoId());
		// Answering ativar for the same transactionId activates the offers, and the returned
		// message is flagged to be shown.
		resposta.setDecisaoResposta("ativar");
		CrmMensageriaResposta fim = crm.enviaResposta(resposta);
		assertTrue(fim.isExibeMsg());

		// After acceptance the same query carries the 4.00 discount and one print entry.
		CrmVenda comOfertas = crm.consultaVenda(venda(cliente.getTransacaoId()));
		assertEquals(4.0, comOfertas.getItens().get(0).getValorDesconto(), 0.001);
		assertEquals(1, comOfertas.getInformacoesImpressao().size());
	}
}
