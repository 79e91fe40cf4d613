package daldanor.pdv.workflow;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.utils.StringUtil;
import daldanor.entidades.servicos.ConfigServicoWorkFlow;
import daldanor.pdv.workflow.vos.PacoteAcao;
import daldanor.pdv.workflow.vos.PacoteControle;
import daldanor.pdv.workflow.vos.PacoteNotificacao;
import daldanor.pdv.workflow.vos.PacoteReposta;
import daldanor.pdv.workflow.vos.PacoteRepostaControle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Work Flow remoto por HTTP: cada pacote vai em JSON por POST para o endereço do serviço.
 * <ul>
 * <li>/controle: PacoteControle, na criação, responde PacoteRepostaControle com os eventos;</li>
 * <li>/notificacao: PacoteNotificacao, responde PacoteReposta;</li>
 * <li>/acao: PacoteAcao, responde PacoteReposta.</li>
 * </ul>
 */
public class WorkFlowHttpService extends WorkFlowServiceRemoto {

	public static final String CAMINHO_CONTROLE = "/controle";
	public static final String CAMINHO_NOTIFICACAO = "/notificacao";
	public static final String CAMINHO_ACAO = "/acao";

	public static final String ALIAS_PADRAO = "workflow";

	/**
	 * In milliseconds: 5 s to connect and 30 s per read wait. Each call can block its caller that
	 * long.
	 */
	private static final int TEMPO_CONEXAO = 5000;
	private static final int TEMPO_LEITURA = 30000;

	private final String alias;
	private final String endereco;
	private List<WorkFlowEvento> eventos;

	/**
	 * Registra o PDV no serviço remoto e recebe os eventos a notificar; falha de comunicação ou
	 * erro na resposta lança EnvironmentException.
	 */
	public WorkFlowHttpService(ConfigServicoWorkFlow cfg, int codigoLoja, int codigoPdv) {
		// o apelido é o prefixo das ações remotas dos botões ("apelido.acao")
		alias = StringUtil.nullOrEmpty(cfg.getDescricao()) ? ALIAS_PADRAO : cfg.getDescricao();
		String host = cfg.getHostName();
		if (StringUtil.nullOrEmpty(host)) {
			throw new EnvironmentException("Endereço do serviço de WorkFlow não configurado: " + alias);
		}
		endereco = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;

		PacoteControle pct = new PacoteControle();
		pct.setCodigoLoja(codigoLoja);
		pct.setCodigoPdv(codigoPdv);

		// Registration runs inside the constructor, so an unreachable service makes construction
		// throw.
		PacoteRepostaControle resp = envia(CAMINHO_CONTROLE, pct, PacoteRepostaControle.class);
		if (resp == null) {
			throw new EnvironmentException("Falha na comunicação com o serviço de WorkFlow: " + alias);
		}
		if (!StringUtil.nullOrEmpty(resp.getErro())) {
			throw new EnvironmentException("Serviço de WorkFlow " + alias + ": " + resp.getErro());
		}

		// Never null after construction and empty when the response brings no events. The getter
		// returns this same list.
		eventos = new ArrayList<>();
		if (resp.getEventos() != null) {
			for (WorkFlowEvento ev : resp.getEventos()) {
				// o JSON traz só o texto dos dados auxiliares: monta a lista usada por pedeDado
				ev.setDadosAuxiliares(ev.getDadosAuxiliares());
				eventos.add(ev);
			}
		}
	}

	@Override
	public String getAlias() {
		return alias;
	}

	@Override
	public List<WorkFlowEvento> getEventosRegistrados() {
		return eventos;
	}

	@Override
	public PacoteReposta executaAcaoRemota(PacoteAcao pacoteAcao) {
		// Null on any failure; callers must check it.
		return envia(CAMINHO_ACAO, pacoteAcao, PacoteReposta.class);
	}

	@Override
	public PacoteReposta notificaEventoRemoto(PacoteNotificacao pacoteNotificacao) {
		return envia(CAMINHO_NOTIFICACAO, pacoteNotificacao, PacoteReposta.class);
	}

	/**
	 * Retorna null em qualquer falha de comunicação ou resposta HTTP diferente de 200.
	 */
	private <T> T envia(String caminho, Object pacote, Class<T> classeResposta) {
		// Serialized outside the try, so a failure here propagates instead of returning null.
		String json = WorkFlowGson.getGson().toJson(pacote);
		DaldanorLogger.logDebugger(TagPdv.WORKFLOW, "envio serviço <" + alias + "> " + caminho + ": " + json);
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(endereco + caminho).openConnection();
			con.setRequestMethod("POST");
			con.setConnectTimeout(TEMPO_CONEXAO);
			con.setReadTimeout(TEMPO_LEITURA);
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			try (OutputStream os = con.getOutputStream()) {
				os.write(json.getBytes(StandardCharsets.UTF_8));
			}
			// Any status other than 200, such as 204, counts as failure and the body is not read.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				DaldanorLogger.warn("WorkFlowHttpService: " + alias + caminho + " retornou HTTP " + con.getResponseCode());
				return null;
			}
			String resposta;
			try (InputStream is = con.getInputStream()) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				is.transferTo(bos);
				// The whole body is read into memory and decoded as UTF-8, whatever charset the
				// response declares.
				resposta = bos.toString(StandardCharsets.UTF_8);
			}
			// An empty body makes Gson return null, which looks to callers the same as a failure.
			return WorkFlowGson.getGson().fromJson(resposta, classeResposta);
		} catch (IOException | RuntimeException e) {
			DaldanorLogger.error("WorkFlowHttpService: falha ao enviar " + caminho + " para " + alias, e);
			return null;
		} finally {
			if (con != null) {
				// Runs on every path, the early return included.
				con.disconnect();
			}
		}
	}
}
