/*
 * Maps each CRM operation to an endpoint path, sends it through the inherited connection builder,
 * and turns the JSON reply into the requested response class. GET lookups pass an empty body,
 * while the sale POST sends the serialized cart. Every public method funnels into
 * executaRequisicao, which returns an empty response object instead of failing when the reply is
 * empty or cannot be parsed.
 */
package daldanor.integracao.crm.bemestar;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.serializer.DaldanorGson;
import daldanor.conexao.TipoRequisicao;

public class BemEstarService extends BemEstarConexao {
	public BemEstarService(String hostName) {
		this.hostName = hostName;
	}

	public BemEstarClienteConsultaResponse consultaCliente(BemEstarRequest bemEstarRequest) {
		String url = "/cliente/v1/obterClientePorCpf/" + bemEstarRequest.getCpf();
		return (BemEstarClienteConsultaResponse) executaRequisicaoGet(url, BemEstarClienteConsultaResponse.class);
	}

	public BemEstarPromocaoPersonalizadaConsultaResponse consultaPromocaoPersonalizadaCliente(BemEstarRequest bemEstarRequest) {
		String url = "/promocao/personalizada/v1/cliente/" + bemEstarRequest.getCpf() + "?idEstabelecimento=" + bemEstarRequest.getIdEstabelecimento();
		return (BemEstarPromocaoPersonalizadaConsultaResponse) executaRequisicaoGet(url, BemEstarPromocaoPersonalizadaConsultaResponse.class);
	}

	public BemEstarResponse enviaVenda(BemEstarPromocaoPersonalizadaCarrinhoConsultaRequest venda) {
		String url = "/promocao/personalizada/v1/cliente/carrinho";
		String dados = DaldanorGson.getGson().toJson(venda);
		return executaRequisicao(url, dados, TipoRequisicao.POST, BemEstarResponse.class);
	}

	private BemEstarResponse executaRequisicaoGet(String endereco, Class<? extends BemEstarResponse> responseType) {
		return executaRequisicao(endereco, "", TipoRequisicao.GET, responseType);
	}

	private BemEstarResponse executaRequisicao(String url, String dados, TipoRequisicao tipoRequest, Class<? extends BemEstarResponse> responseType) {
		// Any exception from building or running the connection is raised outside the try block
		// and reaches the caller.
		String retornoString = getConexao().setComando(tipoRequest, url, dados).getRetorno();

		BemEstarResponse retornoObjeto = null;

		try {
			retornoObjeto = DaldanorGson.getGson().fromJson(retornoString, responseType);

			// sem conteúdo no retorno, devolve uma instância vazia
			if (retornoObjeto != null) {
				return retornoObjeto;
			} else {
				// newInstance needs an accessible no-argument constructor on responseType.
				return responseType.newInstance();
			}
		} catch (Exception e) {
			// Replies containing "Argumentos invalidos" are logged without the stack trace; other
			// failures log it too.
			if (retornoString.contains("Argumentos invalidos")) {
				DaldanorLogger.error("Erro na requisição para " + url + " Retorno: " + retornoString);
			} else {
				DaldanorLogger.error("Erro na requisição para " + url + " Retorno: " + retornoString, e);
			}
			try {
				return responseType.newInstance();
			} catch (InstantiationException | IllegalAccessException e1) {
				DaldanorLogger.error("Erro interno na execução da requisição " + url, e1);
			}
		}

		// Reached only when the fallback instance cannot be created.
		return null;
	}
}
