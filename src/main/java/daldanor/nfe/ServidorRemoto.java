/*
 * Every public method goes through invoca, which sends one name/value pair to a remote method and
 * waits for the reply. A missing reply or a failed process becomes a UserException, so callers get
 * only real results. The ids from buscaPendenciasSefaz are what buscaVendaPendente takes, one at a
 * time.
 */
package daldanor.nfe;

import daldanor.common.exceptions.UserException;
import daldanor.common.process.ResponseResult;
import daldanor.conexao.DaldanorConexaoPdvServer;
import daldanor.pdv.DaldanorConexao.Parametros;
import daldanor.pdv.nf.InformacaoNotificacaoNF;
import daldanor.pdv.nf.VendaNF;
import daldanor.pdv.sat.InformacaoNotificacaoSat;

import java.util.List;

/**
 * The Integrador's calls to the Pdv Server (service IntegradorService, action "action"): it
 * reports the SAT and NF(C)-e status and works the queue of NFC-e issued in contingency that the
 * PDVs left pending.
 */
public class ServidorRemoto {

	private static final String SERVICE = "IntegradorService";
	private static final String ACTION = "action";

	private final DaldanorConexaoPdvServer conexao;

	public ServidorRemoto(String hostUrl) {
		this.conexao = DaldanorConexaoPdvServer.getInstance(hostUrl);
	}

	public void atualizarNotificacoesSat(InformacaoNotificacaoSat informacaoSat) {
		invoca("atualizarNotificacoesSat", "informacaoSat", informacaoSat);
	}

	public void atualizarNotificacoesNf(InformacaoNotificacaoNF informacaoNf) {
		invoca("atualizarNotificacoesNf", "informacaoNf", informacaoNf);
	}

	@SuppressWarnings("unchecked")
	public List<Long> buscaPendenciasSefaz(String cnpj) {
		// The cast is not checked per element; a wrong element type fails only when an item is
		// read.
		return (List<Long>) invoca("buscaPendenciasSefaz", "cnpj", cnpj);
	}

	public VendaNF buscaVendaPendente(Long id) {
		return (VendaNF) invoca("buscaVendaPendente", "id", id);
	}

	public void atualizaVendaPendente(VendaNF vendaNF) {
		invoca("atualizaVendaPendente", "vendaNF", vendaNF);
	}

	public void removePendenciaVenda(VendaNF vendaNF) {
		invoca("removePendenciaVenda", "vendaNF", vendaNF);
	}

	private Object invoca(String metodo, String nome, Object valor) {
		// The token is null, so the call goes out without a PDV guid.
		ResponseResult retorno = conexao.invokeRemoteToResult(new Parametros(SERVICE, ACTION, metodo, null, nome, valor));
		if (retorno == null) {
			throw new UserException("Sem retorno do servidor em " + metodo);
		}
		if (!retorno.isProcessOk()) {
			throw new UserException(retorno.getExceptionString());
		}
		return retorno.getResult();
	}
}
