/*
 * Common sending path for the MercaFácil clients. Each subclass implements the abstract operations
 * and calls executaRequisicao, which serializes the body, POSTs or GETs it to hostName plus the
 * path, and parses the reply into the requested response type. Every failure is turned into a
 * response carrying one error message instead of an exception. hostName and usuario must be set
 * before the first call.
 */
package daldanor.integracao.crm.mercafacil;

import daldanor.common.log.TagPdv;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.StringUtil;
import daldanor.conexao.Conexao;
import daldanor.conexao.ConexaoParam;
import daldanor.conexao.TipoRequisicao;

/**
 * Base of the MercaFácil API clients (one subclass per API version). It holds the host and the
 * credentials and sends JSON requests; the user goes in the Authorization header.
 */
public abstract class MercaFacilService {

	protected String hostName;
	protected String usuario;
	protected String senha;

	public abstract MercaFacilResponse consultaCliente(MercaFacilTransacaoRequest consulta);

	public abstract MercaFacilVendaConsultaResponse consultaPrecosCliente(MercaFacilClienteRequest consulta);

	public abstract MercaFacilResponse enviaVenda(MercaFacilVendaRequest venda);

	public abstract String aplicaDescontos(MercaFacilVendaRequest venda);

	public abstract MercaFacilVendaResponse estornaVenda(MercaFacilVendaRequest venda);

	public abstract MercaFacilCadastroProdutoResponse cadastroProduto(MercaFacilCadastroProdutoRequest produtos);

	public abstract MercaFacilVendaResponse cancelaTransacaoVenda(MercaFacilTransacaoRequest venda);

	/**
	 * Serializes dados to JSON with the shared Gson and hands off to the String overload. The
	 * serialization runs outside that overload's try, so a failure here reaches the caller as an
	 * exception.
	 */
	protected <T extends MercaFacilResponse> T executaRequisicao(String endereco, Object dados, TipoRequisicao tipo, Class<T> classeRetorno) {
		return executaRequisicao(endereco, DaldanorGson.getGson().toJson(dados), tipo, classeRetorno);
	}

	/**
	 * An empty or unreadable reply becomes a response holding one error, so callers always get an
	 * object whose errors they can check.
	 */
	protected <T extends MercaFacilResponse> T executaRequisicao(String endereco, String dados, TipoRequisicao tipo, Class<T> classeRetorno) {
		String retorno;
		try {
			Conexao conexao = new Conexao(hostName, TagPdv.CRM);
			conexao.adicionaCabecalho("Content-Type", "application/json");
			conexao.adicionaCabecalho("Authorization", usuario);
			ConexaoParam param = new ConexaoParam(tipo);
			// Prefixes a slash when it is missing, so "venda" and "/venda" reach the same path. A
			// null endereco throws inside the try and comes back as a communication error.
			param.setComplemento(endereco.startsWith("/") ? endereco : "/" + endereco);
			param.setRequest(dados);
			retorno = conexao.executaRequisicao(param);
		} catch (Exception e) {
			return respostaErro(classeRetorno, "Erro de comunicação com o CRM: " + e.getMessage());
		}
		// Checked only after the call has returned normally, so a null or empty body gets its own
		// message, separate from transport failures.
		if (StringUtil.nullOrEmpty(retorno)) {
			return respostaErro(classeRetorno, "CRM não retornou resposta");
		}
		try {
			return DaldanorGson.getGson().fromJson(retorno, classeRetorno);
		} catch (Exception e) {
			// The raw reply is put into the message, which keeps the unparsed text visible to
			// whoever reads the errors.
			return respostaErro(classeRetorno, "Resposta inválida do CRM: " + retorno);
		}
	}

	/**
	 * Builds the error reply through the type's no-arg constructor. It then adds the message to
	 * its error list, which is empty when the object is newly built. If the constructor is missing
	 * or inaccessible, the reflection failure is rethrown unchecked.
	 */
	private <T extends MercaFacilResponse> T respostaErro(Class<T> classeRetorno, String erro) {
		try {
			T resposta = classeRetorno.getDeclaredConstructor().newInstance();
			resposta.getErros().add(erro);
			return resposta;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
