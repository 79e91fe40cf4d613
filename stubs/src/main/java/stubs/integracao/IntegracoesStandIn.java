/*
 * Stand-in for the integration vendors' web services (replaces the CRMs Vórtice, RetailThink,
 * Cresce Vendas, Bem Estar, Bnex (SOAP), MercaFácil v2/v2.2, Propz, Aberto and Intellisys, the
 * digital receipt Cupom Verde, the Super C club with its token server, Letmein, the Bluesoft ERP
 * API, Volte Sempre, the TopSistemas cart server and its camera overlay socket).
 * Start: stubs.integracao.IntegracoesStandIn [porta=18090] [pastaDados=stubs-dados/integracao]
 *        [portaOverlay=18091]. Listens on 127.0.0.1; each vendor lives under its own path
 * (http://127.0.0.1:18090/vortice, /retailthink, /crescevendas, /bemestar, /bnex, /mercafacil,
 * /propz, /aberto, /intellisys, /cupomverde, /superc, /letmein, /bluesoft, /voltesempre,
 * /topsistemas), which is the address to put in the vendor's ConfigServico row.
 * The customers, offers, vouchers, balances and limits are in pastaDados/dados.json (copied from
 * the shipped example on first start) and every change (sales received, redemptions, blocks...) is
 * written back there. Every request and answer is appended to pastaDados/registro.log and can be
 * read at GET /_registro.
 */
package stubs.integracao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class IntegracoesStandIn {

	static final Gson GSON = new GsonBuilder().serializeNulls().create();

	/** A request as the vendors see it: method, path below the vendor prefix, query and body. */
	static class Requisicao {
		String metodo;
		String caminho;
		Map<String, String> query = new LinkedHashMap<>();
		Map<String, String> cabecalhos = new LinkedHashMap<>();
		String corpo;

		JsonObject json() {
			if (corpo == null || corpo.isBlank()) {
				return new JsonObject();
			}
			JsonElement e = JsonParser.parseString(corpo);
			return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		}

		String cabecalho(String nome) {
			for (Map.Entry<String, String> c : cabecalhos.entrySet()) {
				if (c.getKey().equalsIgnoreCase(nome)) {
					return c.getValue();
				}
			}
			return null;
		}
	}

	/** An answer: HTTP status, content type and body. */
	static class Resposta {
		final int status;
		final String tipo;
		final String corpo;

		Resposta(int status, String tipo, String corpo) {
			this.status = status;
			this.tipo = tipo;
			this.corpo = corpo;
		}

		static Resposta json(int status, JsonElement corpo) {
			return new Resposta(status, "application/json; charset=utf-8", corpo == null ? "" : GSON.toJson(corpo));
		}

		static Resposta texto(int status, String tipo, String corpo) {
			return new Resposta(status, tipo, corpo);
		}
	}

	interface Vendedor {
		Resposta trata(Requisicao req) throws Exception;
	}

	private final HttpServer server;
	private final File pasta;
	private final File arquivoDados;
	private final File registro;
	private final OverlayTopSistemas overlay;
	final JsonObject dados;

	public IntegracoesStandIn(int porta, File pasta, int portaOverlay) throws IOException {
		this.pasta = pasta.getAbsoluteFile();
		this.pasta.mkdirs();
		this.arquivoDados = new File(this.pasta, "dados.json");
		this.registro = new File(this.pasta, "registro.log");
		if (!arquivoDados.exists()) {
			try (InputStream in = IntegracoesStandIn.class.getResourceAsStream("/stubs/integracao/dados.json")) {
				Files.copy(in, arquivoDados.toPath());
			}
		}
		this.dados = JsonParser.parseString(Files.readString(arquivoDados.toPath())).getAsJsonObject();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
		Crms crms = new Crms(this);
		Servicos servicos = new Servicos(this);
		registra("/vortice", r -> crms.vortice(r, "vortice"));
		registra("/retailthink", r -> crms.vortice(r, "retailthink"));
		registra("/crescevendas", crms::cresceVendas);
		registra("/bemestar", crms::bemEstar);
		registra("/bnex", new BnexSoap(this)::trata);
		registra("/mercafacil", crms::mercaFacil);
		registra("/propz", crms::propz);
		registra("/aberto", crms::aberto);
		registra("/intellisys", crms::intellisys);
		registra("/cupomverde", servicos::cupomVerde);
		registra("/superc", servicos::superC);
		registra("/letmein", servicos::letmein);
		registra("/bluesoft", servicos::bluesoft);
		registra("/voltesempre", servicos::volteSempre);
		registra("/topsistemas", servicos::topSistemas);
		server.createContext("/_registro", ex -> envia(ex, Resposta.texto(200, "text/plain; charset=utf-8",
				registro.exists() ? Files.readString(registro.toPath()) : "")));
		server.setExecutor(Executors.newFixedThreadPool(4));
		overlay = portaOverlay > 0 ? new OverlayTopSistemas(this, portaOverlay) : null;
	}

	public void inicia() {
		server.start();
		if (overlay != null) {
			overlay.inicia();
		}
	}

	public void para() {
		server.stop(0);
		if (overlay != null) {
			overlay.para();
		}
	}

	public int getPorta() {
		return server.getAddress().getPort();
	}

	public File getPasta() {
		return pasta;
	}

	public static void main(String[] args) throws Exception {
		int porta = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
		File pasta = new File(args.length > 1 ? args[1] : "stubs-dados/integracao");
		int portaOverlay = args.length > 2 ? Integer.parseInt(args[2]) : 18091;
		IntegracoesStandIn stub = new IntegracoesStandIn(porta, pasta, portaOverlay);
		stub.inicia();
		System.out.println("Integrações stand-in em http://127.0.0.1:" + stub.getPorta() + " (dados: " + stub.pasta + ")");
	}

	private void registra(String prefixo, Vendedor vendedor) {
		server.createContext(prefixo, ex -> {
			Requisicao req = new Requisicao();
			Resposta resp;
			try {
				req.metodo = ex.getRequestMethod();
				String caminho = ex.getRequestURI().getRawPath().substring(prefixo.length()).replaceAll("/{2,}", "/");
				req.caminho = URLDecoder.decode(caminho, StandardCharsets.UTF_8);
				String q = ex.getRequestURI().getRawQuery();
				if (q != null) {
					for (String par : q.split("&")) {
						if (par.isEmpty()) {
							continue;
						}
						int i = par.indexOf('=');
						String k = URLDecoder.decode(i < 0 ? par : par.substring(0, i), StandardCharsets.UTF_8);
						String v = i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8);
						req.query.put(k, v);
					}
				}
				ex.getRequestHeaders().forEach((k, v) -> req.cabecalhos.put(k, v.get(0)));
				req.corpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				synchronized (dados) {
					resp = vendedor.trata(req);
				}
			} catch (Exception e) {
				JsonObject erro = new JsonObject();
				erro.addProperty("message", "Erro no stand-in: " + e);
				resp = Resposta.json(500, erro);
			}
			anota(prefixo.substring(1), req, resp);
			envia(ex, resp);
		});
	}

	private static void envia(HttpExchange ex, Resposta resp) throws IOException {
		byte[] corpo = resp.corpo.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", resp.tipo);
		ex.sendResponseHeaders(resp.status, corpo.length == 0 ? -1 : corpo.length);
		if (corpo.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(corpo);
			}
		}
		ex.close();
	}

	/** Appends one line per exchange to registro.log. */
	synchronized void anota(String vendedor, Requisicao req, Resposta resp) {
		String linha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + vendedor + " "
				+ req.metodo + " " + req.caminho + (req.query.isEmpty() ? "" : " " + semSegredos(req.query))
				+ " | " + umaLinha(req.corpo) + " => " + resp.status + " " + umaLinha(resp.corpo) + "\n";
		try {
			Files.writeString(registro.toPath(), linha, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			System.err.println(linha);
		}
	}

	private static String semSegredos(Map<String, String> query) {
		Map<String, String> copia = new LinkedHashMap<>(query);
		copia.replaceAll((k, v) -> k.toLowerCase().contains("secret") || k.toLowerCase().contains("senha") ? "***" : v);
		return copia.toString();
	}

	private static String umaLinha(String texto) {
		return texto == null ? "" : texto.replace('\n', ' ').replace('\r', ' ');
	}

	/** Writes the data back, so what the vendors received is kept between runs. */
	void grava() {
		try {
			Files.writeString(arquivoDados.toPath(), new GsonBuilder().setPrettyPrinting().create().toJson(dados));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- helpers on the data ----

	JsonObject obj(JsonObject pai, String nome) {
		if (!pai.has(nome) || !pai.get(nome).isJsonObject()) {
			pai.add(nome, new JsonObject());
		}
		return pai.getAsJsonObject(nome);
	}

	JsonArray lista(JsonObject pai, String nome) {
		if (!pai.has(nome) || !pai.get(nome).isJsonArray()) {
			pai.add(nome, new JsonArray());
		}
		return pai.getAsJsonArray(nome);
	}

	/** The customer of the document (digits only), or null. */
	JsonObject cliente(String cpf) {
		if (cpf == null) {
			return null;
		}
		JsonElement c = obj(dados, "clientes").get(cpf.replaceAll("\\D", ""));
		return c == null || !c.isJsonObject() ? null : c.getAsJsonObject();
	}

	/** The offer of a product code (EAN or internal code, leading zeros ignored), or null. */
	JsonObject oferta(String codigo) {
		if (codigo == null) {
			return null;
		}
		String semZeros = codigo.replaceFirst("^0+", "");
		for (Map.Entry<String, JsonElement> o : obj(dados, "ofertas").entrySet()) {
			if (o.getKey().replaceFirst("^0+", "").equals(semZeros)) {
				return o.getValue().getAsJsonObject();
			}
		}
		return null;
	}

	/** Discount of an offer on a quantity: unit discount times the quantity, up to its limit. */
	static double descontoOferta(JsonObject oferta, double qtde) {
		double limite = num(oferta, "qtdeMaxima");
		double q = limite > 0 ? Math.min(qtde, limite) : qtde;
		return arred(q * num(oferta, "desconto"));
	}

	/** Records a received sale (or cancellation) of a vendor. */
	JsonObject registraVenda(String vendedor, String id, String cpf, double valor, String situacao, JsonElement conteudo) {
		JsonObject venda = new JsonObject();
		venda.addProperty("vendedor", vendedor);
		venda.addProperty("id", id);
		venda.addProperty("cpf", cpf);
		venda.addProperty("valor", valor);
		venda.addProperty("situacao", situacao);
		venda.addProperty("dataHora", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
		venda.add("conteudo", conteudo == null ? JsonNull.INSTANCE : conteudo);
		lista(dados, "vendas").add(venda);
		grava();
		return venda;
	}

	/** The last recorded sale of a vendor with that id, or null. */
	JsonObject venda(String vendedor, String id) {
		JsonObject achada = null;
		for (JsonElement e : lista(dados, "vendas")) {
			JsonObject v = e.getAsJsonObject();
			if (vendedor.equals(str(v, "vendedor")) && id != null && id.equals(str(v, "id"))) {
				achada = v;
			}
		}
		return achada;
	}

	static String str(JsonObject o, String nome) {
		return o != null && o.has(nome) && !o.get(nome).isJsonNull() ? o.get(nome).getAsString() : null;
	}

	static double num(JsonObject o, String nome) {
		return o != null && o.has(nome) && !o.get(nome).isJsonNull() ? o.get(nome).getAsDouble() : 0;
	}

	static boolean bool(JsonObject o, String nome) {
		return o != null && o.has(nome) && !o.get(nome).isJsonNull() && o.get(nome).getAsBoolean();
	}

	static double arred(double v) {
		return Math.round(v * 100.0) / 100.0;
	}

	/** Checks a vendor's credentials against credenciais.<vendor> of the data (any when absent). */
	boolean credencialOk(String vendedor, String usuario, String senha) {
		JsonObject c = obj(dados, "credenciais").getAsJsonObject(vendedor);
		if (c == null) {
			return true;
		}
		return (str(c, "usuario") == null || str(c, "usuario").equals(usuario))
				&& (str(c, "senha") == null || str(c, "senha").equals(senha));
	}

	static Resposta naoAutorizado() {
		JsonObject erro = new JsonObject();
		erro.addProperty("statusCode", 401);
		erro.addProperty("message", "Credenciais inválidas");
		return Resposta.json(401, erro);
	}

	static Resposta naoEncontrado(Requisicao req) {
		JsonObject erro = new JsonObject();
		erro.addProperty("statusCode", 404);
		erro.addProperty("message", "Caminho não atendido: " + req.metodo + " " + req.caminho);
		return Resposta.json(404, erro);
	}
}
