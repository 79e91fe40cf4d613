/*
 * Each request body is read as UTF-8 and logged before the subclass's atende runs; a
 * RuntimeException there becomes a 500 JSON reply carrying the exception text, and responde sends
 * each reply as Gson JSON.
 */
package stubs.dispositivos.tef;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Base of the PIX HTTP stand-ins: a JSON server on 127.0.0.1.
 */
public abstract class ServidorHttp implements AutoCloseable {

	protected static final Gson GSON = new Gson();

	private final HttpServer servidor;

	protected ServidorHttp(int porta) throws IOException {
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
		servidor.createContext("/", troca -> {
			try {
				String corpo = le(troca.getRequestBody());
				log(troca.getRequestMethod() + " " + troca.getRequestURI().getPath() + (corpo.isEmpty() ? "" : " " + corpo));
				atende(troca, troca.getRequestMethod(), troca.getRequestURI().getPath(), corpo);
			} catch (RuntimeException e) {
				JsonObject erro = new JsonObject();
				erro.addProperty("message", e.toString());
				responde(troca, 500, erro);
			}
		});
		servidor.start();
	}

	public int getPorta() {
		return servidor.getAddress().getPort();
	}

	public String getEndereco() {
		return "http://127.0.0.1:" + getPorta();
	}

	protected abstract void atende(HttpExchange troca, String metodo, String caminho, String corpo) throws IOException;

	protected static String le(InputStream in) throws IOException {
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	protected static String bearer(HttpExchange troca) {
		String a = troca.getRequestHeaders().getFirst("Authorization");
		return a != null && a.toLowerCase().startsWith("bearer ") ? a.substring(7).trim() : null;
	}

	protected void responde(HttpExchange troca, int codigo, Object corpo) throws IOException {
		byte[] b = GSON.toJson(corpo).getBytes(StandardCharsets.UTF_8);
		troca.getResponseHeaders().set("Content-Type", "application/json");
		troca.sendResponseHeaders(codigo, b.length);
		try (OutputStream out = troca.getResponseBody()) {
			out.write(b);
		}
		log(" -> " + codigo + " " + GSON.toJson(corpo));
	}

	protected void log(String msg) {
		System.out.println("[" + getClass().getSimpleName() + "] " + msg);
		System.out.flush();
	}

	@Override
	public void close() {
		servidor.stop(0);
	}
}
