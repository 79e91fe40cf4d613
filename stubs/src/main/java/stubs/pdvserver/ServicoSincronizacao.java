/*
 * Stand-in Pdv Server (replaces the DaldanorPdvServer back office that the till talks to).
 * The services the till calls, answered from the store data (dataDir/dados.json) and from what
 * the tills sent (kept under dataDir/recebidos, dataDir/vasilhames, dataDir/inventario,
 * dataDir/uploads). It is also the licence server: registraLicenca always refuses. The calls to
 * CrmService, RetagService and EstacionamentoService go to ServicosPdvServer (with the "servidor"
 * section of the data), ContraValeService to ContraVales, IntegradorService to ServicosIntegrador.
 */
package stubs.pdvserver;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.UserException;
import daldanor.common.persistance.AppType;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.tuples.Tuple2;
import daldanor.common.tuples.Tuple4;
import daldanor.entidades.CargaGerada;
import daldanor.entidades.InventarioItem;
import daldanor.entidades.LogSincronizacao;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.OutrasOperacoes;
import daldanor.entidades.Pedido;
import daldanor.entidades.PdvValor;
import daldanor.entidades.PdvValorTipo;
import daldanor.entidades.Titulo;
import daldanor.entidades.Vasilhame;
import daldanor.entidades.Venda;
import daldanor.service.ErroCompatibilidade;
import daldanor.persistence.ConnectionFactory;
import daldanor.service.PdvValidacao;

import stubs.integracao.ServicosPdvServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes each call by service and method name. IntegradorService calls go to the integrator
 * without any check. Calls to every other service, and every DaldanorSincronizacaoService method
 * except checaCompatibilidadePdvServer, first need a token equal, ignoring case, to a
 * guidDispositivo in the cadastro "pdv" table. On each call, dados.json is read again only if its
 * modification time changed. A store's carga is rebuilt as cargatabelas/<loja>/<yyyyMMddHHmmss>.db
 * only when dados.json is newer than the newest carga there. Logs that a till sends are kept as
 * recebidos/<guid>/<tipo>_<idReferencia>.json, and these files are scanned again for the last COO
 * and NF numbers and for COO lookups.
 */
public class ServicoSincronizacao {

	/** Unknown GUID: the till shows its "GUID não encontrado" message for this text. */
	static class NaoAutenticado extends ApplicationException {
		private static final long serialVersionUID = 1L;

		NaoAutenticado() {
			super("AuthenticationException: Usuário não autenticado");
		}
	}

	private final File dirDados;
	private JsonObject dados;
	private long dadosLidos;
	private String versaoPdv;
	private final ConstrutorBanco construtor;
	/** Operator logged on each till (till GUID → operator code). */
	private final Map<String, Integer> operadores = new HashMap<>();
	private ServicosPdvServer servicosPdvServer;
	private final ContraVales contraVales;
	private final ServicosIntegrador integrador;

	ServicoSincronizacao(File dirDados) throws Exception {
		this.dirDados = dirDados;
		this.construtor = new ConstrutorBanco(dirDados);
		this.contraVales = new ContraVales(dirDados);
		this.integrador = new ServicosIntegrador(dirDados);
		leDados();
		preparaTemplate();
		for (JsonElement loja : tabela("loja")) {
			preparaCarga(loja.getAsJsonObject().get("codigo").getAsInt());
		}
	}

	/**
	 * (Re)reads the store data when dados.json changed, so an edited file gives a new carga.
	 */
	private synchronized void leDados() throws IOException {
		File arquivo = new File(dirDados, "dados.json");
		if (dados != null && arquivo.lastModified() == dadosLidos) {
			return;
		}
		dadosLidos = arquivo.lastModified();
		dados = JsonParser.parseString(new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		versaoPdv = dados.has("versaoPdv") ? dados.get("versaoPdv").getAsString() : "3.13.07.c";
		servicosPdvServer = new ServicosPdvServer(dados.has("servidor") ? dados.getAsJsonObject("servidor") : new JsonObject());
	}

	Object executa(String servico, String metodo, String token, Map<String, Object> p) throws Exception {
		leDados();
		if ("IntegradorService".equals(servico)) {
			return integrador.executa(metodo, p);
		}
		if (!"DaldanorSincronizacaoService".equals(servico)) {
			if (pdvDoGuid(token) == null) {
				throw new NaoAutenticado();
			}
			if (ServicosPdvServer.atende(servico)) {
				preparaDao();
				return servicosPdvServer.executa(servico, metodo, p);
			}
			if ("ContraValeService".equals(servico)) {
				return contraVales.executa(metodo, p);
			}
			throw new UserException("Serviço " + servico + "." + metodo + " não está disponível neste servidor");
		}
		if ("checaCompatibilidadePdvServer".equals(metodo)) {
			return checaCompatibilidade((String) p.get("versaoPdv"), (PdvValidacao) p.get("pdvValidacao"), token);
		}
		JsonObject pdv = pdvDoGuid(token);
		if (pdv == null) {
			throw new NaoAutenticado();
		}
		switch (metodo) {
			case "validaConexaoServidor":
				return true;
			case "registraLicenca":
				return "Licença recusada pelo servidor de licenças";
			case "desRegistraLicenca":
				return true;
			case "verificaCarga":
				return verificaCarga(pdv);
			case "downloadTemplateDir":
				if (!versaoPdv.equals(p.get("versao"))) {
					throw new UserException("Versão do PDV diferente do servidor");
				}
				return "template";
			case "ultimasInfoPdv":
				return ultimasInfoPdv(token);
			case "incluirFilaServidor":
				return incluirFila(token, (LogSincronizacao) p.get("log"));
			case "validaEguardaOperadorLogado":
				return validaOperador(token, (Integer) p.get("operadorCodigo"));
			case "removeOperadorDoPdv":
				synchronized (operadores) {
					Integer codigo = (Integer) p.get("operadorCodigo");
					if (codigo != null && codigo.equals(operadores.get(token))) {
						operadores.remove(token);
					}
				}
				return true;
			case "buscaPorCooPdvData":
				return buscaPorCoo((Integer) p.get("coo"), (Integer) p.get("pdv"), (Date) p.get("data"), p.containsKey("guidDispositivo"));
			case "pesquisaPedidoComanda":
				return pesquisaPedido((String) p.get("pedidoComanda"));
			case "pesquisaRecebimentoTitulo":
				return pesquisaTitulos((String) p.get("cliente"));
			case "buscaVasilhame":
				return buscaVasilhame((String) p.get("codigoCupom"));
			case "cadastraVasilhame":
				return cadastraVasilhame((Vasilhame) p.get("vasilhame"));
			case "geraArquivoIventario":
				return geraInventario(pdv, (List<?>) p.get("itens"));
			case "listaArqDbMov":
				Files.write(arquivoRecebido(token, "arquivos-mov.txt").toPath(), String.join("\n", (List<String>) p.get("arquivos")).getBytes(StandardCharsets.UTF_8));
				return true;
			default:
				throw new UserException("Método " + metodo + " não existe em " + servico);
		}
	}

	/**
	 * The CRM conversion of a sale (CrmUtils.vendaToCrm) reads the cadastro through Dao: when no
	 * database is open in this process, the carga of the first store and a copy of the movement
	 * template serve it.
	 */
	private synchronized void preparaDao() throws Exception {
		try {
			Dao.getDaoManager(DbType.CADASTRO);
			return;
		} catch (ApplicationException semBanco) {
			// nenhum banco aberto neste processo
		}
		File carga = preparaCarga(tabela("loja").get(0).getAsJsonObject().get("codigo").getAsInt());
		File mov = new File(dirDados, "servidor/pdvMov.db");
		mov.getParentFile().mkdirs();
		Files.copy(new File(dirDados, "template/pdvMov.db").toPath(), mov.toPath(), StandardCopyOption.REPLACE_EXISTING);
		DaoManager cadastro = new DaoManager(ConnectionFactory.createConnection(carga.getAbsolutePath()));
		DaoManager movimento = new DaoManager(ConnectionFactory.createConnection(mov.getAbsolutePath()));
		Dao.init(AppType.PDV, 0L, tipo -> tipo == DbType.MOVIMENTO ? movimento : cadastro);
	}

	// ---- cadastro e autenticacao

	JsonArray tabela(String nome) {
		JsonObject cadastro = dados.getAsJsonObject("cadastro");
		return cadastro != null && cadastro.has(nome) ? cadastro.getAsJsonArray(nome) : new JsonArray();
	}

	private JsonObject linhaPorId(String tabela, int id) {
		for (JsonElement el : tabela(tabela)) {
			if (el.getAsJsonObject().get("id").getAsInt() == id) return el.getAsJsonObject();
		}
		return null;
	}

	JsonObject pdvDoGuid(String guid) {
		if (guid == null) return null;
		for (JsonElement el : tabela("pdv")) {
			JsonObject pdv = el.getAsJsonObject();
			if (pdv.has("guidDispositivo") && guid.equalsIgnoreCase(pdv.get("guidDispositivo").getAsString())) return pdv;
		}
		return null;
	}

	private int codigoLoja(JsonObject pdv) {
		return linhaPorId("loja", pdv.get("lojaId").getAsInt()).get("codigo").getAsInt();
	}

	private ErroCompatibilidade checaCompatibilidade(String versao, PdvValidacao validacao, String token) {
		String guid = validacao != null && validacao.getGuid() != null ? validacao.getGuid() : token;
		JsonObject pdv = pdvDoGuid(guid);
		if (pdv == null || validacao == null || pdv.get("codigo").getAsInt() != validacao.getPdvCodigo()
				|| codigoLoja(pdv) != validacao.getLojaCodigo()) {
			return ErroCompatibilidade.ERROGUID;
		}
		return versaoPdv.equals(versao) ? ErroCompatibilidade.SEMERRO : ErroCompatibilidade.ERROPDV;
	}

	// ---- carga e template

	private File dirCargas(int codigoLoja) {
		return new File(dirDados, "cargatabelas/" + codigoLoja);
	}

	private long ultimaAlteracaoDados() {
		return new File(dirDados, "dados.json").lastModified();
	}

	/**
	 * Builds a new carga for the store when the store data changed after the last one.
	 */
	synchronized File preparaCarga(int codigoLoja) throws Exception {
		File ultima = ultimaCarga(codigoLoja);
		if (ultima != null && ultima.lastModified() >= ultimaAlteracaoDados()) {
			return ultima;
		}
		String nome = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".db";
		File destino = new File(dirCargas(codigoLoja), nome);
		File temp = new File(dirCargas(codigoLoja), nome + ".tmp");
		construtor.constroi(temp, ConstrutorBanco.SCHEMA_CADASTRO, dados.getAsJsonObject("cadastro"));
		Files.move(temp.toPath(), destino.toPath());
		return destino;
	}

	private File ultimaCarga(int codigoLoja) {
		File[] arquivos = dirCargas(codigoLoja).listFiles((d, n) -> n.matches("\\d{14}\\.db"));
		File ultima = null;
		if (arquivos != null) {
			for (File f : arquivos) {
				if (ultima == null || f.getName().compareTo(ultima.getName()) > 0) ultima = f;
			}
		}
		return ultima;
	}

	private synchronized void preparaTemplate() throws Exception {
		File template = new File(dirDados, "template/pdvMov.db");
		if (template.exists() && template.lastModified() >= ultimaAlteracaoDados()) {
			return;
		}
		construtor.constroi(template, ConstrutorBanco.SCHEMA_MOVIMENTO, dados.getAsJsonObject("movimento"));
	}

	private CargaGerada verificaCarga(JsonObject pdv) throws Exception {
		File carga = preparaCarga(codigoLoja(pdv));
		CargaGerada ret = new CargaGerada();
		ret.setDataHora(new SimpleDateFormat("yyyyMMddHHmmss").parse(carga.getName().substring(0, 14)));
		ret.setMd5(PdvServerStub.md5(carga));
		ret.setLojaId(pdv.get("lojaId").getAsInt());
		return ret;
	}

	/**
	 * File of a download: "cargatabelas/<loja>" + name, or the template folder + name. Only files
	 * inside the data folder are served.
	 */
	File arquivoDownload(String token, String path, String fullPath, String nome) throws IOException {
		JsonObject pdv = pdvDoGuid(token);
		if (pdv == null) {
			throw new NaoAutenticado();
		}
		String pasta = path != null ? path : fullPath;
		if (pasta == null || nome == null) {
			throw new ApplicationException("Arquivo não informado");
		}
		if (path != null && !path.equals("cargatabelas/" + codigoLoja(pdv))) {
			throw new ApplicationException("Carga de outra loja: " + path);
		}
		File f = new File(new File(dirDados, pasta), nome).getCanonicalFile();
		if (!f.getPath().startsWith(dirDados.getCanonicalPath() + File.separator) || !f.isFile()) {
			throw new ApplicationException("Arquivo não encontrado: " + pasta + "/" + nome);
		}
		return f;
	}

	// ---- fila de envio do pdv

	private File dirRecebidos(String guid) {
		File dir = new File(dirDados, "recebidos/" + guid);
		dir.mkdirs();
		return dir;
	}

	private File arquivoRecebido(String guid, String nome) {
		return new File(dirRecebidos(guid), nome);
	}

	/**
	 * Keeps the content of the log (JSON of the sale, operation or register value) and answers the
	 * log with an id and no text, which the till takes as received.
	 */
	private LogSincronizacao incluirFila(String guid, LogSincronizacao log) throws Exception {
		byte[] conteudo = log.getConteudoDescompactaZip();
		if (conteudo == null) {
			log.setLogTexto("Log sem conteúdo");
			return log;
		}
		String nome = log.getTipo().getCodigo() + "_" + log.getIdReferencia() + ".json";
		Files.write(arquivoRecebido(guid, nome).toPath(), conteudo);
		if (log.getTipo() == LogSincronizacaoTipo.SINC_VENDA_SERVIDOR) {
			preparaDao();
			integrador.recebeVenda(DaldanorGson.getGson().fromJson(new String(conteudo, StandardCharsets.UTF_8), Venda.class));
		}
		log.setId(System.currentTimeMillis());
		log.setLogTexto(null);
		return log;
	}

	private List<JsonObject> recebidos(String guid, LogSincronizacaoTipo... tipos) throws IOException {
		List<JsonObject> ret = new ArrayList<>();
		File[] arquivos = dirRecebidos(guid).listFiles((d, n) -> n.endsWith(".json"));
		if (arquivos == null) return ret;
		for (File f : arquivos) {
			int tipo = Integer.parseInt(f.getName().substring(0, f.getName().indexOf('_')));
			for (LogSincronizacaoTipo t : tipos) {
				if (t.getCodigo() == tipo) {
					ret.add(JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
				}
			}
		}
		return ret;
	}

	private static int inteiro(JsonObject obj, String... nomes) {
		for (String nome : nomes) {
			if (obj.has(nome) && obj.get(nome).isJsonPrimitive()) return obj.get(nome).getAsInt();
		}
		return 0;
	}

	/**
	 * Last COO and NF number the till sent, and its last opening and last closing.
	 */
	private Tuple4<Integer, Integer, PdvValor, PdvValor> ultimasInfoPdv(String guid) throws IOException {
		int coo = 0;
		int nf = 0;
		for (JsonObject venda : recebidos(guid, LogSincronizacaoTipo.SINC_VENDA_SERVIDOR)) {
			coo = Math.max(coo, inteiro(venda, "coo"));
			if (venda.has("satNFCe") && venda.get("satNFCe").isJsonArray()) {
				for (JsonElement doc : venda.getAsJsonArray("satNFCe")) {
					nf = Math.max(nf, inteiro(doc.getAsJsonObject(), "numeroNF", "numeroNf", "numero"));
				}
			}
		}
		for (JsonObject oper : recebidos(guid, LogSincronizacaoTipo.SINC_OUTRAS_OPERACOES_SERVIDOR)) {
			coo = Math.max(coo, inteiro(oper, "coo"));
		}
		PdvValor abertura = null;
		PdvValor fechamento = null;
		for (JsonObject obj : recebidos(guid, LogSincronizacaoTipo.SINC_ABERTURA_SERVIDOR, LogSincronizacaoTipo.SINC_SANGRIA_SERVIDOR,
				LogSincronizacaoTipo.SINC_REFORCO_SERVIDOR, LogSincronizacaoTipo.SINC_FECHAMENTOOPER_SERVIDOR, LogSincronizacaoTipo.SINC_REDUCAOZ_SERVIDOR)) {
			coo = Math.max(coo, inteiro(obj, "coo"));
			PdvValor valor = DaldanorGson.getGson().fromJson(obj, PdvValor.class);
			if (valor.getTipo() == PdvValorTipo.ABERTURA) {
				if (abertura == null || valor.getDataHora().after(abertura.getDataHora())) abertura = valor;
			} else if (valor.getTipo() == PdvValorTipo.FECHAMENTOOPERADOR || valor.getTipo() == PdvValorTipo.REDUCAOZ) {
				if (fechamento == null || valor.getDataHora().after(fechamento.getDataHora())) fechamento = valor;
			}
		}
		return new Tuple4<>(coo, nf, abertura, fechamento);
	}

	/**
	 * Sale (or other operation) of a till of the same store by COO and day.
	 */
	private Object buscaPorCoo(Integer coo, Integer codigoPdv, Date data, boolean outrasOperacoes) throws IOException {
		if (coo == null || codigoPdv == null) return null;
		for (JsonElement el : tabela("pdv")) {
			JsonObject pdv = el.getAsJsonObject();
			if (pdv.get("codigo").getAsInt() != codigoPdv || !pdv.has("guidDispositivo")) continue;
			String guid = pdv.get("guidDispositivo").getAsString();
			LogSincronizacaoTipo tipo = outrasOperacoes ? LogSincronizacaoTipo.SINC_OUTRAS_OPERACOES_SERVIDOR : LogSincronizacaoTipo.SINC_VENDA_SERVIDOR;
			for (JsonObject obj : recebidos(guid, tipo)) {
				if (inteiro(obj, "coo") != coo) continue;
				Object ret = DaldanorGson.getGson().fromJson(obj, outrasOperacoes ? OutrasOperacoes.class : Venda.class);
				Date dataHora = outrasOperacoes ? ((OutrasOperacoes) ret).getDataHora() : ((Venda) ret).getDataHora();
				if (data == null || mesmoDia(data, dataHora)) return ret;
			}
		}
		return null;
	}

	private static boolean mesmoDia(Date a, Date b) {
		if (a == null || b == null) return false;
		Calendar ca = Calendar.getInstance();
		ca.setTime(a);
		Calendar cb = Calendar.getInstance();
		cb.setTime(b);
		return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
	}

	private Boolean validaOperador(String guid, Integer operadorCodigo) {
		synchronized (operadores) {
			if (operadorCodigo == null || operadorCodigo == 0) {
				operadores.remove(guid);
				return true;
			}
			for (Map.Entry<String, Integer> e : operadores.entrySet()) {
				if (!e.getKey().equals(guid) && operadorCodigo.equals(e.getValue())) {
					return false;
				}
			}
			operadores.put(guid, operadorCodigo);
			return true;
		}
	}

	// ---- consultas do servidor

	private JsonArray servidor(String nome) {
		JsonObject s = dados.getAsJsonObject("servidor");
		return s != null && s.has(nome) ? s.getAsJsonArray(nome) : new JsonArray();
	}

	private static boolean algumCampoIgual(JsonObject obj, String valor, String... campos) {
		for (String campo : campos) {
			if (obj.has(campo) && obj.get(campo).isJsonPrimitive() && obj.get(campo).getAsString().equals(valor)) return true;
		}
		return false;
	}

	private ArrayList<Pedido> pesquisaPedido(String pedidoComanda) {
		ArrayList<Pedido> ret = new ArrayList<>();
		for (JsonElement el : servidor("pedido")) {
			if (algumCampoIgual(el.getAsJsonObject(), pedidoComanda, "codigoAuxiliar", "codigo", "comanda")) {
				ret.add(DaldanorGson.getGson().fromJson(el, Pedido.class));
			}
		}
		return ret;
	}

	private Tuple2<String, List<Titulo>> pesquisaTitulos(String cliente) {
		ArrayList<Titulo> titulos = new ArrayList<>();
		String nome = cliente;
		for (JsonElement el : servidor("titulo")) {
			JsonObject obj = el.getAsJsonObject();
			if (algumCampoIgual(obj, cliente, "cliente", "clienteCodigo", "cpfCnpj")) {
				titulos.add(DaldanorGson.getGson().fromJson(el, Titulo.class));
				if (obj.has("nomeCliente")) nome = obj.get("nomeCliente").getAsString();
			}
		}
		// the till shows the name for the operator to confirm and prints it on the receipt
		return new Tuple2<>(nome, titulos);
	}

	private File dirVasilhames() {
		File dir = new File(dirDados, "vasilhames");
		dir.mkdirs();
		return dir;
	}

	/**
	 * The coupon code of a bottle-return coupon is the id the server gave it.
	 */
	private Vasilhame buscaVasilhame(String codigoCupom) throws Exception {
		if (codigoCupom == null || !codigoCupom.trim().matches("\\d+")) return null;
		File f = new File(dirVasilhames(), Long.parseLong(codigoCupom.trim()) + ".ser");
		return f.exists() ? (Vasilhame) PdvServerStub.desserializa(Files.readAllBytes(f.toPath())) : null;
	}

	private synchronized Vasilhame cadastraVasilhame(Vasilhame vasilhame) throws IOException {
		String[] existentes = dirVasilhames().list((d, n) -> n.endsWith(".ser"));
		int id = 1;
		for (String n : existentes) {
			id = Math.max(id, Integer.parseInt(n.substring(0, n.length() - 4)) + 1);
		}
		vasilhame.setId(id);
		Files.write(new File(dirVasilhames(), id + ".ser").toPath(), PdvServerStub.serializa(vasilhame));
		return vasilhame;
	}

	/**
	 * Writes the inventory count as "plu;quantidade" lines, one file per call.
	 */
	private boolean geraInventario(JsonObject pdv, List<?> itens) throws IOException {
		File dir = new File(dirDados, "inventario");
		dir.mkdirs();
		StringBuilder sb = new StringBuilder();
		for (Object o : itens) {
			InventarioItem item = (InventarioItem) o;
			sb.append(item.getPlu()).append(';').append(item.getQuantidade()).append('\n');
		}
		String nome = "inventario_" + codigoLoja(pdv) + "_" + pdv.get("codigo").getAsInt() + "_"
				+ new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".txt";
		Files.write(new File(dir, nome).toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		return true;
	}

	/**
	 * Uploads (movement database, SAT reply, dump, logs): the file is kept under
	 * dataDir/uploads/<guid>/<method>/.
	 */
	Object recebeUpload(String metodo, String token, JsonArray params, String nomeArquivo, byte[] arquivo) throws IOException {
		if (pdvDoGuid(token) == null) {
			throw new NaoAutenticado();
		}
		if (nomeArquivo == null || arquivo == null) {
			throw new ApplicationException("Arquivo não recebido");
		}
		File dir = new File(dirDados, "uploads/" + token + "/" + metodo);
		dir.mkdirs();
		File destino = new File(dir, new File(nomeArquivo).getName());
		Files.write(destino.toPath(), arquivo);
		return destino.getName();
	}
}
