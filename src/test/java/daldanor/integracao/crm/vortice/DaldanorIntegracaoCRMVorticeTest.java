/*
 * Runs the Vortice CRM integration through identification with registration states,
 * pre-registration and confirmation, and offer discounts capped by quantity and voucher. It also
 * covers cashback redemption and reversal, sale send and reversal, and the vale-gás event with
 * mass promotions. One integration built in setup serves all tests, with every service flag and
 * fidelizaValeGas switched on. Balances, sales and events are read back from standIn.dados() to
 * check side effects. The CPFs used select customers in different states on the service.
 */
package daldanor.integracao.crm.vortice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import daldanor.integracao.StandInIntegracoes;
import daldanor.integracao.crm.CrmCashback;
import daldanor.integracao.crm.CrmCliente;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmPromocaoMassiva;
import daldanor.integracao.crm.CrmTipo;
import daldanor.integracao.crm.CrmTipoCadastro;
import daldanor.integracao.crm.CrmValeGas;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.CrmVendaItem;
import daldanor.integracao.crm.DaldanorIntegracaoCRM;
import daldanor.integracao.crm.DaldanorIntegracaoCRMFactory;
import daldanor.integracao.crm.configs.ConfigServicoCrmVortice;

import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DaldanorIntegracaoCRMVorticeTest {

	private StandInIntegracoes standIn;
	private DaldanorIntegracaoCRM crm;

	@Before
	public void inicia() throws Exception {
		standIn = new StandInIntegracoes();
		ConfigServicoCrmVortice cfg = StandInIntegracoes.config(ConfigServicoCrmVortice.class, "{hostName:'" + standIn.url("vortice")
				+ "',usuario:'pdv',senha:'segredo',utilizaServicoPdv:true,utilizaServicoConsulta:true,utilizaServicoVendaEstorno:true,"
				+ "utilizaServicoConsultaOferta:true,fidelizaValeGas:true,tabelaPrecoId:1}");
		// The config is deserialized into ConfigServicoCrmVortice first, then handed to the
		// factory.
		crm = DaldanorIntegracaoCRMFactory.criaIntegracao(cfg);
	}

	@After
	public void para() {
		standIn.para();
	}

	/**
	 * Fixes CrmTipo.CRM_VORTICE for the customers and sales built in this class.
	 */
	private static CrmCliente cliente(String cpf) {
		return StandInIntegracoes.cliente(CrmTipo.CRM_VORTICE, cpf);
	}

	private static CrmVenda venda(String cpf) {
		return StandInIntegracoes.venda(CrmTipo.CRM_VORTICE, cpf);
	}

	@Test
	public void identificaClientePorCpf() {
		CrmConsultaClienteResposta maria = crm.consultaCliente(cliente("12345678909"));
		assertEquals(CrmTipoCadastro.CADASTRADO, maria.getCadastrado());
		assertEquals("MARIA DA SILVA", maria.getNome());
		assertEquals(25.0, maria.getValorCashBack(), 0.001);
		// The returned price table code is 1, the same value as tabelaPrecoId in setup.
		assertEquals(1, maria.getTabelaPrecoCodigo());

		// A known CPF with missing data is reported as CADASTRO_INCOMPLETO, distinct from an
		// unknown one.
		assertEquals(CrmTipoCadastro.CADASTRO_INCOMPLETO, crm.consultaCliente(cliente("52998224725")).getCadastrado());
		assertEquals(CrmTipoCadastro.NAO_CADASTRADO, crm.consultaCliente(cliente("71428793860")).getCadastrado());
	}

	@Test
	public void preCadastroDepoisConfirmaCadastro() {
		CrmCliente novo = cliente("71428793860");
		novo.setCelular("11955554444");
		// Registering an unknown CPF with a mobile number only pre-registers it, so it reads
		// CADASTRO_INCOMPLETO until confirmaCrm runs.
		CrmConsultaClienteResposta resp = crm.cadastraCliente(novo);
		assertNull(resp.getMensagemErro());
		assertEquals(CrmTipoCadastro.CADASTRO_INCOMPLETO, crm.consultaCliente(novo).getCadastrado());

		assertNotNull(crm.confirmaCrm(novo));
		assertEquals(CrmTipoCadastro.CADASTRADO, crm.consultaCliente(novo).getCadastrado());

		// Registering the now complete customer a second time fails with a message instead of
		// throwing.
		assertNotNull(crm.cadastraCliente(novo).getMensagemErro());
	}

	@Test
	public void descontoDeOfertaLimitadoAQuantidadeEDoVoucher() {
		CrmVenda venda = venda("12345678909");
		// The informed PIN is sent with the query, and the 5.00 subtotal discount below is checked
		// with it set.
		venda.setPinsInformados("5050");
		CrmVenda resposta = crm.consultaVenda(venda);
		CrmVendaItem arroz = resposta.getItens().get(0);
		// 2.00 off each of at most 2 units
		assertEquals(4.0, arroz.getValorDesconto(), 0.001);
		// The item comes back with quantity 2, the units the 4.00 discount covers.
		assertEquals(2, arroz.getQtde(), 0.001);
		assertEquals(5.0, resposta.getDescontoSubTotal(), 0.001);
	}

	@Test
	public void resgataEEstornaCashback() throws Exception {
		CrmVenda venda = venda("12345678909");
		venda.setValorCashback(10.0);
		venda.setSenhaCashback("1234");
		// Redeeming 10.00 with the customer's password takes it from the 25.00 balance, leaving
		// 15.00 on the service.
		CrmCashback cashback = crm.resgateCashback(venda);
		assertNull(cashback.getMensagemErro());
		assertEquals(15.0, standIn.dados().getAsJsonObject("clientes").getAsJsonObject("12345678909").get("cashback").getAsDouble(), 0.001);

		// Reversing by the redemption's transacaoId restores the full 25.00.
		crm.estornaCashback("12345678909", cashback.getTransacaoId());
		assertEquals(25.0, standIn.dados().getAsJsonObject("clientes").getAsJsonObject("12345678909").get("cashback").getAsDouble(), 0.001);

		// 30.00 exceeds the 25.00 balance, so the redemption is refused with a message.
		venda.setValorCashback(30.0);
		assertNotNull(crm.resgateCashback(venda).getMensagemErro());
	}

	@Test
	public void enviaEEstornaVenda() throws Exception {
		CrmVenda venda = venda("12345678909");
		assertNull(crm.enviaVenda(venda));
		JsonObject recebida = ultimaVenda();
		assertEquals("vortice", recebida.get("vendedor").getAsString());
		// The stored sale names vortice in vendedor and starts as RECEBIDA.
		assertEquals("RECEBIDA", recebida.get("situacao").getAsString());

		CrmVenda cancelada = venda("12345678909");
		// The reversal uses a separate sale object, built the same way and flagged as cancelled.
		cancelada.setVendaCancelada(true);
		assertNull(crm.estornaVenda(cancelada));
		assertEquals("CANCELADA", ultimaVenda().get("situacao").getAsString());
	}

	@Test
	public void valeGasEPromocoesMassivas() throws Exception {
		CrmValeGas valeGas = new CrmValeGas();
		valeGas.setCpfCnpj("12345678909");
		valeGas.setCodigoLoja(1);
		valeGas.setCodigoPdv(1);
		valeGas.setDataTransacao(new Date());
		assertNull(crm.enviaValeGas(valeGas));
		// The vale-gás goes out as an event and is the first entry in the service's event list.
		assertEquals("VALE_GAS", standIn.dados().getAsJsonArray("eventos").get(0).getAsJsonObject().get("evento").getAsString());

		List<CrmPromocaoMassiva> promocoes = crm.resgataPromocaoMassiva();
		assertEquals(1, promocoes.size());
		// Mass promotions come back parsed into items with code and price, and with a validity
		// window whose end is after its start.
		assertEquals("7896004000015", promocoes.get(0).getItens().get(0).getCodigo());
		assertEquals(4.49, promocoes.get(0).getItens().get(0).getPreco(), 0.001);
		assertTrue(promocoes.get(0).getDtaFim().after(promocoes.get(0).getDtaInicio()));
	}

	/**
	 * Returns the last sale the service stored.
	 */
	private JsonObject ultimaVenda() throws Exception {
		return standIn.ultimaVenda();
	}
}
