package daldanor.integracao.crm.crescevenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import daldanor.integracao.StandInIntegracoes;
import daldanor.integracao.crm.CrmTipo;
import daldanor.integracao.crm.CrmTipoCadastro;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.CrmVendaItem;
import daldanor.integracao.crm.DaldanorIntegracaoCRM;
import daldanor.integracao.crm.DaldanorIntegracaoCRMFactory;
import daldanor.integracao.crm.configs.ConfigServicoCrmCresceVenda;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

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

	@Test
	public void descontoDoProdutoRepartidoComArredondamento() throws Exception {
		// 1.00 off 3 units of rice sold on three lines (0.333 each), and a product not in the sale
		byte[] resposta = ("{\"response\":{\"discounts\":{\"subtotal\":0,\"products\":["
				+ "{\"code\":\"7891000100103\",\"quantity\":3,\"discount_value\":1.0},"
				+ "{\"code\":\"7894900011517\",\"quantity\":1,\"discount_value\":5.0}]}}}").getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
		HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Any request under this path reads and discards its body, then gets the same fixed reply
		// with its exact length.
		servidor.createContext("/crescevendas", ex -> {
			ex.getRequestBody().readAllBytes();
			ex.sendResponseHeaders(200, resposta.length);
			ex.getResponseBody().write(resposta);
			ex.close();
		});
		servidor.start();
		try {
			DaldanorIntegracaoCRM crm2 = DaldanorIntegracaoCRMFactory.criaIntegracao(StandInIntegracoes.config(ConfigServicoCrmCresceVenda.class,
					"{hostName:'http://127.0.0.1:" + servidor.getAddress().getPort() + "/crescevendas',usuario:'u',senha:'s',utilizaServicoPdv:true,"
					+ "utilizaServicoConsultaOferta:true,tabelaPrecoId:1}"));
			CrmVenda venda = StandInIntegracoes.venda(CrmTipo.CRM_CRESCE_VENDAS, "12345678909");
			// The single 3-unit line is replaced by three 1-unit rice lines, so the reply's
			// discount for quantity 3 must be spread over them.
			venda.getItens().clear();
			for (int i = 0; i < 3; i++) {
				CrmVendaItem arroz = new CrmVendaItem();
				arroz.setIndex(i);
				arroz.setCodigo("1");
				arroz.setEan("7891000100103");
				arroz.setQtde(1);
				arroz.setValorBruto(24.9);
				arroz.setValorLiquido(24.9);
				venda.getItens().add(arroz);
			}
			venda = crm2.consultaVenda(venda);
			// the 0.001 left over goes onto the last line and only that 0.001 more comes off the total
			assertEquals(0.334, venda.getItens().get(2).getValorDesconto(), 0.0001);
			// The 5.00 discount for the product that is not in the sale is not applied; if it
			// were, the total would fall below 70.
			assertEquals(73.71, venda.getValorLiquido(), 0.001);
		} finally {
			// stop(0) shuts the server down without waiting for open exchanges.
			servidor.stop(0);
		}
	}
}
