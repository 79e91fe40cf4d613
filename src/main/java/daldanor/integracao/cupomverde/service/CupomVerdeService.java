/*
 * Talks to the Cupom Verde web service: CPF lookups, coupon uploads and coupon cancellations. Each
 * goes out as a POST with a JSON body and an API key header, and each reply is parsed by Gson into
 * CupomVerdeResponse. get builds one shared instance from the PDV's service configuration, and
 * getInstance returns it only after that first call. A cancellation that fails with anything other
 * than NotFoundError is queued as a sync log. A cyclic job started at construction replays those
 * logs and deletes each one once it succeeds or the coupon is unknown.
 */
package daldanor.integracao.cupomverde.service;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.UtilEnv;
import daldanor.controller.BaseController;
import daldanor.daos.LogSincronizacaoDao;
import daldanor.entidades.LogSincronizacao;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.Pdv;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoCupomVerde;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.cupomverde.entidade.CupomVerdeCancelaCupom;
import daldanor.integracao.cupomverde.entidade.CupomVerdeConsultaCpf;
import daldanor.integracao.cupomverde.entidade.CupomVerdeEnviaCupom;
import daldanor.integracao.cupomverde.entidade.CupomVerdeResponse;
import daldanor.job.Jobs;
import daldanor.service.ConfigService;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class CupomVerdeService {
	private String hostName;
	private String token;
	private static CupomVerdeService instance;
	/**
	 * Set when a cancellation is queued and recomputed after each replay pass; while it is false,
	 * the job skips the log query.
	 */
	private boolean existemLogs;
	private LogSincronizacaoDao logDao;
	/**
	 * Both flags are read once from the configuration and only exposed through
	 * informarMsgCupomVerdeTela and opcaoCupomSempreVerde.
	 */
	private boolean retornaMsgCupom;
	private boolean cupomSempreVerde;

	/**
	 * Builds the singleton on the first call from the given PDV's CUPOM_VERDE configuration. Later
	 * calls ignore their argument and return the same instance, keeping the first host and token.
	 */
	public static CupomVerdeService get(Pdv pdv) {
		if (instance == null) {
			ConfigServico servico = ConfigService.getInstance().buscaConfigServico(pdv, TipoServico.CUPOM_VERDE);
			ConfigServicoCupomVerde configs = (ConfigServicoCupomVerde) servico.getConfigs();
			instance = new CupomVerdeService();
			instance.hostName = configs.getHostAmbiente();
			instance.token = configs.getTokeAcesso();
			instance.retornaMsgCupom = configs.isRetornaMsgCupom();
			instance.logDao = Dao.getDaoMov(LogSincronizacaoDao.class);
			// logDao must be assigned before this line, because getListaLogs queries through it.
			// Logs left from an earlier run make the first job pass replay them.
			instance.existemLogs = !instance.getListaLogs().isEmpty();
			instance.cupomSempreVerde = configs.isCupomSempreVerde();
			instance.iniciaFila();
		}
		return instance;
	}

	/**
	 * Returns null until get has run at least once.
	 */
	public static CupomVerdeService getInstance() {
		return instance;
	}

	/**
	 * Prepares a POST to the configured host plus the given path, with the token in the x-api-key
	 * header. A missing host or token raises UserException before any network work.
	 */
	private HttpURLConnection criaConexao(String complemento) {
		if (StringUtil.nullOrEmpty(hostName, token))
			throw new UserException("Não foi encontrado as configurações para conexão com o Cupom Verde.");
		try {
			String hostname = hostName.trim() + "/" + complemento.trim();
			URL url = new URL(hostname);
			DaldanorLogger.logDebugger(TagPdv.CUPOM_VERDE, "hostname: " + url);
			HttpURLConnection conexao = (HttpURLConnection) url.openConnection();
			conexao.setRequestMethod("POST");
			conexao.setDoOutput(true);
			// Both values are in milliseconds, so connecting and reading each wait at most 3
			// seconds.
			conexao.setConnectTimeout(3000);
			conexao.setReadTimeout(3000);
			conexao.setRequestProperty("Content-Type", "application/json");
			conexao.setRequestProperty("x-api-key", token);
			return conexao;
		} catch (IOException e) {
			throw new ApplicationException(e);
		}
	}

	/**
	 * Network failures such as timeout, unknown host, refused connection and 404 come back as a JSON body with only
	 * "message", not as exceptions. Callers then see a non-empty getMsgErro(). Other IOExceptions
	 * are rethrown as ApplicationException.
	 */
	public String executaRequisicao(String complemento, String dados) {
		HttpURLConnection conexao = criaConexao(complemento);
		try (OutputStream os = conexao.getOutputStream()) {
			try (OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8")) {
				// criaConexao always sets doOutput, so this branch always runs. A null body, as
				// cancellations send, still flushes and posts an empty request.
				if (conexao.getDoOutput()) {
					if (dados != null)
						osw.write(dados);
					osw.flush();
				}
				conexao.connect();
				// readLine strips line breaks, so the body is joined into a single line.
				StringBuilder output = new StringBuilder();
				int responseCode = conexao.getResponseCode();
				// Any non-200 code takes this branch. A 2xx such as 201 has no error stream, so it
				// ends in the 'Erro ao pegar retorno' fallback.
				if (responseCode != 200) {
					// The error body is returned unchanged, so its message and name reach callers
					// through getMsgErro and getNome.
					InputStream errorStream = conexao.getErrorStream();
					if (errorStream != null) {
						BufferedReader br = new BufferedReader(new InputStreamReader(errorStream, "UTF-8"));
						String linha;
						while ((linha = br.readLine()) != null)
							output.append(linha);
					} else {
						DaldanorLogger.logDebugger(TagPdv.CUPOM_VERDE, "Erro ao pegar o retorno, response code: " + responseCode);
						return "{'message': 'Erro ao pegar retorno'}";
					}
				} else {
					InputStream inputStream = conexao.getInputStream();
					if (inputStream != null) {
						BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
						String linha;
						while ((linha = br.readLine()) != null)
							output.append(linha);
					} else {
						DaldanorLogger.logDebugger(TagPdv.CUPOM_VERDE, "Erro ao pegar o retorno, response code: " + responseCode);
						return "{'message': 'Erro ao pegar retorno'}";
					}
				}
				conexao.disconnect();
				return output.toString();
			}
		} catch (IOException e) {
			if (e instanceof SocketTimeoutException)
				return "{'message': 'Timeout'}";
			else if (e instanceof FileNotFoundException)
				return "{'message': 'Não foi possível conectar ao caminho: " + conexao.getURL().toString() + "'}";
			else if (e instanceof UnknownHostException || e instanceof java.net.ConnectException) {
				DaldanorLogger.error(e);
				DaldanorLogger.logDebugger(TagPdv.CUPOM_VERDE, "Falha ao conectar no host");
				return "{'message': 'Não foi possível conectar ao host: " + conexao.getURL().toString() + "'}";
			} else
				throw new ApplicationException(e);
		}
	}

	/**
	 * Registers a cyclic job with Jobs (period argument 60) that replays queued cancellations.
	 * Each queued row is a CUPOM_VERDE LogSincronizacao whose zipped content is a
	 * CupomVerdeCancelaCupom in JSON.
	 */
	public void iniciaFila() {
		Jobs.registerCyclic(60, true, () -> {
			if (existemLogs) {
				List<LogSincronizacao> pendentes = getListaLogs();
				for (int i = 0; i < pendentes.size(); i++) {
					LogSincronizacao log = pendentes.get(i);
					// The content is unzipped, parsed back into the original request and resent
					// through doCancelaCupom.
					CupomVerdeCancelaCupom request = DaldanorGson.getGson().fromJson(new String(log.getConteudoDescompactaZip()), CupomVerdeCancelaCupom.class);
					CupomVerdeResponse response = doCancelaCupom(request);
					// A blank message means the cancellation was accepted, and NotFoundError means
					// there is nothing left to cancel; either way the log is finished. Any other
					// error keeps the log for the next pass.
					if (StringUtil.nullOrEmpty(response.getMsgErro()) || response.getNome().toLowerCase().contains("NotFoundError".toLowerCase())) {
						logDao.delete(log);
						// Removing an item shifts the later ones left, so i steps back to revisit
						// the same index. With [A, B] and A done at i = 0, i becomes -1, the loop
						// raises it to 0, and B is processed.
						pendentes.remove(i);
						i--;
					}
				}
				// Only failed logs remain in the list, so the flag turns false once a pass clears
				// them all.
				this.existemLogs = !pendentes.isEmpty();
			}
		});
	}

	/**
	 * Returns every sync log whose tipo equals the CUPOM_VERDE code; the job treats each one as a
	 * cancel request.
	 */
	private List<LogSincronizacao> getListaLogs() {
		return logDao.list("tipo = " + LogSincronizacaoTipo.CUPOM_VERDE.getCodigo());
	}

	public CupomVerdeResponse consultaCpf(String documento) {
		CupomVerdeConsultaCpf request = new CupomVerdeConsultaCpf();
		request.setCpf(documento);

		return consultaCpf(request);
	}

	public CupomVerdeResponse consultaCpf(CupomVerdeConsultaCpf cupomVerdeCliente) {
		String comando = "";
		// A null request or an empty CPF is still posted, with an empty JSON object as the body.
		if (cupomVerdeCliente == null || StringUtil.nullOrEmpty(cupomVerdeCliente.getCpf()))
			comando = "{}";
		else
			comando = DaldanorGson.getGson().toJson(cupomVerdeCliente);
		DaldanorLogger.logDebugger(TagPdv.CUPOM_VERDE, "Request - Consulta do CPF: " + comando);
		String retornoGson = executaRequisicao("v2/integracao/usuarios", comando);
		DaldanorLogger.logDebugger(TagPdv.CUPOM_VERDE, "Response - Consulta do CPF: " + retornoGson);
		return DaldanorGson.getGson().fromJson(retornoGson, CupomVerdeResponse.class);
	}

	/**
	 * Builds the upload body from the sale's SAT file and posts it. A sale without that file
	 * leaves the XML unset, so this throws UserException before any request.
	 */
	public CupomVerdeResponse enviaCupom(String cpfCnpj, Venda venda) {
		CupomVerdeEnviaCupom cupom = montaRequestEnviaCupom(cpfCnpj, venda);
		if (cupom != null && !StringUtil.nullOrEmpty(cupom.getXmlBase64())) {
			String comando = DaldanorGson.getGson().toJson(cupom);
			DaldanorLogger.logDebugger(TagPdv.CUPOM_VERDE, "Request - Envio do Cupom: " + comando);
			String retornoGson = executaRequisicao("v2/integracao/upload", comando);
			DaldanorLogger.logDebugger(TagPdv.CUPOM_VERDE, "Response - Envio do Cupom: " + retornoGson);
			return DaldanorGson.getGson().fromJson(retornoGson, CupomVerdeResponse.class);
		} else
			throw new UserException("Não foi informado um cupom com XML base64 para transmitir o cupom.");
	}

	private CupomVerdeEnviaCupom montaRequestEnviaCupom(String cpfCnpj, Venda venda) {
		CupomVerdeEnviaCupom request = new CupomVerdeEnviaCupom();
		request.setCpf(cpfCnpj);
		String xml = "";

		// The SAT file bytes are already base64 text. They are decoded only for the debug log and
		// otherwise sent as characters.
		byte[] arqCFeSAT = venda.getVendaSATNFCe(venda.getSituacao()).getArqCFeSAT();
		if (arqCFeSAT != null) {
			DaldanorLogger.logDebugger(TagPdv.CUPOM_VERDE, "XML - Envio do Cupom: " + UtilEnv.base64Decode(arqCFeSAT));
			xml = new String(arqCFeSAT, StandardCharsets.UTF_8);
			// Rewrites the base64 into a URL-safe form: '+' becomes '-' and '/' becomes '_'. CR
			// and LF are then removed, so the text travels on one line.
			xml = xml.replaceAll("\\+", "-").replace("/", "_").replaceAll("\\r", "").replaceAll("\\n", "");
			request.setXmlBase64(xml);
		}

		return request;
	}

	/**
	 * Cancels using the access key reduced to digits, then decides whether the failure needs
	 * queuing.
	 */
	public CupomVerdeResponse cancelaCupom(VendaSATNFCe vndSatNfce) {
		CupomVerdeCancelaCupom cupom = montaRequestCancelaCupom(vndSatNfce.getChaveSomenteNumeros());
		CupomVerdeResponse response = doCancelaCupom(cupom);

		if (!StringUtil.nullOrEmpty(response.getMsgErro())) {
			// NotFoundError has its message cleared, so the caller sees no error. Any other
			// failure is queued with the record's id and sets existemLogs for the next job pass,
			// while the caller still receives the error.
			if (!response.getNome().toLowerCase().contains("NotFoundError".toLowerCase())) {
				this.existemLogs = true;
				BaseController.getCarrinhoController().adicionarFilaSincronizacao(LogSincronizacaoTipo.CUPOM_VERDE, vndSatNfce.getId(), cupom);
			} else
				response.limpaMsgErro();
		}

		return response;
	}

	/**
	 * Shared by cancelaCupom and the retry job. The key goes in the URL path, so for key "123" the
	 * path is "v2/integracao/cancelamentos/123", and the POST has no body. A null request or an
	 * empty key throws UserException.
	 */
	public CupomVerdeResponse doCancelaCupom(CupomVerdeCancelaCupom cupom) {
		if (cupom != null && !StringUtil.nullOrEmpty(cupom.getChaveAcesso())) {
			DaldanorLogger.logDebugger(TagPdv.CUPOM_VERDE, "Request - Cancelamento do Cupom: " + cupom.getChaveAcesso());
			String retornoGson = executaRequisicao("v2/integracao/cancelamentos/" + cupom.getChaveAcesso(), null);
			DaldanorLogger.logDebugger(TagPdv.CUPOM_VERDE, "Response - Cancelamento do Cupom: " + retornoGson);
			return DaldanorGson.getGson().fromJson(retornoGson, CupomVerdeResponse.class);
		} else
			throw new UserException("Não foi informado uma chave de acesso para cancelar o cupom.");
	}

	/**
	 * Wraps the key without checking it; doCancelaCupom does the validation.
	 */
	public CupomVerdeCancelaCupom montaRequestCancelaCupom(String chaveAcesso) {
		CupomVerdeCancelaCupom request = new CupomVerdeCancelaCupom();
		request.setChaveAcesso(chaveAcesso);
		return request;
	}

	/**
	 * Reflects the configuration as read when the singleton was built, so later configuration
	 * changes are not seen here.
	 */
	public boolean informarMsgCupomVerdeTela() {
		return retornaMsgCupom;
	}

	public boolean opcaoCupomSempreVerde() {
		return this.cupomSempreVerde;
	}
}
