/*
 * Requests run one at a time through the synchronized atende. /pdvauth checks access_key and
 * secret_key from the JSON body. /refresh-token accepts a refresh token only once, because it is
 * removed on use, and returns a new pair. Every other route needs a live token from acessos. An
 * order moves from pending to approved only inside resposta, and the DELETE route calls resposta
 * first, so a cancel that arrives after the payment delay finds the order approved and gets 422.
 * The PIX code is built from the total rounded to cents; for example, 12.34 becomes 1234.
 */
package stubs.dispositivos.tef;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shipay (PIX and digital wallets) stand-in on 127.0.0.1 (set ConfigServicoTefShipay.hostName to
 * http://127.0.0.1:<port>, chaveCliente/senhaCliente to the keys given here).
 * POST /pdvauth {access_key, secret_key, client_id} and POST /refresh-token (refresh bearer) give
 * access/refresh tokens (1 h / 24 h); GET /v1/wallets lists the one wallet, "pix";
 * POST /order {order_ref, total, wallet, items} creates a pending order (36-character order_id,
 * qr_code_text); GET /order/{id} answers "approved" once the customer has paid (after the given
 * seconds or "paga" on the console; -1 = only by console); DELETE /order/{id} cancels a pending
 * order, DELETE /order/{id}/refund refunds a paid one (422 when the order is in another state).
 * Run: java stubs.dispositivos.tef.ShipayPix <port> <accessKey> <secretKey> [secondsToPay]
 */
public class ShipayPix extends ServidorHttp {

	static final int VALIDADE_ACESSO = 3600;
	static final int VALIDADE_REFRESH = 86400;

	private final String chaveCliente;
	private final String senhaCliente;
	private final long segundosPagamento;
	private final Map<String, Long> acessos = new ConcurrentHashMap<>();
	private final Map<String, Long> refreshes = new ConcurrentHashMap<>();
	private final Map<String, Pedido> pedidos = new ConcurrentHashMap<>();

	static final class Pedido {
		String id;
		String ref;
		double total;
		String qr;
		String status = "pending";
		long criadoEm = System.currentTimeMillis();
	}

	public ShipayPix(int porta, String chaveCliente, String senhaCliente, long segundosPagamento) throws IOException {
		super(porta);
		this.chaveCliente = chaveCliente;
		this.senhaCliente = senhaCliente;
		this.segundosPagamento = segundosPagamento;
	}

	public void pagaTodos() {
		for (Pedido p : pedidos.values()) {
			if (p.status.equals("pending")) {
				p.status = "approved";
			}
		}
	}

	public Map<String, Pedido> getPedidos() {
		return pedidos;
	}

	private JsonObject erro(int codigo, String mensagem) {
		JsonObject o = new JsonObject();
		o.addProperty("code", codigo);
		o.addProperty("message", mensagem);
		return o;
	}

	private JsonObject tokens() {
		String a = UUID.randomUUID().toString();
		String r = UUID.randomUUID().toString();
		acessos.put(a, System.currentTimeMillis() + VALIDADE_ACESSO * 1000L);
		refreshes.put(r, System.currentTimeMillis() + VALIDADE_REFRESH * 1000L);
		JsonObject o = new JsonObject();
		o.addProperty("access_token", a);
		o.addProperty("refresh_token", r);
		o.addProperty("access_token_expires_in", VALIDADE_ACESSO);
		o.addProperty("refresh_token_expires_in", VALIDADE_REFRESH);
		return o;
	}

	private static boolean valido(Map<String, Long> m, String t) {
		Long e = t == null ? null : m.get(t);
		return e != null && e > System.currentTimeMillis();
	}

	private JsonObject resposta(Pedido p) {
		if (p.status.equals("pending") && segundosPagamento >= 0 && System.currentTimeMillis() - p.criadoEm >= segundosPagamento * 1000) {
			p.status = "approved";
		}
		JsonObject o = new JsonObject();
		o.addProperty("order_id", p.id);
		o.addProperty("status", p.status);
		o.addProperty("qr_code_text", p.qr);
		o.addProperty("wallet", "pix");
		o.addProperty("pix_psp", "Banco Teste");
		o.addProperty("wallet_payment_id", "E" + p.id.replace("-", "").substring(0, 20));
		return o;
	}

	@Override
	protected synchronized void atende(HttpExchange troca, String metodo, String caminho, String corpo) throws IOException {
		if (metodo.equals("POST") && caminho.equals("/pdvauth")) {
			JsonObject req = corpo.isEmpty() ? new JsonObject() : JsonParser.parseString(corpo).getAsJsonObject();
			boolean ok = req.has("access_key") && chaveCliente.equals(req.get("access_key").getAsString())
					&& req.has("secret_key") && senhaCliente.equals(req.get("secret_key").getAsString());
			responde(troca, ok ? 200 : 401, ok ? tokens() : erro(401, "Credenciais inválidas"));
			return;
		}
		if (metodo.equals("POST") && caminho.equals("/refresh-token")) {
			String r = bearer(troca);
			boolean ok = valido(refreshes, r);
			if (ok) {
				refreshes.remove(r);
			}
			responde(troca, ok ? 200 : 401, ok ? tokens() : erro(401, "Refresh token inválido"));
			return;
		}
		if (!valido(acessos, bearer(troca))) {
			responde(troca, 401, erro(401, "Token inválido ou vencido"));
			return;
		}
		if (metodo.equals("GET") && caminho.equals("/v1/wallets")) {
			JsonArray lista = new JsonArray();
			JsonObject w = new JsonObject();
			w.addProperty("wallet", "pix");
			lista.add(w);
			responde(troca, 200, lista);
			return;
		}
		if (metodo.equals("POST") && caminho.equals("/order")) {
			JsonObject req = JsonParser.parseString(corpo).getAsJsonObject();
			double total = req.has("total") ? req.get("total").getAsDouble() : 0;
			if (total <= 0 || !req.has("order_ref")) {
				responde(troca, 400, erro(400, "Pedido inválido"));
				return;
			}
			Pedido p = new Pedido();
			p.id = UUID.randomUUID().toString();
			p.ref = req.get("order_ref").getAsString();
			p.total = total;
			p.qr = BrCode.gera("shipay@loja.teste", Math.round(total * 100), p.id);
			pedidos.put(p.id, p);
			responde(troca, 200, resposta(p));
			return;
		}
		if (caminho.startsWith("/order/")) {
			String resto = caminho.substring("/order/".length());
			boolean estorno = resto.endsWith("/refund");
			Pedido p = pedidos.get(estorno ? resto.substring(0, resto.length() - "/refund".length()) : resto);
			if (p == null) {
				responde(troca, 404, erro(404, "Pedido não encontrado"));
				return;
			}
			if (metodo.equals("GET")) {
				responde(troca, 200, resposta(p));
				return;
			}
			if (metodo.equals("DELETE")) {
				resposta(p);
				if (estorno ? p.status.equals("approved") : p.status.equals("pending")) {
					p.status = estorno ? "refunded" : "cancelled";
					responde(troca, 200, resposta(p));
				} else {
					responde(troca, 422, erro(422, "Pedido em situação " + p.status));
				}
				return;
			}
		}
		responde(troca, 404, erro(404, "Rota não encontrada"));
	}

	public static void main(String[] args) throws IOException {
		ShipayPix s = new ShipayPix(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "access-key", args.length > 2 ? args[2] : "secret-key",
				args.length > 3 ? Long.parseLong(args[3]) : 5);
		s.log(s.getEndereco());
		BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
		String linha;
		while ((linha = r.readLine()) != null && !linha.trim().equals("sair")) {
			if (linha.trim().equals("paga")) {
				s.pagaTodos();
			}
		}
		if (linha == null) {
			while (true) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		s.close();
	}
}
