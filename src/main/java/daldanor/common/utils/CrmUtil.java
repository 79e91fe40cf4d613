package daldanor.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The complementary data of a sale kept by the CRM integrations: ";"-separated "tag=value"
 * entries, whose tags carry the CRM type (geraTagCrmTipo) so that several CRMs share one text.
 */
public class CrmUtil {

	private static final String SEPARADOR = ";";

	/** The tag of a field for one CRM type, e.g. CRM_VORTICE + "cupomDigital" = "CRM_VORTICE_cupomDigital". */
	public static String geraTagCrmTipo(Enum<?> crmTipo, String campo) {
		return crmTipo.name() + "_" + campo;
	}

	private static List<String> entradas(String dados) {
		List<String> lista = new ArrayList<>();
		if (dados != null) {
			// Empty entries are dropped, so ";a=1;;b=2" comes back as "a=1;b=2" after any change.
			for (String entrada : dados.split(SEPARADOR)) {
				if (!entrada.isEmpty()) {
					lista.add(entrada);
				}
			}
		}
		return lista;
	}

	private static boolean daTag(String entrada, String tag) {
		// Matches the whole tag only: tag "x" does not match "xy=1".
		return entrada.equals(tag) || entrada.startsWith(tag + "=");
	}

	/** The whole "tag=value" entry of the tag, or null when it is absent. */
	public static String getDadosComplementares(String dados, String tag) {
		for (String entrada : entradas(dados)) {
			if (daTag(entrada, tag)) {
				return entrada;
			}
		}
		return null;
	}

	/** Only the value of the tag (the text after its "="), or null when it is absent. */
	public static String trataValorDadosComplementares(String dados, String tag) {
		String entrada = getDadosComplementares(dados, tag);
		if (entrada == null) {
			return null;
		}
		int pos = entrada.indexOf('=');
		// An entry with the tag but no "=" gives empty text.
		return pos < 0 ? "" : entrada.substring(pos + 1);
	}

	/** Sets the tag to the value: replaces its entry in place, or adds it at the end. */
	public static String trataDadosComplementares(String dados, String tag, String valor) {
		List<String> lista = entradas(dados);
		// The value is not escaped; a ";" in it splits into separate entries on the next read.
		String nova = tag + "=" + valor;
		boolean trocou = false;
		for (int i = 0; i < lista.size(); i++) {
			// Only the first entry of the tag is replaced; later duplicates stay.
			if (daTag(lista.get(i), tag)) {
				lista.set(i, nova);
				trocou = true;
				break;
			}
		}
		if (!trocou) {
			lista.add(nova);
		}
		return String.join(SEPARADOR, lista);
	}

	public static String removeTagDadosComplementar(String dados, String tag) {
		List<String> lista = entradas(dados);
		lista.removeIf(entrada -> daTag(entrada, tag));
		return String.join(SEPARADOR, lista);
	}

	/** Removes every entry whose tag starts with the prefix (e.g. all tags of one CRM type). */
	public static String removeAllStartTagDadosComplementar(String dados, String prefixo) {
		List<String> lista = entradas(dados);
		// A plain prefix of the entry text, not bounded by "=" as in daTag.
		lista.removeIf(entrada -> entrada.startsWith(prefixo));
		return String.join(SEPARADOR, lista);
	}

	/**
	 * Adds the CRM context to the data: each key of a JSON object context becomes a "key=value"
	 * entry; any other context is kept as one entry of its own.
	 */
	public static String mergeDadosComplementar(String dados, String contexto) {
		if (contexto == null || contexto.trim().isEmpty()) {
			return dados;
		}
		JsonObject objeto = null;
		try {
			JsonElement elemento = JsonParser.parseString(contexto);
			if (elemento.isJsonObject()) {
				objeto = elemento.getAsJsonObject();
			}
		} catch (RuntimeException e) {
			objeto = null;
		}
		if (objeto == null) {
			List<String> lista = entradas(dados);
			// Added once: text that is already present is not repeated.
			if (!lista.contains(contexto)) {
				lista.add(contexto);
			}
			return String.join(SEPARADOR, lista);
		}
		String resultado = dados;
		for (Map.Entry<String, JsonElement> e : objeto.entrySet()) {
			JsonElement v = e.getValue();
			// Primitives as their text, nested objects and arrays as JSON, null as empty. E.g.
			// dados "a=1" with {"a":2,"b":"x"} gives "a=2;b=x".
			String valor = v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
			resultado = trataDadosComplementares(resultado, e.getKey(), valor);
		}
		return resultado;
	}
}
