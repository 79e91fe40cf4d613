/*
 * Wraps each CRM call as one method: serialize the request with DaldanorGson, POST it through the
 * inherited connection chain, and parse the returned text into the matching response type. A
 * success body and an error body go through the same fromJson, so an error reply is parsed into
 * that same response type.
 */
package daldanor.integracao.crm.crescevenda;

import daldanor.common.serializer.DaldanorGson;

public class CresceVendaService extends CresceVendaConexao {

	/**
	 * Only stores the settings; they are checked when a request is made, so blank values fail
	 * there with UserException.
	 */
	public CresceVendaService(final String hostName, final String usuario, final String senha) {
		this.hostName = hostName;
		this.usuario = usuario;
		this.senha = senha;
	}

	/**
	 * Posts to the user lookup path and parses the body as CresceVendaClienteConsultaResponse;
	 * Gson returns null for an empty body.
	 */
	public CresceVendaResponse consultaCliente(final CresceVendaRequest request) {
		final String endereco = "admin/api/v2/users/get";
		CresceVendaClienteConsultaResponse retornoObjeto = new CresceVendaClienteConsultaResponse();
		final String dados = DaldanorGson.getGson().toJson(request);
		final String retornoString =
				getConexao().setComando(TipoRequest.POST, endereco, dados).getRetorno();
		retornoObjeto = DaldanorGson.getGson().fromJson(retornoString,
				CresceVendaClienteConsultaResponse.class);
		return retornoObjeto;
	}

	/**
	 * Shares the shops path with enviaVenda; only the parsed type differs, here the discount quote
	 * with per-product values.
	 */
	public CresceVendaResponse consultaPrecosCliente(final CresceVendaRequest consulta) {
		final String endereco = "/admin/api/v2/shops";
		CresceVendaVendaConsultaResponse retornoObjeto = new CresceVendaVendaConsultaResponse();
		final String dados = DaldanorGson.getGson().toJson(consulta);
		final String retornoString =
				getConexao().setComando(TipoRequest.POST, endereco, dados).getRetorno();
		retornoObjeto = DaldanorGson.getGson().fromJson(retornoString,
				CresceVendaVendaConsultaResponse.class);
		return retornoObjeto;
	}

	public CresceVendaResponse enviaVenda(final CresceVendaRequest venda) {
		final String endereco = "/admin/api/v2/shops";
		CresceVendaVendaResponse retornoObjeto = new CresceVendaVendaResponse();
		final String dados = DaldanorGson.getGson().toJson(venda);
		final String retornoString =
				getConexao().setComando(TipoRequest.POST, endereco, dados).getRetorno();
		retornoObjeto = DaldanorGson.getGson().fromJson(retornoString, CresceVendaVendaResponse.class);
		return retornoObjeto;
	}

	/**
	 * Posts to the cancel path and reads the reply with the same type as enviaVenda.
	 */
	public CresceVendaResponse estornaVenda(final CresceVendaRequest venda) {
		final String endereco = "/admin/api/v2/shops/cancel";
		CresceVendaVendaResponse retornoObjeto = new CresceVendaVendaResponse();
		final String dados = DaldanorGson.getGson().toJson(venda);
		final String retornoString =
				getConexao().setComando(TipoRequest.POST, endereco, dados).getRetorno();
		retornoObjeto = DaldanorGson.getGson().fromJson(retornoString, CresceVendaVendaResponse.class);
		return retornoObjeto;
	}

	/**
	 * Posts to the overall path; the reply type adds the errors list.
	 */
	public CresceVendaResponse envioResumoDiario(final CresceVendaRequest resumo) {
		final String endereco = "/admin/api/v2/shops/overall";
		CresceVendaEnvioResumoDiarioResponse retornoObjeto = new CresceVendaEnvioResumoDiarioResponse();
		final String dados = DaldanorGson.getGson().toJson(resumo);
		final String retornoString =
				getConexao().setComando(TipoRequest.POST, endereco, dados).getRetorno();
		retornoObjeto = DaldanorGson.getGson().fromJson(retornoString, CresceVendaEnvioResumoDiarioResponse.class);
		return retornoObjeto;
	}

}
