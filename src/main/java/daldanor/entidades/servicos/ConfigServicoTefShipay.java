/*
 * Extends ConfigServicoTef with a host, a client key and password, a pin pad message, and JSON
 * text in chavesCaixa. getChavesPdvs parses that text with the DaldanorGson instance into a map
 * from pdvId to chavePdv. The map is rebuilt on each call, so it always reflects the current
 * string.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.MetadataField;
import daldanor.common.serializer.DaldanorGson;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class ConfigServicoTefShipay extends ConfigServicoTef {

	@MetadataField(description = "Hostname servidor", dataType = MetadataField.DataType.STRING, length = 255)
	private String hostName;

	@MetadataField(description = "Chave de acesso do cliente", dataType = MetadataField.DataType.STRING, length = 255)
	private String chaveCliente;

	@MetadataField(description = "Senha de acesso cliente", dataType = MetadataField.DataType.STRING, length = 255)
	private String senhaCliente;

	@MetadataField(description = "Mensagem Pin Pad", dataType = MetadataField.DataType.STRING, length = 16)
	private String mensagemPinpad;

	/**
	 * Stored as JSON text: an array of objects, each with pdvId and chavePdv, which is the shape
	 * getChavesPdvs reads.
	 */
	@MetadataField(description = "Chaves do caixa", dataType = MetadataField.DataType.DETAIL, length = 255, nameCompDetail = "configuracao-servico-tef-shipay")
	private String chavesCaixa;

	public String getHostName() {
		return hostName;
	}

	public String getChaveCliente() {
		return chaveCliente;
	}

	public String getChavesCaixa() {
		return chavesCaixa;
	}

	public String getSenhaCliente() {
		return senhaCliente;
	}

	public String getMensagemPinpad() {
		return mensagemPinpad;
	}

	/**
	 * A new HashMap is built on every call, so for [{"pdvId":3,"chavePdv":"abc"}] it returns
	 * {3="abc"}. A repeated pdvId keeps the last element's key. If an element lacks pdvId or
	 * chavePdv, JsonObject.get returns null and the call throws.
	 */
	public Map<Integer, String> getChavesPdvs() {

		Map<Integer, String> montaRetorno = new HashMap<>();

		JsonArray trata = DaldanorGson.getGson().fromJson(chavesCaixa, JsonArray.class);

		for (JsonElement item : trata) {
			JsonObject pdv = item.getAsJsonObject();
			montaRetorno.put(pdv.get("pdvId").getAsInt(), pdv.get("chavePdv").getAsString());
		}

		return montaRetorno;
	}
}
