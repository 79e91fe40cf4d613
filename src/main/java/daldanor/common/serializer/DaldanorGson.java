package daldanor.common.serializer;

import java.io.IOException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import daldanor.common.exceptions.ApplicationException;

/**
 * The shared Gson instance and the merge of JSON style objects.
 */
public class DaldanorGson {

	/**
	 * One instance for the whole program; Gson can be shared once built. Hierarchy adapters also
	 * cover every subclass of Throwable and XMLGregorianCalendar.
	 */
	private static final Gson gson = new GsonBuilder()
			.registerTypeHierarchyAdapter(Throwable.class, new ThrowableAdapter())
			.registerTypeHierarchyAdapter(XMLGregorianCalendar.class, new XMLGregorianCalendarAdapter())
			.create();

	public static Gson getGson() {
		return gson;
	}

	/**
	 * Merges the objects into a new one; a later object's keys win over an earlier one's, and
	 * objects under the same key are merged the same way. Null objects are skipped and none of
	 * the given objects is changed.
	 */
	public static JsonObject jsonMerge(JsonObject... objetos) {
		// Built fresh, so no input is changed. E.g. {a:1,b:{x:1}} then {b:{y:2},c:3} gives
		// {a:1,b:{x:1,y:2},c:3}.
		JsonObject resultado = new JsonObject();
		for (JsonObject objeto : objetos) {
			if (objeto == null) {
				continue;
			}
			for (String chave : objeto.keySet()) {
				JsonElement valor = objeto.get(chave);
				JsonElement atual = resultado.get(chave);
				// Only two objects are merged; any other value, arrays and JSON null included,
				// replaces the earlier one.
				if (valor != null && valor.isJsonObject() && atual != null && atual.isJsonObject()) {
					resultado.add(chave, jsonMerge(atual.getAsJsonObject(), valor.getAsJsonObject()));
				} else {
					// Copied so that later changes to the result don't reach the inputs.
					resultado.add(chave, valor == null ? null : valor.deepCopy());
				}
			}
		}
		return resultado;
	}

	/**
	 * Throwables (the cause inside a ProcessedException) travel as their message only: the JDK
	 * classes can not be read by reflection.
	 */
	private static class ThrowableAdapter extends TypeAdapter<Throwable> {
		@Override
		public void write(JsonWriter out, Throwable value) throws IOException {
			if (value == null) {
				out.nullValue();
				return;
			}
			out.beginObject();
			out.name("message").value(value.getMessage());
			out.endObject();
		}

		@Override
		public Throwable read(JsonReader in) throws IOException {
			if (in.peek() == JsonToken.NULL) {
				in.nextNull();
				return null;
			}
			String message = null;
			in.beginObject();
			while (in.hasNext()) {
				// Other keys are skipped, and a null message stays null.
				if ("message".equals(in.nextName()) && in.peek() != JsonToken.NULL) {
					message = in.nextString();
				} else {
					in.skipValue();
				}
			}
			in.endObject();
			// Always an ApplicationException: the original class and stack trace are not kept.
			return new ApplicationException(message);
		}
	}

	/**
	 * JAXB dates (the SOAP CRMs' classes) travel as their XML text: Java 17 forbids reading the JDK's
	 * implementation fields by reflection.
	 */
	private static class XMLGregorianCalendarAdapter extends TypeAdapter<XMLGregorianCalendar> {
		@Override
		public void write(JsonWriter out, XMLGregorianCalendar value) throws IOException {
			if (value == null) {
				out.nullValue();
			} else {
				// The lexical XML form keeps the time-zone offset and the fractional seconds when
				// they are set.
				out.value(value.toXMLFormat());
			}
		}

		@Override
		public XMLGregorianCalendar read(JsonReader in) throws IOException {
			if (in.peek() == JsonToken.NULL) {
				in.nextNull();
				return null;
			}
			try {
				// Text that is not a valid XML date makes DatatypeFactory throw
				// IllegalArgumentException.
				return DatatypeFactory.newInstance().newXMLGregorianCalendar(in.nextString());
			} catch (DatatypeConfigurationException e) {
				throw new IOException(e);
			}
		}
	}
}
