/*
 * Part of the Pdv Server stand-in (replaces the back office's ContraValeService): the credit
 * vouchers are computed from the sales and other operations the tills sent (dataDir/recebidos):
 * each non-cancelled negative contra vale tender carrying a CONTRA_VALE_CODIGO document is a
 * voucher of that value. Which sale used each voucher is kept in dataDir/contravales.json.
 */
package stubs.pdvserver;

import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.DateUtils;
import daldanor.common.exceptions.UserException;
import daldanor.entidades.ContraVale;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.LogSincronizacaoTipo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class ContraVales {

	private final File dirDados;

	ContraVales(File dirDados) {
		this.dirDados = dirDados;
	}

	synchronized Object executa(String metodo, Map<String, Object> p) throws IOException {
		switch (metodo) {
			case "busca":
				return busca((String) p.get("cdgOuCpfOuCnpj"));
			case "utiliza":
				return utiliza((Long) p.get("vendaId"), (Long) p.get("codigo"));
			case "desUtiliza": {
				JsonObject utilizados = utilizados();
				utilizados.remove(String.valueOf(p.get("codigo")));
				gravaUtilizados(utilizados);
				return true;
			}
			default:
				throw new UserException("Método " + metodo + " não existe em ContraValeService");
		}
	}

	/**
	 * By code: that voucher, used or not. By CPF/CNPJ: the customer's vouchers still free.
	 */
	private ArrayList<ContraVale> busca(String chave) throws IOException {
		ArrayList<ContraVale> ret = new ArrayList<>();
		if (chave == null) return ret;
		String digitos = chave.replaceAll("\\D", "");
		for (ContraVale cv : todos()) {
			if (String.valueOf(cv.getCodigo()).equals(digitos)) {
				ret.clear();
				ret.add(cv);
				return ret;
			}
			if (cv.getCpfCnpj() != null && cv.getCpfCnpj().replaceAll("\\D", "").equals(digitos) && cv.getVendaIdUtilizacao() == null) {
				ret.add(cv);
			}
		}
		return ret;
	}

	/** Null when the voucher was marked as used by the sale; else the reason it can't be. */
	private String utiliza(Long vendaId, Long codigo) throws IOException {
		for (ContraVale cv : todos()) {
			if (codigo == null || cv.getCodigo() != codigo) continue;
			if (cv.getVendaIdUtilizacao() != null && !cv.getVendaIdUtilizacao().equals(vendaId)) {
				return "Contra vale " + codigo + " já utilizado.";
			}
			if (cv.getDataExpiracao() != null && cv.getDataExpiracao().before(DateUtils.today())) {
				return "Contra vale " + codigo + " expirou: " + DateUtils.dateToStr(cv.getDataExpiracao());
			}
			JsonObject utilizados = utilizados();
			utilizados.addProperty(String.valueOf(codigo), vendaId);
			gravaUtilizados(utilizados);
			return null;
		}
		return "Contra vale " + codigo + " não encontrado.";
	}

	private List<ContraVale> todos() throws IOException {
		List<ContraVale> ret = new ArrayList<>();
		JsonObject utilizados = utilizados();
		File[] pdvs = new File(dirDados, "recebidos").listFiles(File::isDirectory);
		if (pdvs == null) return ret;
		String venda = LogSincronizacaoTipo.SINC_VENDA_SERVIDOR.getCodigo() + "_";
		String outras = LogSincronizacaoTipo.SINC_OUTRAS_OPERACOES_SERVIDOR.getCodigo() + "_";
		for (File pdv : pdvs) {
			File[] arquivos = pdv.listFiles((d, n) -> (n.startsWith(venda) || n.startsWith(outras)) && n.endsWith(".json"));
			if (arquivos == null) continue;
			for (File f : arquivos) {
				JsonObject fzc = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
				if (fzc.has("situacao") && fzc.get("situacao").getAsString().startsWith("CANCELADA")) continue;
				if (!fzc.has("finalizadoras") || !fzc.get("finalizadoras").isJsonArray()) continue;
				for (JsonElement el : fzc.getAsJsonArray("finalizadoras")) {
					ContraVale cv = contraVale(fzc, el.getAsJsonObject());
					if (cv != null) {
						JsonElement uso = utilizados.get(String.valueOf(cv.getCodigo()));
						cv.setVendaIdUtilizacao(uso == null ? null : uso.getAsLong());
						ret.add(cv);
					}
				}
			}
		}
		return ret;
	}

	private static ContraVale contraVale(JsonObject fzc, JsonObject fv) {
		if (fv.has("cancelado") && fv.get("cancelado").getAsBoolean()) return null;
		double valor = fv.has("valor") ? fv.get("valor").getAsDouble() : 0;
		String codigo = documento(fv, FinalizadoraDocTipo.CONTRA_VALE_CODIGO);
		if (valor >= 0 || codigo == null || !codigo.matches("\\d+")) return null;
		ContraVale cv = new ContraVale();
		cv.setCodigo(Long.parseLong(codigo));
		cv.setFinalizadoraValorId(fv.has("id") ? fv.get("id").getAsLong() : 0);
		cv.setCpfCnpj(documento(fv, FinalizadoraDocTipo.CONTRA_VALE_CPF_CNPJ));
		cv.setValor(-valor);
		if (fzc.has("dataHora")) {
			cv.setDataHoraCriacao(DaldanorGson.getGson().fromJson(fzc.get("dataHora"), Date.class));
		}
		String expiracao = documento(fv, FinalizadoraDocTipo.CONTRA_VALE_EXPIRACAO);
		if (expiracao != null) {
			cv.setDataExpiracao(DateUtils.parseDateTime(expiracao, DateUtils.FormatsDate.DATE_NO_MASK));
		}
		return cv;
	}

	private static String documento(JsonObject fv, FinalizadoraDocTipo tipo) {
		if (!fv.has("documentos") || !fv.get("documentos").isJsonArray()) return null;
		for (JsonElement el : fv.getAsJsonArray("documentos")) {
			JsonObject doc = el.getAsJsonObject();
			if (doc.has("docTipo") && tipo.name().equals(doc.get("docTipo").getAsString()) && doc.has("valor")) {
				return doc.get("valor").getAsString();
			}
		}
		return null;
	}

	private JsonObject utilizados() throws IOException {
		File f = new File(dirDados, "contravales.json");
		return f.exists() ? JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
	}

	private void gravaUtilizados(JsonObject utilizados) throws IOException {
		Files.write(new File(dirDados, "contravales.json").toPath(), utilizados.toString().getBytes(StandardCharsets.UTF_8));
	}
}
