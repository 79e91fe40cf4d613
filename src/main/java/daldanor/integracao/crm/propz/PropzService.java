/*
 * HTTP client for Propz. Each public method picks a path, a method and a response type, then goes
 * through executaRequisicao. That method sends the body as JSON with basic authentication and the
 * company code header, and parses a non-empty reply. All four methods are declared to return
 * PropzResponse, so callers cast to the concrete type they asked for after checking getErro. The
 * credentials and host are fixed at construction.
 */
package daldanor.integracao.crm.propz;

import daldanor.common.log.TagPdv;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.StringUtil;
import daldanor.conexao.Conexao;
import daldanor.conexao.ConexaoParam;
import daldanor.conexao.TipoRequisicao;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Propz API client: customer lookup/registration, cashback balance, offer query and sale sending.
 * The user and password go as HTTP basic authentication and the company code as a header.
 */
public class PropzService {

	private final String hostName;
	private final String usuario;
	private final String senha;
	private final String codigoEmpresa;

	public PropzService(String hostName, String usuario, String senha, String codigoEmpresa) {
		this.hostName = hostName;
		this.usuario = usuario;
		this.senha = senha;
		this.codigoEmpresa = codigoEmpresa;
	}

	public PropzResponse consultaCliente(PropzClienteConsultaRequest request) {
		return executaRequisicao("/cliente", TipoRequisicao.POST, DaldanorGson.getGson().toJson(request), PropzClienteConsultaResponse.class);
	}

	public PropzResponse consultaSaldoCashback(String cpf) {
		// The cpf is appended to the path as given, and the GET sends no body.
		return executaRequisicao("/cashback/" + cpf, TipoRequisicao.GET, null, PropzConsultaCashbackCliente.class);
	}

	public PropzResponse consultaPrecosCliente(PropzVendaConsultaRequest request) {
		return executaRequisicao("/venda/consulta", TipoRequisicao.POST, DaldanorGson.getGson().toJson(request), PropzVendaConsultaResponse.class);
	}

	public PropzResponse enviaVenda(PropzVendaEnvioRequest request) {
		return executaRequisicao("/venda", TipoRequisicao.POST, DaldanorGson.getGson().toJson(request), PropzVendaResponse.class);
	}

	/**
	 * A failed or empty answer becomes a reply holding the error, so callers only check getErro.
	 */
	private <T extends PropzResponse> T executaRequisicao(String endereco, TipoRequisicao tipo, String dados, Class<T> classe) {
		String erro;
		try {
			Conexao conexao = new Conexao(hostName, TagPdv.CRM);
			conexao.adicionaCabecalho("Content-Type", "application/json");
			// A null password becomes empty, so user "u" with no password is encoded as "u:".
			String credencial = usuario + ":" + (senha == null ? "" : senha);
			conexao.adicionaCabecalho("Authorization", "Basic " + Base64.getEncoder().encodeToString(credencial.getBytes(StandardCharsets.UTF_8)));
			conexao.adicionaCabecalho("codigoEmpresa", codigoEmpresa);
			ConexaoParam param = new ConexaoParam(tipo);
			param.setComplemento(endereco);
			// Only requests with a body set one. The GET for cashback passes null and skips this
			// step.
			if (dados != null) {
				param.setRequest(dados);
			}
			String retorno = conexao.executaRequisicao(param);
			if (!StringUtil.nullOrEmpty(retorno)) {
				// A parse failure here is caught below, so it is reported with the
				// communication-error text.
				return DaldanorGson.getGson().fromJson(retorno, classe);
			}
			erro = "CRM Propz não retornou resposta";
		} catch (Exception e) {
			erro = "Erro de comunicação com o CRM Propz: " + e.getMessage();
		}
		// Reached on an empty reply or on any exception. It builds the reply type through its
		// no-arg constructor and stores the error text in it.
		try {
			T resposta = classe.getDeclaredConstructor().newInstance();
			resposta.setErro(erro);
			return resposta;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
