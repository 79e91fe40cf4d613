/*
 * Collapses a null object, a missing key and a JSON null into one case through get, so each typed
 * reader only tests for null before converting. Object and array reads give null when the key
 * holds another kind, and the number readers also fall back to the default on blank text.
 */
package daldanor.common.serializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Typed reads of a JSON object's keys. A missing or null key gives the default (null, 0, false
 * or the given one).
 */
public class JsonUtils {

	/**
	 * Both a null object and a JSON null value give null here.
	 */
	private static JsonElement get(JsonObject objeto, String chave) {
		if (objeto == null) {
			return null;
		}
		JsonElement elemento = objeto.get(chave);
		return elemento == null || elemento.isJsonNull() ? null : elemento;
	}

	public static JsonObject getJsonObject(JsonObject objeto, String chave) {
		JsonElement elemento = get(objeto, chave);
		// A key that holds a value of another kind gives null rather than an exception.
		return elemento != null && elemento.isJsonObject() ? elemento.getAsJsonObject() : null;
	}

	public static JsonArray getJsonArray(JsonObject objeto, String chave) {
		JsonElement elemento = get(objeto, chave);
		return elemento != null && elemento.isJsonArray() ? elemento.getAsJsonArray() : null;
	}

	public static int getJsonInt(JsonObject objeto, String chave) {
		return getJsonInt(objeto, chave, 0);
	}

	public static int getJsonInt(JsonObject objeto, String chave, int valorDefault) {
		Integer valor = getJsonInteger(objeto, chave, valorDefault);
		return valor == null ? valorDefault : valor;
	}

	public static Integer getJsonInteger(JsonObject objeto, String chave) {
		return getJsonInteger(objeto, chave, null);
	}

	public static Integer getJsonInteger(JsonObject objeto, String chave, Integer valorDefault) {
		JsonElement elemento = get(objeto, chave);
		// Blank text such as " " gives the default; non-numeric text makes getAsInt throw
		// NumberFormatException.
		if (elemento == null || elemento.getAsString().trim().isEmpty()) {
			return valorDefault;
		}
		return elemento.getAsInt();
	}

	public static float getJsonFloat(JsonObject objeto, String chave) {
		return getJsonFloat(objeto, chave, 0f);
	}

	public static float getJsonFloat(JsonObject objeto, String chave, float valorDefault) {
		JsonElement elemento = get(objeto, chave);
		// Same rule as getJsonInteger: "" gives the default, while "1,5" throws because Gson
		// parses floats with a dot.
		if (elemento == null || elemento.getAsString().trim().isEmpty()) {
			return valorDefault;
		}
		return elemento.getAsFloat();
	}

	public static boolean getJsonBoolean(JsonObject objeto, String chave) {
		JsonElement elemento = get(objeto, chave);
		// A text value is true only for "true" in any case, so "1" or "S" give false here; use
		// getJsonBooleanString for those.
		return elemento != null && elemento.getAsBoolean();
	}

	/**
	 * For flags written as text: "true", "S" or "1" (any case) are true.
	 */
	public static boolean getJsonBooleanString(JsonObject objeto, String chave) {
		JsonElement elemento = get(objeto, chave);
		if (elemento == null) {
			return false;
		}
		String valor = elemento.getAsString().trim();
		// The value is trimmed first, so " s " is true, but "01" is false because "1" must match
		// exactly.
		return valor.equalsIgnoreCase("true") || valor.equalsIgnoreCase("S") || valor.equals("1");
	}

	public static String getJsonString(JsonObject objeto, String chave) {
		return getJsonString(objeto, chave, null);
	}

	public static String getJsonString(JsonObject objeto, String chave, String valorDefault) {
		JsonElement elemento = get(objeto, chave);
		// A number is returned as its text, e.g. 10 gives "10".
		return elemento == null ? valorDefault : elemento.getAsString();
	}
}
