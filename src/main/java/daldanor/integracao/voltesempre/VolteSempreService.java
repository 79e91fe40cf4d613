/*
 * Sends JSON over Conexao to the loyalty service: one GET for the participating EANs and POSTs
 * that block, consume or release a credit. The single instance keeps the host and bearer token
 * read from config, and caches the EAN set once a read succeeds. bloqueiaCredito posts only
 * qualifying items and returns the block code that consomeCredito or desbloqueiaCredito later
 * take. Every call passes through envia, which turns a missing host, an empty reply or an
 * exception into null.
 */
package daldanor.integracao.voltesempre;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.StringUtil;
import daldanor.conexao.Conexao;
import daldanor.conexao.ConexaoParam;
import daldanor.conexao.TipoRequisicao;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoVolteSempre;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.voltesempre.entitdade.VolteSempreCreditoResponse;
import daldanor.pdv.PdvDaldanor;
import daldanor.service.ConfigService;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Volte Sempre loyalty credit: at subtotal the customer's credit is blocked against the
 * promotional products of the sale (which gives their discounts), at closing the block is consumed
 * and on cancel or a new sale it is released.
 */
public class VolteSempreService {

	private static VolteSempreService instance;

	private String hostName;
	private String token;
	private Set<String> eans;

	/**
	 * Lazily created singleton; the config is read on the first call only.
	 */
	public static VolteSempreService get() {
		if (instance == null) {
			VolteSempreService service = new VolteSempreService();
			ConfigServico servico = ConfigService.getInstance().buscaConfigServico(PdvDaldanor.get().getPdv(), TipoServico.VOLTE_SEMPRE);
			// Without a VOLTE_SEMPRE config the host stays null, so envia returns null for every
			// call.
			if (servico != null) {
				ConfigServicoVolteSempre config = (ConfigServicoVolteSempre) servico.getConfigs();
				service.hostName = config.getHostName();
				service.token = config.getToken();
			}
			instance = service;
		}
		return instance;
	}

	/**
	 * EANs of the products that take part in the programme, read once from the service. An
	 * unreachable service gives an empty list, so no sale asks for the credit.
	 */
	public Collection<String> getEans() {
		// Only a successful read is cached; after a null reply eans stays null and the next call
		// asks again.
		if (eans == null) {
			Set<String> lista = new HashSet<>();
			String retorno = envia(TipoRequisicao.GET, "/produtos", null);
			if (retorno != null) {
				// The reply is read as a JSON array of strings; the HashSet drops duplicates and
				// gives fast contains.
				for (JsonElement ean : DaldanorGson.getGson().fromJson(retorno, JsonArray.class)) {
					lista.add(ean.getAsString());
				}
				eans = lista;
			}
			return lista;
		}
		return eans;
	}

	public VolteSempreCreditoResponse bloqueiaCredito(Venda venda, String cpf) {
		JsonObject request = new JsonObject();
		request.addProperty("cpf", cpf);
		request.addProperty("loja", venda.getPdv().getLoja().getCodigo());
		request.addProperty("pdv", venda.getPdv().getCodigo());
		request.addProperty("coo", venda.getCoo());
		JsonArray itens = new JsonArray();
		for (VendaItem item : venda.getItens()) {
			// Cancelled items and items whose typed code is not a participating EAN are skipped;
			// if none remain, the request still goes out with an empty itens array.
			if (item.isCancelado() || !getEans().contains(item.getCodigoInformado())) {
				continue;
			}
			JsonObject it = new JsonObject();
			it.addProperty("ean", item.getCodigoInformado());
			it.addProperty("qtde", item.getQtde());
			it.addProperty("valorTotal", item.getValorTotal());
			itens.add(it);
		}
		request.add("itens", itens);
		String retorno = envia(TipoRequisicao.POST, "/creditos/bloqueio", request.toString());
		// A null from envia becomes a response holding only the operator message, so
		// codigoBloqueio stays null and the discount list empty.
		if (retorno == null) {
			VolteSempreCreditoResponse erro = new VolteSempreCreditoResponse();
			erro.setMensagem("Volte Sempre indisponível, venda segue sem o crédito");
			return erro;
		}
		return DaldanorGson.getGson().fromJson(retorno, VolteSempreCreditoResponse.class);
	}

	public void consomeCredito(String codigoBloqueio) {
		// The reply is discarded, so a failure here shows only in the log.
		envia(TipoRequisicao.POST, "/creditos/" + codigoBloqueio + "/consumo", "{}");
	}

	public void desbloqueiaCredito(String codigoBloqueio) {
		envia(TipoRequisicao.POST, "/creditos/" + codigoBloqueio + "/desbloqueio", "{}");
	}

	private String envia(TipoRequisicao tipo, String endereco, String dados) {
		if (StringUtil.nullOrEmpty(hostName)) {
			return null;
		}
		try {
			Conexao conexao = new Conexao(hostName, TagPdv.CRM);
			conexao.adicionaCabecalho("Content-Type", "application/json");
			if (!StringUtil.nullOrEmpty(token)) {
				conexao.adicionaCabecalho("Authorization", "Bearer " + token);
			}
			ConexaoParam param = new ConexaoParam(tipo);
			param.setComplemento(endereco);
			if (dados != null) {
				param.setRequest(dados);
			}
			String retorno = conexao.executaRequisicao(param);
			DaldanorLogger.logDebugger(TagPdv.CRM, "Volte Sempre " + endereco + " " + dados + " -> " + retorno);
			// An empty reply is folded into null so callers check a single case.
			return StringUtil.nullOrEmpty(retorno) ? null : retorno;
		} catch (Exception e) {
			DaldanorLogger.error(e);
			return null;
		}
	}
}
