package daldanor.tef.shipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import daldanor.common.serializer.DaldanorGson;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

/**
 * The Shipay JSON the till reads and writes: order and token answers, errors, and the token
 * request body.
 */
public class DaldanorTefShipayRespostaTest {

	@Test
	public void pedidoEErroDoServico() {
		DaldanorTefShipayTransacaoResponse pedido = DaldanorGson.getGson().fromJson(
				"{\"order_id\":\"a136a3f1-ff79-4a50-ae68-f8c81f4d52b6\",\"status\":\"approved\",\"qr_code_text\":\"000201\","
						+ "\"wallet\":\"pix\",\"pix_psp\":\"Banco\",\"wallet_payment_id\":\"E123\"}",
				DaldanorTefShipayTransacaoResponse.class);
		assertEquals(DaldanorTefShipayStatus.APROVADO, pedido.getStatus());
		assertEquals(DaldanorTefShipayTipoCarteira.PIX, pedido.getTipoCarteira());
		assertTrue(pedido.getIdentificadorShipay().length() >= 35);
		assertTrue(pedido.isSucesso());

		DaldanorTefShipayTransacaoResponse erro = DaldanorGson.getGson().fromJson("{\"code\":422,\"message\":\"Pedido em situação cancelled\"}",
				DaldanorTefShipayTransacaoResponse.class);
		assertFalse(erro.isSucesso());
		assertEquals(422, erro.getCode());
		assertNull(erro.getStatus());
		assertNull(DaldanorTefShipayTipoCarteira.fromDescricao("desconhecida"));
	}

	@Test
	public void tokenPedidoERespostaDeToken() {
		DaldanorTefShipayTokenRequest req = new DaldanorTefShipayTokenRequest();
		req.setChaveCliente("ak");
		req.setPasswordCliente("sk");
		req.setChavePdv("pdv1");
		JsonObject corpo = JsonParser.parseString(DaldanorGson.getGson().toJson(req)).getAsJsonObject();
		assertEquals("ak", corpo.get("access_key").getAsString());
		assertEquals("sk", corpo.get("secret_key").getAsString());
		assertEquals("pdv1", corpo.get("client_id").getAsString());

		DaldanorTefShipayTokenResponse token = DaldanorGson.getGson().fromJson(
				"{\"access_token\":\"A\",\"refresh_token\":\"R\",\"access_token_expires_in\":3600,\"refresh_token_expires_in\":86400}",
				DaldanorTefShipayTokenResponse.class);
		assertEquals("A", token.getTokenGerado());
		assertEquals(3600, token.getTokenValidade());
		assertEquals(86400, token.getRefreshValidade());
	}
}
