/*
 * Builds and runs one HTTP request against the host in hostName. Callers chain getConexao,
 * setComando and getRetorno. setComando stores the method, body, Conexao and ConexaoParam in the
 * outer instance's fields, and getRetorno executes whatever the latest setComando stored there,
 * returning the reply as a string.
 */
package daldanor.integracao.crm.bemestar;

import daldanor.common.exceptions.UserException;
import daldanor.common.log.TagPdv;
import daldanor.common.utils.StringUtil;
import daldanor.conexao.Conexao;
import daldanor.conexao.ConexaoParam;
import daldanor.conexao.TipoRequisicao;

public class BemEstarConexao {
	protected String hostName;

	private TipoRequisicao tipoRequest;

	private String dadosRequest;

	private Conexao conexao;
	private ConexaoParam param;

	protected MontaConexaoCrmBemEstar getConexao() {
		// Fails with a UserException before any connection is built when no host is set.
		if (StringUtil.nullOrEmpty(hostName)) {
			throw new UserException("Não foi encontrado as configurações para conexão com o Crm Bem Estar (Mercado Exemplo).");
		}

		return new MontaConexaoCrmBemEstar();
	}

	class MontaConexaoCrmBemEstar {

		private String complemento;

		public MontaRetornoCrmBemEstar setComando(TipoRequisicao _tipoRequest, String complemento, String dados) {
			this.complemento = complemento;
			dadosRequest = dados;
			tipoRequest = _tipoRequest;

			// A GET carries no body, so any data passed in is dropped and no Content-Length header
			// is added.
			if (tipoRequest.equals(TipoRequisicao.GET))
				dadosRequest = "";

			criarConexao();

			return new MontaRetornoCrmBemEstar();
		}

		private void criarConexao() {
			conexao = new Conexao(hostName, TagPdv.CRM);
			conexao.adicionaCabecalho("Content-Type", "application/json");

			param = new ConexaoParam(tipoRequest);
			param.setComplemento(this.complemento);

			if (!StringUtil.nullOrEmpty(dadosRequest)) {
				param.setRequest(dadosRequest);
				conexao.adicionaCabecalho("Content-Length", dadosRequest.length() + "");
			}

		}
	}

	class MontaRetornoCrmBemEstar {
		public String getRetorno() {
			return conexao.executaRequisicao(param);
		}
	}
}
