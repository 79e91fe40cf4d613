/*
 * Every request goes through the synchronized atende, so the token map, the charge map and the nsu
 * counter change one request at a time. Apart from token generation, which needs the MerchantToken
 * header, every route first checks that the bearer token is in tokens and not yet expired. A
 * charge becomes Authorized only when resposta runs, by checking the elapsed time each time the
 * charge is answered, or when pagaTodas runs from the console. A cancel sets Canceled before
 * resposta runs, so a cancelled charge is never authorized afterwards. One nsu counter feeds both
 * the 9-digit nsu and the 12-digit aditumNumber.
 */
package stubs.dispositivos.tef;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Safra PIX gateway stand-in on 127.0.0.1 (replaces the Safra/Aditum token and charge services; set
 * ConfigServicoTefSafra.hostNameGeraToken and hostName to http://127.0.0.1:<port>, token to the
 * merchant token given here).
 * POST /v1/Login/GenerateToken (header MerchantToken) gives a bearer token for 2 h;
 * POST /v2/charge/pix creates a PreAuthorized charge with its PIX code; GET /v2/charge/{id}
 * answers Authorized once the customer has paid (after the given seconds, or "paga" on the
 * console; -1 = only by console); PUT /v2/charge/cancelation/{id} cancels it.
 * Run: java stubs.dispositivos.tef.SafraPix <port> <merchantToken> [secondsToPay]
 */
public class SafraPix extends ServidorHttp {

	private static final long VALIDADE_TOKEN_MS = 2 * 60 * 60 * 1000L;

	private final String merchantToken;
	private final long segundosPagamento;
	private final Map<String, Long> tokens = new ConcurrentHashMap<>();
	private final Map<String, Cobranca> cobrancas = new ConcurrentHashMap<>();
	private int nsu;

	public static final class Cobranca {
		String id;
		String merchantChargeId;
		long centavos;
		String qrCode;
		String nsu;
		String aditumNumber;
		String status = "PreAuthorized";
		long criadaEm = System.currentTimeMillis();
		String criadaEmTexto = LocalDateTime.now().toString();

		public String getMerchantChargeId() {
			return merchantChargeId;
		}
	}

	public SafraPix(int porta, String merchantToken, long segundosPagamento) throws IOException {
		super(porta);
		this.merchantToken = merchantToken;
		this.segundosPagamento = segundosPagamento;
	}

	/** The customer pays every charge still waiting. */
	public void pagaTodas() {
		for (Cobranca c : cobrancas.values()) {
			if (c.status.equals("PreAuthorized")) {
				c.status = "Authorized";
			}
		}
	}

	public Map<String, Cobranca> getCobrancas() {
		return cobrancas;
	}

	private JsonObject erro(String mensagem) {
		JsonObject o = new JsonObject();
		o.addProperty("success", false);
		JsonArray erros = new JsonArray();
		JsonObject e = new JsonObject();
		e.addProperty("errorCode", 1);
		e.addProperty("message", mensagem);
		erros.add(e);
		o.add("errors", erros);
		return o;
	}

	private boolean autorizado(HttpExchange troca) {
		String t = bearer(troca);
		Long expira = t == null ? null : tokens.get(t);
		return expira != null && expira > System.currentTimeMillis();
	}

	private JsonObject resposta(Cobranca c) {
		if (c.status.equals("PreAuthorized") && segundosPagamento >= 0 && System.currentTimeMillis() - c.criadaEm >= segundosPagamento * 1000) {
			c.status = "Authorized";
		}
		JsonObject t = new JsonObject();
		t.addProperty("id", c.id);
		t.addProperty("qrCode", c.qrCode);
		t.addProperty("aditumNumber", c.aditumNumber);
		t.addProperty("paymentType", "Pix");
		t.addProperty("amount", c.centavos);
		t.addProperty("transactionStatus", c.status);
		t.addProperty("acquirer", "Safrapay");
		t.addProperty("creationDateTime", c.criadaEmTexto);
		JsonArray ts = new JsonArray();
		ts.add(t);
		JsonObject charge = new JsonObject();
		charge.addProperty("id", c.id);
		charge.addProperty("merchantChargeId", c.merchantChargeId);
		charge.addProperty("chargeStatus", c.status);
		charge.addProperty("nsu", c.nsu);
		charge.add("transactions", ts);
		JsonObject o = new JsonObject();
		o.addProperty("success", true);
		o.add("charge", charge);
		return o;
	}

	@Override
	protected synchronized void atende(HttpExchange troca, String metodo, String caminho, String corpo) throws IOException {
		if (metodo.equals("POST") && caminho.equals("/v1/Login/GenerateToken")) {
			if (!merchantToken.equals(troca.getRequestHeaders().getFirst("MerchantToken"))) {
				responde(troca, 401, erro("MerchantToken inválido"));
				return;
			}
			String token = UUID.randomUUID().toString();
			tokens.put(token, System.currentTimeMillis() + VALIDADE_TOKEN_MS);
			JsonObject o = new JsonObject();
			o.addProperty("success", true);
			o.addProperty("generatedToken", token);
			responde(troca, 200, o);
			return;
		}
		if (!autorizado(troca)) {
			responde(troca, 401, erro("Token inválido ou vencido"));
			return;
		}
		if (metodo.equals("POST") && caminho.equals("/v2/charge/pix")) {
			JsonObject charge = JsonParser.parseString(corpo).getAsJsonObject().getAsJsonObject("charge");
			long centavos = charge.getAsJsonArray("transactions").get(0).getAsJsonObject().get("amount").getAsLong();
			if (centavos <= 0) {
				responde(troca, 400, erro("Valor inválido"));
				return;
			}
			Cobranca c = new Cobranca();
			c.id = UUID.randomUUID().toString();
			c.merchantChargeId = charge.get("merchantChargeId").getAsString();
			c.centavos = centavos;
			c.nsu = String.format("%09d", ++nsu);
			c.aditumNumber = String.format("%012d", nsu);
			c.qrCode = BrCode.gera("safra@loja.teste", centavos, c.id);
			cobrancas.put(c.id, c);
			responde(troca, 200, resposta(c));
			return;
		}
		if (metodo.equals("GET") && caminho.startsWith("/v2/charge/")) {
			Cobranca c = cobrancas.get(caminho.substring("/v2/charge/".length()));
			if (c == null) {
				responde(troca, 404, erro("Cobrança não encontrada"));
				return;
			}
			responde(troca, 200, resposta(c));
			return;
		}
		if (metodo.equals("PUT") && caminho.startsWith("/v2/charge/cancelation/")) {
			Cobranca c = cobrancas.get(caminho.substring("/v2/charge/cancelation/".length()));
			if (c == null) {
				responde(troca, 404, erro("Cobrança não encontrada"));
				return;
			}
			c.status = "Canceled";
			responde(troca, 200, resposta(c));
			return;
		}
		responde(troca, 404, erro("Rota não encontrada"));
	}

	public static void main(String[] args) throws IOException {
		SafraPix s = new SafraPix(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "merchant-token", args.length > 2 ? Long.parseLong(args[2]) : 5);
		s.log(s.getEndereco());
		BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
		String linha;
		while ((linha = r.readLine()) != null && !linha.trim().equals("sair")) {
			if (linha.trim().equals("paga")) {
				s.pagaTodas();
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
