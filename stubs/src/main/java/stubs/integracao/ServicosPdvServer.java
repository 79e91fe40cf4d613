/*
 * The central-server side of the CRM, Retag and parking services (replaces what the back office's
 * Pdv Server runs for CrmService, RetagService and EstacionamentoService). The Pdv Server stand-in
 * hands it the calls that arrive for those services (service name, method, the deserialized
 * parameters) and sends back the object returned, or the exception thrown, as its
 * ResponseResult. CRM calls go to the vendor through the same integrations the till has, built
 * from the configs in the "crm" section of the server's data (one ConfigServicoCrm JSON per
 * CrmTipo name, whose hostName points at IntegracoesStandIn); so MarKa and SiTef, which have no
 * integration, answer "não implementado" as the factory does. Retag authorisations and parking
 * tickets are computed from the "retag" and "estacionamento" sections.
 */
package stubs.integracao;

import daldanor.common.exceptions.UserException;
import daldanor.common.serializer.DaldanorGson;
import daldanor.entidades.Venda;
import daldanor.integracao.EstacionamentoRequest;
import daldanor.integracao.EstacionamentoResponse;
import daldanor.integracao.crm.CrmCashback;
import daldanor.integracao.crm.CrmCliente;
import daldanor.integracao.crm.CrmRequestMensageria;
import daldanor.integracao.crm.CrmTipo;
import daldanor.integracao.crm.CrmUtils;
import daldanor.integracao.crm.CrmValeGas;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.DaldanorIntegracaoCRM;
import daldanor.integracao.crm.DaldanorIntegracaoCRMFactory;
import daldanor.integracao.crm.ICrmFluxoMenssageria;
import daldanor.integracao.crm.configs.ConfigServicoCrm;
import daldanor.integracao.retag.RetagConsulta;
import daldanor.integracao.retag.RetagRespConsultaCliente;
import daldanor.integracao.retag.RetagResposta;

import com.google.gson.JsonObject;

import java.util.EnumMap;
import java.util.Map;

import static stubs.integracao.IntegracoesStandIn.num;
import static stubs.integracao.IntegracoesStandIn.str;

public class ServicosPdvServer {

	/** ConfigServicoCrm subclass of each CRM type, as the back office stores it. */
	private static final Map<CrmTipo, String> CLASSES = new EnumMap<>(CrmTipo.class);

	static {
		String p = "daldanor.integracao.crm.configs.ConfigServicoCrm";
		CLASSES.put(CrmTipo.CRM_CRESCE_VENDAS, p + "CresceVenda");
		CLASSES.put(CrmTipo.CRM_MARKA, p + "Marka");
		CLASSES.put(CrmTipo.CRM_PROPZ, p + "Propz");
		CLASSES.put(CrmTipo.CRM_SITEF, p + "Sitef");
		CLASSES.put(CrmTipo.CRM_MERCA_FACIL, p + "MercaFacil");
		CLASSES.put(CrmTipo.CRM_INTELLISYS, p + "Intellisys");
		CLASSES.put(CrmTipo.CRM_ABERTO, p + "Aberto");
		CLASSES.put(CrmTipo.CRM_VORTICE, p + "Vortice");
		CLASSES.put(CrmTipo.CRM_PET_CAMP, p + "PetCamp");
		CLASSES.put(CrmTipo.CRM_RETAIL_THINK, p + "RetailThink");
		CLASSES.put(CrmTipo.CRM_BEM_ESTAR, p + "BemEstar");
		CLASSES.put(CrmTipo.CRM_BNEX, p + "Bnex");
	}

	private final JsonObject dados;
	private final Map<CrmTipo, DaldanorIntegracaoCRM> integracoes = new EnumMap<>(CrmTipo.class);

	/**
	 * @param dados the server's data with the sections "crm" ({"CRM_VORTICE": {config}...}),
	 *              "retag" ({"clientes": {cpf: {...}}}) and "estacionamento" ({"tickets": {...}})
	 */
	public ServicosPdvServer(JsonObject dados) {
		this.dados = dados;
	}

	/** Whether the service name is one of those answered here. */
	public static boolean atende(String servico) {
		return "CrmService".equals(servico) || "RetagService".equals(servico) || "EstacionamentoService".equals(servico);
	}

	public synchronized Object executa(String servico, String metodo, Map<String, Object> p) throws Exception {
		if ("RetagService".equals(servico) && "consultaRetag".equals(metodo)) {
			return consultaRetag((RetagConsulta) p.get("consulta"));
		}
		if ("EstacionamentoService".equals(servico) && "liberaEstacionamento".equals(metodo)) {
			return liberaEstacionamento((EstacionamentoRequest) p.get("request"));
		}
		switch (metodo) {
			case "consultaCliente":
				return crm((CrmCliente) p.get("cliente")).consultaCliente((CrmCliente) p.get("cliente"));
			case "atualizaCliente": {
				CrmCliente cliente = (CrmCliente) p.get("cliente");
				DaldanorIntegracaoCRM crm = crm(cliente);
				return crm.atualizaCliente(crm.getConfig().getCadastro(), cliente);
			}
			case "confirmaCrm":
				return crm((CrmCliente) p.get("cliente")).confirmaCrm((CrmCliente) p.get("cliente"));
			case "cadastraCliente":
				return crm((CrmCliente) p.get("cliente")).cadastraCliente((CrmCliente) p.get("cliente"));
			case "preConsultaVenda":
				return crm(((CrmVenda) p.get("venda")).getTipoCRM()).preConsultaVenda((CrmVenda) p.get("venda"));
			case "consultaVenda":
				return crm(((CrmVenda) p.get("venda")).getTipoCRM()).consultaVenda((CrmVenda) p.get("venda"));
			case "resgateCashback": {
				CrmCashback cashback = crm(((CrmVenda) p.get("venda")).getTipoCRM()).resgateCashback((CrmVenda) p.get("venda"));
				if (cashback != null && cashback.getMensagemErro() != null) {
					throw new UserException(cashback.getMensagemErro());
				}
				return cashback;
			}
			case "enviaValeGasCrm": {
				CrmValeGas valeGas = (CrmValeGas) p.get("crmValeGas");
				return crm(valeGas.getTipoCRM()).enviaValeGas(valeGas);
			}
			case "enviaRespostaFluxoMensagem": {
				CrmRequestMensageria req = (CrmRequestMensageria) p.get("crmRequestMensageria");
				DaldanorIntegracaoCRM crm = crm(req.getCrmTipo());
				return crm instanceof ICrmFluxoMenssageria ? ((ICrmFluxoMenssageria) crm).enviaResposta(req) : null;
			}
			case "enviaVendaCrm": {
				Venda venda = (Venda) p.get("venda");
				CrmTipo tipo = (CrmTipo) p.get("crmTipo");
				CrmVenda crmVenda = CrmUtils.vendaToCrm(venda, true, tipo);
				String erro = venda.getSituacao().isCancelada() ? crm(tipo).estornaVenda(crmVenda) : crm(tipo).enviaVenda(crmVenda);
				if (erro != null) {
					throw new UserException("Erro ao enviar venda CRM " + erro);
				}
				return crmVenda;
			}
			case "estornaCashback": {
				Venda venda = (Venda) p.get("venda");
				CrmTipo tipo = (CrmTipo) p.get("crmTipo");
				String tag = daldanor.common.utils.CrmUtil.geraTagCrmTipo(tipo, "idTransacaoCashback");
				String id = daldanor.common.utils.CrmUtil.trataValorDadosComplementares(venda.getDadosComplementar(), tag);
				if (id != null && !id.isEmpty()) {
					crm(tipo).estornaCashback(venda.getCpfCnpjCliente(), id);
				}
				return null;
			}
			default:
				throw new UserException("Método " + metodo + " não existe em " + servico);
		}
	}

	private DaldanorIntegracaoCRM crm(CrmCliente cliente) {
		return crm(cliente.getTipoCRM());
	}

	private DaldanorIntegracaoCRM crm(CrmTipo tipo) throws UserException {
		DaldanorIntegracaoCRM crm = integracoes.get(tipo);
		if (crm == null) {
			JsonObject cfg = dados.has("crm") ? dados.getAsJsonObject("crm").getAsJsonObject(tipo.name()) : null;
			if (cfg == null) {
				throw new UserException("CRM " + tipo.getDescricao() + " não configurado no servidor");
			}
			try {
				ConfigServicoCrm config = (ConfigServicoCrm) DaldanorGson.getGson().fromJson(cfg, Class.forName(CLASSES.get(tipo)));
				crm = DaldanorIntegracaoCRMFactory.criaIntegracao(config);
			} catch (ClassNotFoundException e) {
				throw new UserException("Configuração do CRM " + tipo + " inválida");
			}
			integracoes.put(tipo, crm);
		}
		return crm;
	}

	/** Authorises the tender when the customer's remaining credit covers the value. */
	private RetagResposta consultaRetag(RetagConsulta consulta) {
		RetagResposta resposta = new RetagResposta();
		JsonObject clientes = dados.has("retag") ? dados.getAsJsonObject("retag").getAsJsonObject("clientes") : new JsonObject();
		String chave = consulta.getCpfCnpj() != null ? consulta.getCpfCnpj() : consulta.getCodigoCliente();
		JsonObject cli = chave == null || clientes == null ? null : clientes.getAsJsonObject(chave);
		if (cli == null) {
			resposta.setMensagem("Cliente não encontrado na retaguarda");
			return resposta;
		}
		RetagRespConsultaCliente cliente = new RetagRespConsultaCliente();
		cliente.setCliCodigo((int) num(cli, "codigo"));
		cliente.setCliNome(str(cli, "nome"));
		cliente.setCliNroCPF(Long.parseLong(chave.replaceAll("\\D", "")));
		cliente.setCliEndereco(str(cli, "endereco"));
		cliente.setCliNroEndereco(str(cli, "numero"));
		cliente.setCliBairro(str(cli, "bairro"));
		cliente.setCliMunicipio(str(cli, "municipio"));
		resposta.setCliente(cliente);
		double saldo = num(cli, "saldo");
		if (consulta.getValor() > saldo + 0.001) {
			resposta.setMensagem("Crédito insuficiente: saldo " + String.format(java.util.Locale.US, "%.2f", saldo));
			return resposta;
		}
		cli.addProperty("saldo", IntegracoesStandIn.arred(saldo - consulta.getValor()));
		resposta.setAutorizado(true);
		resposta.setMensagem("Autorizado");
		return resposta;
	}

	/** Releases a known parking ticket when the purchase reaches its minimum value. */
	private EstacionamentoResponse liberaEstacionamento(EstacionamentoRequest request) throws UserException {
		JsonObject tickets = dados.has("estacionamento") ? dados.getAsJsonObject("estacionamento").getAsJsonObject("tickets") : null;
		JsonObject ticket = tickets == null || request.getTicket() == null ? null : tickets.getAsJsonObject(request.getTicket());
		if (ticket == null) {
			throw new UserException("Ticket " + request.getTicket() + " não encontrado");
		}
		EstacionamentoResponse resposta = new EstacionamentoResponse();
		double minimo = num(ticket, "valorMinimo");
		if (request.getValorVenda() < minimo) {
			resposta.setMensagemErro("Compra abaixo de R$ " + String.format(java.util.Locale.US, "%.2f", minimo) + " não libera o estacionamento");
			return resposta;
		}
		if (IntegracoesStandIn.bool(ticket, "liberado")) {
			resposta.setMensagemErro("Ticket já liberado");
			return resposta;
		}
		ticket.addProperty("liberado", true);
		resposta.setLiberaRecebimento(true);
		resposta.setMensagemExibir("Estacionamento liberado");
		return resposta;
	}
}
