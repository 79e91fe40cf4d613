/*
 * Stand-in Pdv Server (replaces the DaldanorPdvServer back office that the till talks to).
 * Start: stubs.pdvserver.PdvServerStub <port> <dataDir>. Listens on 127.0.0.1 and answers:
 *  - POST /DaldanorPdvServer/action/<Service>/<method>: parameters as multipart parts of
 *    Java-serialized values, answer a serialized ResponseResult (uploads: Gson JSON);
 *  - POST /DaldanorPdvServer/file: download of the carga (headers path/file) or of the movement
 *    template (headers fullPath/file);
 *  - GET /DaldanorPdvServer/atualiza/baixar-versao: the till's update (dataDir/atualiza/DaldanorPdv.jar).
 * Store data: dataDir/dados.json. What the till sends is kept under dataDir.
 */
package stubs.pdvserver;

import daldanor.common.exceptions.ExceptionHandler;
import daldanor.common.process.ResponseJsonResult;
import daldanor.common.process.ResponseObjectResult;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.DaldanorMD5;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class PdvServerStub {

	private final HttpServer server;
	private final ServicoSincronizacao servico;
	private final File dirDados;

	public PdvServerStub(int porta, File dirDados) throws Exception {
		this.dirDados = dirDados.getAbsoluteFile();
		this.servico = new ServicoSincronizacao(this.dirDados);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
		server.createContext("/DaldanorPdvServer/action/", this::trataAcao);
		server.createContext("/DaldanorPdvServer/file", this::trataArquivo);
		server.createContext("/DaldanorPdvServer/atualiza/baixar-versao", this::trataAtualizacao);
		server.setExecutor(Executors.newFixedThreadPool(4));
	}

	public void inicia() {
		server.start();
	}

	public void para() {
		server.stop(0);
	}

	public int getPorta() {
		return server.getAddress().getPort();
	}

	public ServicoSincronizacao getServico() {
		return servico;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("Uso: PdvServerStub <porta> <pastaDados>");
			System.exit(1);
		}
		PdvServerStub stub = new PdvServerStub(Integer.parseInt(args[0]), new File(args[1]));
		stub.inicia();
		System.out.println("Pdv Server stand-in em http://127.0.0.1:" + stub.getPorta() + " (dados: " + stub.dirDados + ")");
	}

	private void trataAcao(HttpExchange ex) throws IOException {
		try {
			String[] caminho = ex.getRequestURI().getPath().substring("/DaldanorPdvServer/action/".length()).split("/");
			String servicoNome = caminho[0];
			String metodo = caminho.length > 1 ? caminho[1] : "";
			String token = ex.getRequestHeaders().getFirst("authorization");
			registraChamada(token, servicoNome + "/" + metodo);
			Multipart mp = Multipart.le(ex.getRequestBody().readAllBytes(), ex.getRequestHeaders().getFirst("Content-Type"));
			boolean java = "java".equalsIgnoreCase(ex.getRequestHeaders().getFirst("transactiontype"));
			if (java) {
				Map<String, Object> parametros = new LinkedHashMap<>();
				for (Map.Entry<String, byte[]> parte : mp.partes.entrySet()) {
					parametros.put(parte.getKey(), desserializa(parte.getValue()));
				}
				ResponseObjectResult ret = new ResponseObjectResult();
				int status = 200;
				try {
					ret.setResult(servico.executa(servicoNome, metodo, token, parametros));
					ret.setProcessOk(true);
				} catch (Exception e) {
					ret.setProcessOk(false);
					ret.setProcessedException(new ExceptionHandler().processException(e));
					status = e instanceof ServicoSincronizacao.NaoAutenticado ? 403 : 200;
				}
				responde(ex, status, "application/octet-stream", serializa(ret));
			} else {
				ResponseJsonResult ret = new ResponseJsonResult();
				try {
					String nomeArquivo = null;
					byte[] arquivo = null;
					for (Map.Entry<String, byte[]> parte : mp.partes.entrySet()) {
						if (parte.getKey().startsWith("File.")) {
							nomeArquivo = parte.getKey().substring(5);
							arquivo = parte.getValue();
						}
					}
					String params = mp.partes.containsKey("methodParams") ? new String(mp.partes.get("methodParams"), StandardCharsets.UTF_8) : "[]";
					ret.setResult(servico.recebeUpload(metodo, token, JsonParser.parseString(params).getAsJsonArray(), nomeArquivo, arquivo));
					ret.setProcessOk(true);
				} catch (Exception e) {
					ret.setProcessOk(false);
					ret.setProcessedException(new ExceptionHandler().processException(e));
				}
				responde(ex, 200, "application/json", DaldanorGson.getGson().toJson(ret).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ResponseObjectResult ret = new ResponseObjectResult();
			ret.setProcessOk(false);
			ret.setProcessedException(new ExceptionHandler().processException(e));
			responde(ex, 500, "application/octet-stream", serializa(ret));
		}
	}

	private void trataArquivo(HttpExchange ex) throws IOException {
		ex.getRequestBody().readAllBytes();
		try {
			String token = ex.getRequestHeaders().getFirst("authorization");
			String arquivo = ex.getRequestHeaders().getFirst("file");
			String path = ex.getRequestHeaders().getFirst("path");
			String fullPath = ex.getRequestHeaders().getFirst("fullPath");
			registraChamada(token, "file " + (path != null ? path : fullPath) + "/" + arquivo);
			File f = servico.arquivoDownload(token, path, fullPath, arquivo);
			responde(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
		} catch (Exception e) {
			responde(ex, e instanceof ServicoSincronizacao.NaoAutenticado ? 403 : 404, "application/octet-stream", serializa(e));
		}
	}

	private void trataAtualizacao(HttpExchange ex) throws IOException {
		try {
			String comandos = ex.getRequestHeaders().getFirst("comandos");
			JsonObject cmd = comandos == null ? new JsonObject() : JsonParser.parseString(comandos).getAsJsonObject();
			String guid = cmd.has("guid") ? cmd.get("guid").getAsString() : null;
			registraChamada(guid, "atualiza/baixar-versao");
			if (servico.pdvDoGuid(guid) == null) {
				responde(ex, 200, "text/plain", "Pdv não cadastrado no servidor para atualização".getBytes(StandardCharsets.UTF_8));
				return;
			}
			File jar = new File(dirDados, "atualiza/DaldanorPdv.jar");
			String md5Pdv = cmd.has("md5Verificacao") && !cmd.get("md5Verificacao").isJsonNull() ? cmd.get("md5Verificacao").getAsString() : null;
			if (jar.exists()) {
				String md5 = md5(jar);
				if (!md5.equals(md5Pdv)) {
					ex.getResponseHeaders().add("md5", md5);
					responde(ex, 200, "application/octet-stream", Files.readAllBytes(jar.toPath()));
					return;
				}
			}
			responde(ex, 200, "text/plain", new byte[0]);
		} catch (Exception e) {
			responde(ex, 200, "text/plain", ("Erro na atualização: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * One line per call in dataDir/chamadas.log: time, till GUID, service/method.
	 */
	private synchronized void registraChamada(String token, String chamada) throws IOException {
		String linha = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()) + " " + token + " " + chamada + "\n";
		Files.write(new File(dirDados, "chamadas.log").toPath(), linha.getBytes(StandardCharsets.UTF_8),
				java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
	}

	static String md5(File f) throws IOException {
		try (InputStream in = new FileInputStream(f)) {
			return DaldanorMD5.getMD5(in);
		}
	}

	private static void responde(HttpExchange ex, int status, String tipo, byte[] corpo) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(status, corpo.length == 0 ? -1 : corpo.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(corpo);
		}
	}

	static Object desserializa(byte[] dados) throws IOException, ClassNotFoundException {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(dados))) {
			return in.readObject();
		}
	}

	static byte[] serializa(Object obj) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
			out.writeObject(obj);
		}
		return bos.toByteArray();
	}
}
