/*
 * Stand-in (stub) do servidor de Work Flow remoto: substitui a aplicação externa com que o PDV
 * fala por WorkFlowHttpService (ConfigServico do tipo WORKFLOW sem classeJava). Escuta em
 * 127.0.0.1, recebe os pacotes em JSON e responde a partir dos seus dados (clientes e limites
 * por finalizadora, arquivo properties):
 *   - botão "<alias>.identifica_cliente": pede o CPF e, na resposta, define o contexto do cliente;
 *   - botão "<alias>.limpa_cliente": limpa o contexto;
 *   - REGISTRO_FINALIZADORA_ANTES: recusa valor acima do limite da finalizadora;
 *   - ENCERRAMENTO_VENDA_APOS: soma as vendas recebidas por cliente.
 * Uso: java stubs.workflow.WorkFlowRemotoServidor [porta (9180)] [arquivo.properties]
 */
package stubs.workflow;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import daldanor.pdv.workflow.AcaoWork;
import daldanor.pdv.workflow.TipoAcaoWork;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.pdv.workflow.WorkFlowEvento;
import daldanor.pdv.workflow.WorkFlowGson;
import daldanor.pdv.workflow.vos.PacoteAcao;
import daldanor.pdv.workflow.vos.PacoteContexto;
import daldanor.pdv.workflow.vos.PacoteControle;
import daldanor.pdv.workflow.vos.PacoteNotificacao;
import daldanor.pdv.workflow.vos.PacoteReposta;
import daldanor.pdv.workflow.vos.PacoteRepostaControle;
import daldanor.pdv.workflow.vos.PacoteSolicitaDados;
import daldanor.pdv.workflow.vos.PacoteVenda;
import daldanor.pdv.workflow.vos.PacoteVendaFinaliz;
import daldanor.pdv.workflow.vos.PacoteVendaItem;
import daldanor.entidades.TipoDado;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

public class WorkFlowRemotoServidor {

	public static final int PORTA_PADRAO = 9180;
	private static final String PEDE_CPF = "cpf";

	private final Map<String, String> clientes = new ConcurrentHashMap<>();
	private final Map<Integer, Double> limites = new ConcurrentHashMap<>();
	private final Map<Integer, String> pendentes = new ConcurrentHashMap<>();
	private final Map<String, Double> totalPorCliente = new ConcurrentHashMap<>();
	private final List<String> pdvsRegistrados = new ArrayList<>();
	private final AtomicInteger numAcao = new AtomicInteger();
	private HttpServer server;

	/**
	 * Chaves: cliente.&lt;cpf&gt;=Nome e limite.&lt;codigo finalizadora&gt;=valor.
	 */
	public WorkFlowRemotoServidor(Properties dados) {
		for (String k : dados.stringPropertyNames()) {
			if (k.startsWith("cliente.")) {
				clientes.put(k.substring(8), dados.getProperty(k));
			} else if (k.startsWith("limite.")) {
				limites.put(Integer.valueOf(k.substring(7)), Double.valueOf(dados.getProperty(k)));
			}
		}
	}

	public void inicia(int porta) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
		server.createContext("/controle", ex -> atende(ex, PacoteControle.class, this::controle));
		server.createContext("/notificacao", ex -> atende(ex, PacoteNotificacao.class, this::notificacao));
		server.createContext("/acao", ex -> atende(ex, PacoteAcao.class, this::acao));
		server.start();
	}

	public void para() {
		server.stop(0);
	}

	public int getPorta() {
		return server.getAddress().getPort();
	}

	public Double getTotalCliente(String cpf) {
		return totalPorCliente.get(cpf);
	}

	private <T> void atende(HttpExchange ex, Class<T> tipo, Function<T, Object> tratamento) throws IOException {
		try {
			String corpo;
			try (InputStream is = ex.getRequestBody()) {
				corpo = new String(is.readAllBytes(), StandardCharsets.UTF_8);
			}
			System.out.println("<- " + ex.getRequestURI() + " " + corpo);
			String resp = WorkFlowGson.getGson().toJson(tratamento.apply(WorkFlowGson.getGson().fromJson(corpo, tipo)));
			System.out.println("-> " + resp);
			byte[] b = resp.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(b);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private PacoteRepostaControle controle(PacoteControle pct) {
		synchronized (pdvsRegistrados) {
			pdvsRegistrados.add(pct.getCodigoLoja() + "/" + pct.getCodigoPdv());
		}
		List<WorkFlowEvento> eventos = new ArrayList<>();
		eventos.add(new WorkFlowEvento(TipoEventoWorkFlow.ENVIO_DADOS_SOLICITADO, null, true));
		eventos.add(new WorkFlowEvento(TipoEventoWorkFlow.CANCELAMENTO_DADOS_SOLICITADO, null, true));
		eventos.add(new WorkFlowEvento(TipoEventoWorkFlow.REGISTRO_FINALIZADORA_ANTES, "finalizadora", true));
		eventos.add(new WorkFlowEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_APOS, "venda_completa", false));
		PacoteRepostaControle resp = new PacoteRepostaControle();
		resp.setEventos(eventos);
		return resp;
	}

	private PacoteReposta acao(PacoteAcao pct) {
		PacoteReposta resp = new PacoteReposta();
		switch (pct.getAcao()) {
			case "identifica_cliente":
				int num = numAcao.incrementAndGet();
				pendentes.put(num, PEDE_CPF);
				PacoteSolicitaDados sd = new PacoteSolicitaDados();
				sd.setMensagem("Informe o CPF do cliente");
				sd.setTipoDado(TipoDado.CPF);
				resp.setAcoes(List.of(acaoWork(num, TipoAcaoWork.SOLICITA_DADOS, WorkFlowGson.getGson().toJson(sd))));
				break;
			case "limpa_cliente":
				resp.setAcoes(List.of(acaoWork(0, TipoAcaoWork.LIMPA_CONTEXTO, null)));
				break;
			default:
				resp.setErro("Ação desconhecida: " + pct.getAcao());
		}
		return resp;
	}

	private PacoteReposta notificacao(PacoteNotificacao pct) {
		PacoteReposta resp = new PacoteReposta();
		switch (pct.getEvento()) {
			case ENVIO_DADOS_SOLICITADO:
				String pedido = pct.getNumAcao() == null ? null : pendentes.remove(pct.getNumAcao());
				if (PEDE_CPF.equals(pedido)) {
					String cpf = pct.getDados().getValorInformado();
					String nome = clientes.get(cpf);
					if (nome == null) {
						resp.setErro("CPF " + cpf + " não cadastrado");
					} else {
						PacoteContexto ctx = new PacoteContexto();
						ctx.setCpfCnpjCliente(cpf);
						ctx.setNomeCliente(nome);
						resp.setAcoes(List.of(acaoWork(0, TipoAcaoWork.DEFINE_CONTEXTO, WorkFlowGson.getGson().toJson(ctx)),
								acaoWork(0, TipoAcaoWork.EXIBE_MENSAGEM, "Cliente identificado: " + nome)));
					}
				}
				break;
			case CANCELAMENTO_DADOS_SOLICITADO:
				if (pct.getNumAcao() != null) {
					pendentes.remove(pct.getNumAcao());
				}
				break;
			case REGISTRO_FINALIZADORA_ANTES:
				PacoteVendaFinaliz fin = pct.getDados() == null ? null : pct.getDados().getFinalizadora();
				if (fin != null && limites.containsKey(fin.getCodigo()) && fin.getValor() > limites.get(fin.getCodigo())) {
					resp.setErro(String.format("Valor acima do limite da finalizadora %d: %.2f", fin.getCodigo(), limites.get(fin.getCodigo())));
				}
				break;
			case ENCERRAMENTO_VENDA_APOS:
				PacoteVenda venda = pct.getDados() == null ? null : pct.getDados().getVenda();
				if (venda != null && venda.getCodigoCliente() != null && venda.getItens() != null) {
					double total = 0;
					for (PacoteVendaItem item : venda.getItens()) {
						total += item.getValorTotal();
					}
					totalPorCliente.merge(venda.getCodigoCliente(), total, Double::sum);
				}
				break;
			default:
				break;
		}
		return resp;
	}

	private static AcaoWork acaoWork(int num, TipoAcaoWork tipo, String dados) {
		AcaoWork a = new AcaoWork();
		a.setNumAcao(num);
		a.setAcao(tipo);
		a.setDados(dados);
		return a;
	}

	public static void main(String[] args) throws IOException {
		int porta = args.length > 0 ? Integer.parseInt(args[0]) : PORTA_PADRAO;
		Properties dados = new Properties();
		if (args.length > 1) {
			try (InputStream is = new FileInputStream(args[1])) {
				dados.load(is);
			}
		} else {
			try (InputStream is = WorkFlowRemotoServidor.class.getResourceAsStream("/stubs/workflow/workflow-remoto.properties")) {
				if (is != null) {
					dados.load(is);
				}
			}
		}
		WorkFlowRemotoServidor s = new WorkFlowRemotoServidor(dados);
		s.inicia(porta);
		System.out.println("Work Flow remoto (stand-in) em http://127.0.0.1:" + s.getPorta());
	}
}
