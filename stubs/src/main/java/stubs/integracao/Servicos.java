/*
 * Part of the integrations stand-in (see IntegracoesStandIn): the digital receipt Cupom Verde, the
 * Super C club (with its token server and SMS codes), Letmein QR identification, the Bluesoft ERP
 * API (voucher, convênio and tender limits with their reservations), Volte Sempre credit and the
 * TopSistemas cart server. Everything is computed from and recorded into dados.json.
 */
package stubs.integracao;

import stubs.integracao.IntegracoesStandIn.Requisicao;
import stubs.integracao.IntegracoesStandIn.Resposta;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static stubs.integracao.IntegracoesStandIn.arred;
import static stubs.integracao.IntegracoesStandIn.bool;
import static stubs.integracao.IntegracoesStandIn.num;
import static stubs.integracao.IntegracoesStandIn.str;

class Servicos {

	private final IntegracoesStandIn s;
	private final Random random = new Random();

	Servicos(IntegracoesStandIn s) {
		this.s = s;
	}

	// ---------------------------------------------------------------- Cupom Verde

	Resposta cupomVerde(Requisicao req) {
		JsonObject cv = s.obj(s.dados, "cupomVerde");
		if (str(cv, "apiKey") != null && !str(cv, "apiKey").equals(req.cabecalho("x-api-key"))) {
			return Resposta.json(401, erroCupomVerde("UnauthorizedError", "x-api-key inválida"));
		}
		JsonObject b = req.json();
		String c = req.caminho;
		if (c.equals("/v2/integracao/usuarios")) {
			String cpf = str(b, "cpf");
			JsonObject usuario = s.obj(cv, "usuarios").getAsJsonObject(cpf);
			if (usuario == null) {
				return Resposta.json(404, erroCupomVerde("NotFoundError", "Usuário não encontrado"));
			}
			JsonObject r = new JsonObject();
			r.addProperty("documento", cpf);
			r.addProperty("name", str(usuario, "nome"));
			r.addProperty("cupomSempreVerde", bool(usuario, "cupomSempreVerde"));
			return Resposta.json(200, r);
		}
		if (c.equals("/v2/integracao/upload")) {
			// the till sends the CF-e base64 with "+" written as "-" and "/" as "_"
			String xml = new String(Base64.getMimeDecoder().decode(str(b, "xml").replace('-', '+').replace('_', '/')), StandardCharsets.UTF_8);
			String chave = Crms.entre(xml, "Id=\"", "\"");
			if (chave == null) {
				return Resposta.json(400, erroCupomVerde("ValidationError", "XML sem chave de acesso"));
			}
			chave = chave.replaceAll("\\D", "");
			JsonObject cupons = s.obj(cv, "cupons");
			if (cupons.has(chave)) {
				return Resposta.json(409, erroCupomVerde("ConflictError", "Cupom já registrado"));
			}
			JsonObject cupom = new JsonObject();
			cupom.addProperty("cpf", str(b, "cpf"));
			cupom.addProperty("situacao", "ATIVO");
			cupom.add("pagamentos", s.lista(b, "comprovantesPagamento"));
			cupons.add(chave, cupom);
			s.grava();
			JsonObject r = new JsonObject();
			r.addProperty("mensagem", "Cupom disponível no app Cupom Verde");
			r.addProperty("qrCode", "https://cupomverde.example/c/" + chave);
			return Resposta.json(200, r);
		}
		if (c.startsWith("/v2/integracao/cancelamentos/")) {
			String chave = c.substring("/v2/integracao/cancelamentos/".length()).replaceAll("\\D", "");
			JsonObject cupom = s.obj(cv, "cupons").getAsJsonObject(chave);
			if (cupom == null || "CANCELADO".equals(str(cupom, "situacao"))) {
				return Resposta.json(404, erroCupomVerde("NotFoundError", "Cupom não encontrado ou já cancelado"));
			}
			cupom.addProperty("situacao", "CANCELADO");
			s.grava();
			JsonObject r = new JsonObject();
			r.addProperty("mensagem", "Cupom cancelado");
			return Resposta.json(200, r);
		}
		return IntegracoesStandIn.naoEncontrado(req);
	}

	private static JsonObject erroCupomVerde(String nome, String mensagem) {
		JsonObject r = new JsonObject();
		r.addProperty("name", nome);
		r.addProperty("message", mensagem);
		return r;
	}

	// ---------------------------------------------------------------- Super C

	Resposta superC(Requisicao req) {
		JsonObject sc = s.obj(s.dados, "superc");
		String c = req.caminho;
		if (c.endsWith("/protocol/openid-connect/token")) {
			Map<String, String> form = form(req.corpo);
			// Only client_secret, username and password are compared here; grant_type and
			// client_id are never read. An OAuth 2.0 token endpoint requires grant_type and
			// rejects a request that lacks it.
			if (!form.getOrDefault("client_secret", "").equals(str(sc, "chaveToken"))
					|| !form.getOrDefault("username", "").equals(str(sc, "usuario"))
					|| !form.getOrDefault("password", "").equals(str(sc, "senha"))) {
				JsonObject r = new JsonObject();
				r.addProperty("error", "invalid_grant");
				return Resposta.json(401, r);
			}
			String token = UUID.randomUUID().toString();
			s.lista(sc, "tokensEmitidos").add(token);
			s.grava();
			JsonObject r = new JsonObject();
			r.addProperty("access_token", token);
			r.addProperty("token_type", "Bearer");
			// Each token issued here is stored in tokensEmitidos and accepted on every later call,
			// however old it is. An OAuth 2.0 server gives expires_in as the token's lifetime in
			// seconds and refuses the token once that time has passed.
			r.addProperty("expires_in", 300);
			return Resposta.json(200, r);
		}
		String auth = req.cabecalho("authorization");
		boolean tokenOk = auth != null && s.lista(sc, "tokensEmitidos").contains(new JsonPrimitive(auth.replaceFirst("^Bearer ", "")));
		if (!tokenOk || (str(sc, "apikey") != null && !str(sc, "apikey").equals(req.cabecalho("apikey")))) {
			return Resposta.json(401, superCRetorno(401, "Não autorizado"));
		}
		if (c.startsWith("/consulta/cliente/loja/")) {
			String cpf = c.substring("/consulta/cliente/loja/".length());
			JsonObject cli = s.cliente(cpf);
			if (cli == null || !bool(cli, "clubeSuperC")) {
				// fora do clube: sucesso sem "Data" (o pdv oferece o cadastro; um código acima de 200 é erro)
				return Resposta.json(200, superCRetorno(200, null));
			}
			JsonObject r = superCRetorno(200, "OK");
			r.add("Data", clienteSuperC(cpf, cli));
			return Resposta.json(200, r);
		}
		if (c.equals("/cadastro/register/cliente")) {
			JsonObject b = req.json();
			String cpf = str(b, "Documento");
			if (cpf == null || cpf.isEmpty()) {
				JsonObject r = superCRetorno(400, "Documento obrigatório");
				JsonArray erros = new JsonArray();
				erros.add("Documento não informado");
				r.add("erros", erros);
				return Resposta.json(200, r);
			}
			JsonObject cli = s.cliente(cpf);
			if (cli == null) {
				cli = new JsonObject();
				s.obj(s.dados, "clientes").add(cpf.replaceAll("\\D", ""), cli);
			}
			cli.addProperty("nome", (str(b, "Nome") + " " + (str(b, "SobreNome") == null ? "" : str(b, "SobreNome"))).trim());
			cli.addProperty("completo", true);
			cli.addProperty("clubeSuperC", false);
			s.grava();
			// sem mensagem: o pdv lê a mensagem do retorno do cadastro como erro
			JsonObject r = superCRetorno(200, null);
			r.add("Data", clienteSuperC(cpf, cli));
			return Resposta.json(200, r);
		}
		if (c.equals("/cadastro/clientebasico/enviarcodigo")) {
			JsonObject b = req.json();
			String codigo = String.valueOf(100000 + random.nextInt(900000));
			JsonObject envio = new JsonObject();
			envio.addProperty("telefone", str(b, "telefone"));
			envio.addProperty("codigo", codigo);
			s.obj(sc, "codigosSms").add(str(b, "documento"), envio);
			s.grava();
			System.out.println("Super C: SMS para " + str(b, "telefone") + " com o código " + codigo);
			return Resposta.json(200, superCRetorno(200, "Código enviado"));
		}
		if (c.equals("/cadastro/clientebasico")) {
			JsonObject b = req.json();
			JsonObject envio = s.obj(sc, "codigosSms").getAsJsonObject(str(b, "cpf"));
			if (envio == null || !str(envio, "codigo").equals(str(b, "token"))) {
				JsonObject r = superCRetorno(400, "Código inválido");
				JsonArray erros = new JsonArray();
				erros.add("Código inválido");
				r.add("erros", erros);
				return Resposta.json(200, r);
			}
			JsonObject cli = s.cliente(str(b, "cpf"));
			if (cli != null) {
				cli.addProperty("clubeSuperC", true);
				cli.addProperty("celular", str(b, "ddd") + str(b, "celular"));
			}
			s.obj(sc, "codigosSms").remove(str(b, "cpf"));
			s.grava();
			return Resposta.json(200, superCRetorno(200, "Cadastro confirmado"));
		}
		return IntegracoesStandIn.naoEncontrado(req);
	}

	private static JsonObject superCRetorno(int codigo, String mensagem) {
		JsonObject r = new JsonObject();
		r.addProperty("codigoRetorno", codigo);
		r.addProperty("mensagem", mensagem);
		return r;
	}

	private static JsonObject clienteSuperC(String cpf, JsonObject cli) {
		JsonObject c = new JsonObject();
		String nome = str(cli, "nome") == null ? "" : str(cli, "nome");
		int espaco = nome.indexOf(' ');
		c.addProperty("Id", cpf);
		c.addProperty("Nome", espaco < 0 ? nome : nome.substring(0, espaco));
		c.addProperty("SobreNome", espaco < 0 ? "" : nome.substring(espaco + 1));
		c.addProperty("Documento", cpf);
		c.addProperty("Ativo", true);
		JsonArray emails = new JsonArray();
		if (str(cli, "email") != null) {
			JsonObject e = new JsonObject();
			e.addProperty("Endereco", str(cli, "email"));
			emails.add(e);
		}
		c.add("Emails", emails);
		JsonArray telefones = new JsonArray();
		String cel = str(cli, "celular");
		if (cel != null && cel.length() > 2) {
			JsonObject t = new JsonObject();
			t.addProperty("DDD", cel.substring(0, 2));
			t.addProperty("Numero", cel.substring(2));
			t.addProperty("Tipo", "Celular");
			telefones.add(t);
		}
		c.add("Telefones", telefones);
		return c;
	}

	private static Map<String, String> form(String corpo) {
		Map<String, String> m = new java.util.LinkedHashMap<>();
		for (String par : corpo.split("&")) {
			int i = par.indexOf('=');
			if (i > 0) {
				m.put(java.net.URLDecoder.decode(par.substring(0, i), StandardCharsets.UTF_8),
						java.net.URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	// ---------------------------------------------------------------- Letmein

	Resposta letmein(Requisicao req) {
		JsonObject lm = s.obj(s.dados, "letmein");
		String c = req.caminho;
		if (c.equals("/api/v1/auth/session") && req.metodo.equals("POST")) {
			JsonObject b = req.json();
			if (!str(lm, "email").equals(str(b, "email")) || !str(lm, "password").equals(str(b, "password"))) {
				JsonObject r = new JsonObject();
				r.addProperty("message", "Credenciais inválidas");
				return Resposta.json(401, r);
			}
			String token = UUID.randomUUID().toString();
			s.lista(lm, "sessoes").add(token);
			s.grava();
			JsonObject r = new JsonObject();
			r.addProperty("access_token", token);
			return Resposta.json(200, r);
		}
		String auth = req.cabecalho("Authorization");
		String token = auth == null ? null : auth.replaceFirst("^Bearer ", "");
		JsonArray sessoes = s.lista(lm, "sessoes");
		if (token == null || !sessoes.contains(new JsonPrimitive(token))) {
			JsonObject r = new JsonObject();
			r.addProperty("message", "Sessão inválida");
			return Resposta.json(401, r);
		}
		if (c.equals("/api/v1/auth/session") && req.metodo.equals("DELETE")) {
			sessoes.remove(new JsonPrimitive(token));
			s.grava();
			return Resposta.json(200, new JsonObject());
		}
		if (c.equals("/api/v1/qrcode/validate")) {
			String qr = str(req.json(), "qrcode");
			String cpf = str(s.obj(lm, "qrcodes"), qr);
			JsonObject cli = s.cliente(cpf);
			JsonObject r = new JsonObject();
			if (cli == null) {
				r.addProperty("message", "QR Code inválido ou expirado");
				return Resposta.json(200, r);
			}
			r.addProperty("message", "");
			r.addProperty("email", str(cli, "email"));
			r.addProperty("name", str(cli, "nome"));
			s.obj(lm, "qrcodes").remove(qr);
			s.grava();
			return Resposta.json(200, r);
		}
		return IntegracoesStandIn.naoEncontrado(req);
	}

	// ---------------------------------------------------------------- Bluesoft

	Resposta bluesoft(Requisicao req) {
		JsonObject bs = s.obj(s.dados, "bluesoft");
		String c = req.caminho;
		if (c.endsWith("oauth2/token")) {
			if (!req.query.getOrDefault("client_id", "").equals(str(bs, "clientId"))
					|| !req.query.getOrDefault("client_secret", "").equals(str(bs, "clientSecret"))) {
				return Resposta.json(401, new JsonPrimitive("Cliente não autorizado"));
			}
			String token = UUID.randomUUID().toString();
			s.lista(bs, "tokens").add(token);
			s.grava();
			JsonObject r = new JsonObject();
			r.addProperty("access_token", token);
			// Tokens kept in the tokens list stay valid for every later call, with no check of
			// their age. An OAuth 2.0 server treats this expires_in as the token's lifetime in
			// seconds and refuses the token after it.
			r.addProperty("expires_in", 3600);
			return Resposta.json(200, r);
		}
		String auth = req.cabecalho("Authorization");
		if (auth == null || !s.lista(bs, "tokens").contains(new JsonPrimitive(auth.replaceFirst("^Bearer ", "")))) {
			return Resposta.json(401, new JsonPrimitive("Token inválido"));
		}
		JsonObject b = req.metodo.equals("POST") ? corpoBluesoft(req.corpo) : new JsonObject();
		JsonObject vouchers = s.obj(bs, "vouchers");
		switch (c) {
			case "/api/vendas/voucher-devolucao": {
				JsonObject v = vouchers.getAsJsonObject(req.query.get("codigo"));
				JsonObject r = new JsonObject();
				r.addProperty("valido", v != null && num(v, "valorTotal") - num(v, "empenhado") - num(v, "utilizado") > 0);
				if (v != null) {
					r.addProperty("cpfCnpj", Long.parseLong(str(v, "cpfCnpj")));
					r.addProperty("nomeDoCliente", str(v, "nomeDoCliente"));
					r.addProperty("dataDeValidade", str(v, "dataDeValidade"));
					r.addProperty("permiteUtilizacaoParcial", bool(v, "permiteUtilizacaoParcial"));
					r.addProperty("valorTotal", arred(num(v, "valorTotal") - num(v, "empenhado") - num(v, "utilizado")));
				}
				return Resposta.json(200, r);
			}
			case "/api/vendas/voucher-devolucao/empenho": {
				JsonObject v = vouchers.getAsJsonObject(str(b, "codigo"));
				if (v == null) {
					return Resposta.json(400, new JsonPrimitive("Voucher não encontrado"));
				}
				double livre = num(v, "valorTotal") - num(v, "empenhado") - num(v, "utilizado");
				if (num(b, "valorUtilizado") > livre + 0.001) {
					return Resposta.json(400, new JsonPrimitive("Saldo do voucher insuficiente"));
				}
				v.addProperty("empenhado", arred(num(v, "empenhado") + num(b, "valorUtilizado")));
				s.grava();
				return Resposta.json(200, null);
			}
			case "/api/vendas/voucher-devolucao/confirmacao-empenho":
			case "/api/vendas/voucher-devolucao/cancelamento-empenho": {
				JsonObject v = vouchers.getAsJsonObject(str(b, "codigo"));
				if (v == null || num(v, "empenhado") <= 0) {
					return Resposta.json(400, new JsonPrimitive("Voucher sem empenho"));
				}
				if (c.endsWith("confirmacao-empenho")) {
					v.addProperty("utilizado", arred(num(v, "utilizado") + num(v, "empenhado")));
				}
				v.addProperty("empenhado", 0);
				s.grava();
				return Resposta.json(200, null);
			}
			case "/api/clientes/limite-convenio": {
				JsonObject conv = s.obj(bs, "convenios").getAsJsonObject(req.query.get("cpfCnpj"));
				JsonObject r = new JsonObject();
				JsonArray lista = new JsonArray();
				if (conv != null) {
					r.addProperty("nomeCliente", str(conv, "nomeCliente"));
					for (JsonElement e : s.lista(conv, "lista")) {
						JsonObject item = e.getAsJsonObject().deepCopy();
						item.remove("senha");
						lista.add(item);
					}
				}
				r.add("lista", lista);
				return Resposta.json(200, r);
			}
			case "/api/clientes/validar-senha": {
				JsonObject conv = s.obj(bs, "convenios").getAsJsonObject(str(b, "cpfCnpj"));
				JsonObject item = itemConvenio(conv, b);
				// the till sends the password in Base64 and checkSum = md5(palavraChave + password)
				String senha = new String(Base64.getMimeDecoder().decode(str(b, "senha") == null ? "" : str(b, "senha")), StandardCharsets.UTF_8);
				String palavra = str(bs, "palavraChave");
				if (item == null || !str(item, "senha").equals(senha)
						|| (palavra != null && !md5(palavra + senha).equals(str(b, "checkSum")))) {
					return Resposta.json(400, new JsonPrimitive("Senha inválida"));
				}
				return Resposta.json(200, null);
			}
			case "/api/clientes/empenho-convenio":
			case "/api/clientes/cancelar-empenho-convenio": {
				JsonObject conv = s.obj(bs, "convenios").getAsJsonObject(str(b, "cpfCnpj"));
				JsonObject item = itemConvenio(conv, b);
				if (item == null) {
					return Resposta.json(400, new JsonPrimitive("Convênio não encontrado"));
				}
				double valor = num(b, "valor");
				if (c.endsWith("/empenho-convenio")) {
					if (valor > num(item, "saldo") + 0.001) {
						return Resposta.json(400, new JsonPrimitive("Saldo do convênio insuficiente"));
					}
					item.addProperty("saldo", arred(num(item, "saldo") - valor));
				} else {
					item.addProperty("saldo", arred(Math.min(num(item, "limite"), num(item, "saldo") + valor)));
				}
				s.grava();
				return Resposta.json(200, null);
			}
			case "/api/clientes/limite-finalizadora": {
				JsonObject lim = limiteFinalizadora(req.query.get("cpfCnpj"), req.query.get("finalizadora"));
				JsonObject r = new JsonObject();
				if (lim != null) {
					r.addProperty("nomeCliente", str(lim, "nomeCliente"));
					r.addProperty("limite", num(lim, "limite"));
					r.addProperty("empenho", num(lim, "empenho"));
					r.addProperty("saldo", arred(num(lim, "limite") - num(lim, "empenho")));
					r.addProperty("statusDoCredito", "LIBERADO");
				} else {
					r.addProperty("statusDoCredito", "SEM_CREDITO");
				}
				return Resposta.json(200, r);
			}
			case "/api/clientes/empenho-limite-finalizadora":
			case "/api/clientes/cancelamento-empenho-limite-finalizadora": {
				JsonObject lim = limiteFinalizadora(str(b, "cpfCnpj"), str(b, "finalizadora"));
				if (lim == null) {
					return Resposta.json(400, new JsonPrimitive("Cliente sem limite nesta finalizadora"));
				}
				double valor = num(b, "valor");
				if (c.endsWith("/empenho-limite-finalizadora")) {
					if (valor > num(lim, "limite") - num(lim, "empenho") + 0.001) {
						return Resposta.json(400, new JsonPrimitive("Limite insuficiente"));
					}
					lim.addProperty("empenho", arred(num(lim, "empenho") + valor));
				} else {
					lim.addProperty("empenho", arred(Math.max(0, num(lim, "empenho") - valor)));
				}
				s.grava();
				return Resposta.json(200, null);
			}
			default:
				return IntegracoesStandIn.naoEncontrado(req);
		}
	}

	/** The till posts either a JSON object or a JSON string holding one. */
	private static JsonObject corpoBluesoft(String corpo) {
		if (corpo == null || corpo.isBlank()) {
			return new JsonObject();
		}
		JsonElement e = JsonParser.parseString(corpo);
		if (e.isJsonPrimitive()) {
			String texto = e.getAsString();
			e = texto.trim().startsWith("{") ? JsonParser.parseString(texto) : new JsonObject();
			if (!e.isJsonObject()) {
				JsonObject o = new JsonObject();
				o.addProperty("codigo", texto);
				return o;
			}
		}
		return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	private JsonObject itemConvenio(JsonObject conv, JsonObject b) {
		if (conv == null) {
			return null;
		}
		for (JsonElement e : s.lista(conv, "lista")) {
			JsonObject item = e.getAsJsonObject();
			if (!b.has("codigoConvenio") || item.get("codigoConvenio").getAsInt() == b.get("codigoConvenio").getAsInt()) {
				return item;
			}
		}
		return null;
	}

	private JsonObject limiteFinalizadora(String cpf, String finalizadora) {
		JsonObject cli = s.obj(s.obj(s.dados, "bluesoft"), "limitesFinalizadora").getAsJsonObject(cpf);
		// the till pads the tender code with zeros ("003")
		return cli == null || finalizadora == null ? null : cli.getAsJsonObject(finalizadora.replaceFirst("^0+(?=.)", ""));
	}

	private static String md5(String texto) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : java.security.MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", x));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- Volte Sempre

	Resposta volteSempre(Requisicao req) {
		JsonObject vs = s.obj(s.dados, "volteSempre");
		if (str(vs, "token") != null && !("Bearer " + str(vs, "token")).equals(req.cabecalho("Authorization"))) {
			JsonObject r = new JsonObject();
			r.addProperty("mensagem", "Token inválido");
			return Resposta.json(401, r);
		}
		String c = req.caminho;
		if (c.equals("/produtos")) {
			JsonArray eans = new JsonArray();
			for (String ean : s.obj(vs, "descontos").keySet()) {
				eans.add(ean);
			}
			return Resposta.json(200, eans);
		}
		if (c.equals("/creditos/bloqueio")) {
			JsonObject b = req.json();
			JsonObject credito = s.obj(vs, "creditos").getAsJsonObject(str(b, "cpf"));
			JsonObject r = new JsonObject();
			JsonArray mercadorias = new JsonArray();
			if (credito == null || num(credito, "saldo") <= 0) {
				r.addProperty("mensagem", "Cliente sem crédito Volte Sempre");
				r.add("mercadorias", mercadorias);
				return Resposta.json(200, r);
			}
			double saldo = num(credito, "saldo");
			double usado = 0;
			for (JsonElement e : s.lista(b, "itens")) {
				JsonObject it = e.getAsJsonObject();
				double porUnidade = num(s.obj(vs, "descontos"), str(it, "ean"));
				int unidades = (int) Math.floor(num(it, "qtde"));
				for (int i = 0; i < unidades && usado + porUnidade <= saldo + 0.001; i++) {
					JsonObject m = new JsonObject();
					m.addProperty("ean", str(it, "ean"));
					m.addProperty("desconto", porUnidade);
					mercadorias.add(m);
					usado += porUnidade;
				}
			}
			if (usado <= 0) {
				r.addProperty("mensagem", "Crédito não se aplica aos produtos da venda");
				r.add("mercadorias", mercadorias);
				return Resposta.json(200, r);
			}
			String codigo = UUID.randomUUID().toString();
			JsonObject bloqueio = new JsonObject();
			bloqueio.addProperty("cpf", str(b, "cpf"));
			bloqueio.addProperty("valor", arred(usado));
			bloqueio.addProperty("situacao", "BLOQUEADO");
			s.obj(vs, "bloqueios").add(codigo, bloqueio);
			credito.addProperty("saldo", arred(saldo - usado));
			s.grava();
			r.addProperty("mensagem", "Crédito Volte Sempre de R$ " + String.format(java.util.Locale.US, "%.2f", usado) + " aplicado");
			r.addProperty("codigoBloqueio", codigo);
			r.add("mercadorias", mercadorias);
			return Resposta.json(200, r);
		}
		if (c.startsWith("/creditos/")) {
			String[] partes = c.split("/");
			JsonObject bloqueio = s.obj(vs, "bloqueios").getAsJsonObject(partes[2]);
			JsonObject r = new JsonObject();
			if (bloqueio == null || !"BLOQUEADO".equals(str(bloqueio, "situacao"))) {
				r.addProperty("mensagem", "Bloqueio não encontrado");
				return Resposta.json(404, r);
			}
			if (partes[3].equals("consumo")) {
				bloqueio.addProperty("situacao", "CONSUMIDO");
			} else {
				JsonObject credito = s.obj(vs, "creditos").getAsJsonObject(str(bloqueio, "cpf"));
				credito.addProperty("saldo", arred(num(credito, "saldo") + num(bloqueio, "valor")));
				bloqueio.addProperty("situacao", "DESBLOQUEADO");
			}
			s.grava();
			r.addProperty("mensagem", "OK");
			return Resposta.json(200, r);
		}
		return IntegracoesStandIn.naoEncontrado(req);
	}

	// ---------------------------------------------------------------- TopSistemas

	/** GET /topsistemas/carrinho/{pdv}: whether the cart of that till has been checked. */
	Resposta topSistemas(Requisicao req) {
		if (req.caminho.startsWith("/carrinho/")) {
			String pdv = req.caminho.substring("/carrinho/".length());
			JsonObject bloqueados = s.obj(s.obj(s.dados, "topSistemas"), "carrinhosBloqueados");
			JsonObject r = new JsonObject();
			r.addProperty("liberado", bloqueados.has(pdv) ? 0 : 1);
			return Resposta.json(200, r);
		}
		return IntegracoesStandIn.naoEncontrado(req);
	}
}
