package daldanor.integracao;

import daldanor.common.serializer.DaldanorGson;

import stubs.integracao.IntegracoesStandIn;

import java.io.File;
import java.nio.file.Files;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Starts the integrations stand-in on a free port with a fresh copy of its data, for the tests of
 * the vendor integrations.
 */
public class StandInIntegracoes {

	public final IntegracoesStandIn stub;
	public final File pasta;

	public StandInIntegracoes() throws Exception {
		pasta = Files.createTempDirectory("integracoes").toFile();
		stub = new IntegracoesStandIn(0, pasta, 0);
		stub.inicia();
	}

	public String url(String vendedor) {
		return "http://127.0.0.1:" + stub.getPorta() + "/" + vendedor;
	}

	/** Builds a service config the way the till reads it from its ConfigServico row (JSON). */
	public static <T> T config(Class<T> classe, String json) {
		return DaldanorGson.getGson().fromJson(json, classe);
	}

	/** The stand-in's kept data, as written to its dados.json. */
	public JsonObject dados() throws Exception {
		return JsonParser.parseString(Files.readString(new File(pasta, "dados.json").toPath())).getAsJsonObject();
	}

	public String registro() throws Exception {
		File f = new File(pasta, "registro.log");
		return f.exists() ? Files.readString(f.toPath()) : "";
	}

	public void para() {
		stub.para();
	}
}
