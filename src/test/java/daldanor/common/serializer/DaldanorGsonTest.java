/*
 * Checks JSON helpers built on the shared Gson instance: jsonMerge, typed reads with defaults, and
 * parsing an error response.
 */
package daldanor.common.serializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.google.gson.JsonObject;

import daldanor.common.process.ResponseJsonResult;

public class DaldanorGsonTest {

	private static JsonObject json(String texto) {
		return DaldanorGson.getGson().fromJson(texto, JsonObject.class);
	}

	@Test
	public void mergeSobrepoeSemAlterarOsPadroes() {
		JsonObject padrao = json("{\"COR\":\"#000\",\"FONTE\":{\"TAMANHO\":12,\"NEGRITO\":false}}");
		// Keys in the second object replace those in the first, nested objects are merged key by
		// key, and the defaults object itself stays unchanged.
		JsonObject merge = DaldanorGson.jsonMerge(padrao, json("{\"FONTE\":{\"TAMANHO\":20}}"), null);
		assertEquals(json("{\"COR\":\"#000\",\"FONTE\":{\"TAMANHO\":20,\"NEGRITO\":false}}"), merge);
		assertEquals(12, padrao.getAsJsonObject("FONTE").get("TAMANHO").getAsInt());
	}

	@Test
	public void leituraComPadroes() {
		JsonObject p = json("{\"ALTURA\":\"30\",\"VAZIO\":\"\",\"QUEBRA_LINHA\":\"S\"}");
		assertEquals(30, JsonUtils.getJsonInt(p, "ALTURA"));
		// An empty string counts as absent, so the default 7 is returned.
		assertEquals(7, JsonUtils.getJsonInt(p, "VAZIO", 7));
		assertNull(JsonUtils.getJsonInteger(p, "LARGURA"));
		// The value "S" is read as true.
		assertEquals(true, JsonUtils.getJsonBooleanString(p, "QUEBRA_LINHA"));
		assertEquals("x", JsonUtils.getJsonString(p, "NOME", "x"));
	}

	@Test
	public void respostaDeUploadComErro() {
		ResponseJsonResult r = DaldanorGson.getGson().fromJson(
				"{\"processOk\":false,\"processedException\":{\"tipo\":\"USER_EXCEPTION\",\"message\":\"m\",\"cause\":{\"message\":\"m\"}}}",
				ResponseJsonResult.class);
		// The exception string is built from the tipo field and the message.
		assertEquals("USER_EXCEPTION: m", r.getExceptionString());
		assertEquals("m", r.getProcessedException().getCause().getMessage());
	}
}
