package daldanor.pdv;

import daldanor.common.process.ResponseResult;
import daldanor.common.utils.Utils;

import java.io.File;

/**
 * Conexao do pdv com o DaldanorPdvServer: chamadas remotas a servicos (sincronas ou em segundo
 * plano) e download de arquivos.
 */
public interface DaldanorConexao {

	ResponseResult invokeRemoteToResult(Parametros parametros);

	void invokeRemote(Parametros parametros, CallBack callback);

	ResponseResult invokeDownload(Parametros parametros, File arquivoDownload);

	void setStatusRede(Utils.Consumer<Boolean> statusRede);

	/**
	 * Receives the result of invokeRemote when the call ends.
	 */
	interface CallBack {
		void executaDepois(ResponseResult result);
	}

	/**
	 * Servico, acao e metodo chamados, o token (guid do pdv) e os parametros em pares nome, valor.
	 * Com uploadFile o arquivo vai junto da chamada.
	 */
	class Parametros {
		private final String service;
		private final String actionWebService;
		private final String method;
		private final String token;
		private final File uploadFile;
		private final Object[] parametros;

		public Parametros(String service, String actionWebService, String method, String token, Object... keyValues) {
			// The cast picks the constructor that takes the upload file, so keyValues stays the
			// pairs array.
			this(service, actionWebService, method, token, (File) null, keyValues);
		}

		public Parametros(String service, String actionWebService, String method, String token, File uploadFile, Object... keyValues) {
			this.service = service;
			this.actionWebService = actionWebService;
			this.method = method;
			this.token = token;
			this.uploadFile = uploadFile;
			// A null array becomes empty, so getParametros never returns null.
			this.parametros = keyValues == null ? new Object[0] : keyValues;
		}

		public String getService() {
			return service;
		}

		public String getActionWebService() {
			return actionWebService;
		}

		public String getMethod() {
			return method;
		}

		public String getToken() {
			return token;
		}

		/**
		 * This is the same array the constructor kept, so changes to it reach the call.
		 */
		public Object[] getParametros() {
			return parametros;
		}

		public File getUploadFile() {
			return uploadFile;
		}
	}
}
