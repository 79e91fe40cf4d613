package daldanor.integracao.crm.aberto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import daldanor.common.utils.CrmUtil;
import daldanor.integracao.StandInIntegracoes;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmTipo;
import daldanor.integracao.crm.CrmTipoCadastro;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.DaldanorIntegracaoCRM;
import daldanor.integracao.crm.DaldanorIntegracaoCRMFactory;
import daldanor.integracao.crm.configs.ConfigServicoCrmAberto;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DaldanorIntegracaoCRMAbertoTest {

	private StandInIntegracoes standIn;
	private DaldanorIntegracaoCRM crm;

	@Before
	public void inicia() throws Exception {
		standIn = new StandInIntegracoes();
		// Gson parses this single-quoted JSON with unquoted keys, since its fromJson from a string
		// reads leniently.
		crm = DaldanorIntegracaoCRMFactory.criaIntegracao(StandInIntegracoes.config(ConfigServicoCrmAberto.class, "{hostName:'"
				+ standIn.url("aberto") + "',usuario:'programa1',senha:'segredo',cnpjLoja:'11222333000181',utilizaServicoPdv:true,tabelaPrecoId:1}"));
	}

	@After
	public void para() {
		standIn.para();
	}

	@Test
	public void campanhasBeneficioConfirmacaoEEstorno() throws Exception {
		CrmConsultaClienteResposta cliente = crm.consultaCliente(StandInIntegracoes.cliente(CrmTipo.CRM_ABERTO, "12345678909"));
		assertEquals(CrmTipoCadastro.CADASTRADO, cliente.getCadastrado());
		JsonObject contexto = JsonParser.parseString(cliente.getContext()).getAsJsonObject();
		// The context is a JSON object whose campaign entry is itself a JSON array stored as a
		// string, so it is parsed twice. The entry is found under the tag built by geraTagCrmTipo.
		JsonArray campanhas = JsonParser.parseString(contexto.get(CrmUtil.geraTagCrmTipo(CrmTipo.CRM_ABERTO, "abertoCampanhas")).getAsString()).getAsJsonArray();
		assertEquals(2, campanhas.size());

		CrmVenda venda = StandInIntegracoes.venda(CrmTipo.CRM_ABERTO, "12345678909");
		// campaigns 1 (5%) and 2 (10%) chosen by the operator
		venda.setContext("1,2");
		CrmVenda beneficio = crm.consultaVenda(venda);
		assertNull(beneficio.getErro());
		// 11.21 matches 5% plus 10% of the 74.70 sale, which is 11.205 rounded to cents.
		assertEquals(11.21, beneficio.getDescontoSubTotal(), 0.001);
		assertNotNull(beneficio.getTransacaoId());

		// The transaction id from the benefit query is put on the sale, so sending and reversing
		// refer to that same transaction.
		venda.setTransacaoId(beneficio.getTransacaoId());
		assertNull(crm.enviaVenda(venda));
		assertNull(crm.estornaVenda(venda));
		assertEquals("ESTORNADA", standIn.dados().getAsJsonObject("aberto").getAsJsonObject("transacoes")
				.getAsJsonObject(beneficio.getTransacaoId()).get("situacao").getAsString());
	}

	@Test
	public void semCampanhaEscolhidaNaoHaBeneficio() {
		CrmVenda venda = StandInIntegracoes.venda(CrmTipo.CRM_ABERTO, "12345678909");
		// Without a context naming campaigns, consultaVenda must set an error on the sale.
		assertNotNull(crm.consultaVenda(venda).getErro());
	}
}
