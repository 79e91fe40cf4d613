/*
 * Checks that the service's JSON deserializes through the project's Gson into the order response.
 * An approved wallet payment maps to the status and wallet enums and counts as success. An error
 * body carries only a code and a message, leaves the status null and is not a success.
 */
package daldanor.tef.shipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import daldanor.common.serializer.DaldanorGson;

import org.junit.Test;

/**
 * The Shipay JSON the till reads: order answers and errors.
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
		// The order_id in this JSON has 36 characters, and only a minimum length is checked, not
		// the identifier's exact text.
		assertTrue(pedido.getIdentificadorShipay().length() >= 35);
		assertTrue(pedido.isSucesso());

		DaldanorTefShipayTransacaoResponse erro = DaldanorGson.getGson().fromJson("{\"code\":422,\"message\":\"Pedido em situação cancelled\"}",
				DaldanorTefShipayTransacaoResponse.class);
		assertFalse(erro.isSucesso());
		assertEquals(422, erro.getCode());
		assertNull(erro.getStatus());
		// An unknown wallet description returns null instead of throwing.
		assertNull(DaldanorTefShipayTipoCarteira.fromDescricao("desconhecida"));
	}

}
