/*
 * Part of the integrations stand-in (see IntegracoesStandIn): the CRM vendors answered over HTTP
 * JSON — Vórtice and RetailThink (same API), Cresce Vendas, Bem Estar, MercaFácil v2/v2.2, Propz,
 * Aberto and Intellisys (XML). Every answer is computed from the customers, offers, vouchers and
 * cashback balances of dados.json, and what the till sends is recorded there.
 */
package stubs.integracao;

import stubs.integracao.IntegracoesStandIn.Requisicao;
import stubs.integracao.IntegracoesStandIn.Resposta;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.UUID;

import static stubs.integracao.IntegracoesStandIn.arred;
import static stubs.integracao.IntegracoesStandIn.bool;
import static stubs.integracao.IntegracoesStandIn.num;
import static stubs.integracao.IntegracoesStandIn.str;

class Crms {

	private final IntegracoesStandIn s;

	Crms(IntegracoesStandIn s) {
		this.s = s;
	}

	private static JsonObject status(int codigo, String mensagem) {
		JsonObject o = new JsonObject();
		o.addProperty("statusCode", codigo);
		o.addProperty("message", mensagem);
		return o;
	}

	// ---------------------------------------------------------------- Vórtice / RetailThink

	Resposta vortice(Requisicao req, String vendedor) {
		if (!s.credencialOk(vendedor, req.query.get("appid"), req.query.get("appsecret"))) {
			return IntegracoesStandIn.naoAutorizado();
		}
		String c = req.caminho;
		if (req.metodo.equals("GET") && c.startsWith("/pessoa/cpf/")) {
			return vorticePessoa(c.substring("/pessoa/cpf/".length()));
		}
		if (c.equals("/pessoa/precadastro")) {
			JsonObject b = req.json();
			String cpf = str(b, "cpf");
			if (s.cliente(cpf) != null) {
				JsonObject r = status(400, "CPF já cadastrado");
				JsonObject data = new JsonObject();
				data.addProperty("mensagem", "CPF já cadastrado");
				data.addProperty("sucesso", false);
				r.add("data", data);
				return Resposta.json(200, r);
			}
			JsonObject novo = new JsonObject();
			novo.addProperty("nome", "Pré-cadastro " + cpf);
			novo.addProperty("celular", str(b, "celular"));
			novo.addProperty("completo", false);
			novo.addProperty("cashback", 0);
			s.obj(s.dados, "clientes").add(cpf, novo);
			s.grava();
			JsonObject r = status(200, "OK");
			JsonObject data = new JsonObject();
			data.addProperty("mensagem", "Pré-cadastro realizado");
			data.addProperty("sucesso", true);
			r.add("data", data);
			return Resposta.json(200, r);
		}
		if (c.startsWith("/pessoa/dados/")) {
			String[] partes = c.split("/");
			JsonObject cli = s.cliente(partes[3]);
			if (cli == null) {
				return Resposta.json(404, status(404, "Cliente não encontrado"));
			}
			if (c.endsWith("/atualiza")) {
				JsonObject b = req.json();
				cli.addProperty(str(b, "atributo"), str(b, "valor"));
			} else {
				cli.addProperty("completo", true);
			}
			s.grava();
			return Resposta.json(200, status(200, "Atualização realizada"));
		}
		if (c.equals("/promocao/processardescontositens")) {
			return vorticeDescontos(req.json(), vendedor);
		}
		if (c.equals("/cashback/saldo")) {
			JsonObject cli = s.cliente(req.query.get("cpfCnpj"));
			if (cli == null) {
				return Resposta.json(404, status(404, "Cliente não encontrado"));
			}
			JsonObject r = status(200, "OK");
			JsonObject data = new JsonObject();
			data.addProperty("saldo", num(cli, "cashback"));
			r.add("data", data);
			return Resposta.json(200, r);
		}
		if (c.equals("/cashback/resgate")) {
			JsonObject b = req.json();
			JsonObject cli = s.cliente(str(b, "cpfCnpj"));
			String erro = resgataCashback(cli, str(b, "pin"), num(b, "valor"));
			if (erro != null) {
				return Resposta.json(400, status(400, erro));
			}
			String id = guardaResgate(vendedor, str(b, "cpfCnpj"), num(b, "valor"));
			JsonObject r = status(200, "Resgate efetuado");
			JsonObject data = new JsonObject();
			data.addProperty("saldoRestante", num(cli, "cashback"));
			data.addProperty("idTransacao", id);
			r.add("data", data);
			return Resposta.json(200, r);
		}
		if (c.equals("/cashback/resgate/cancelar")) {
			JsonObject b = req.json();
			String erro = estornaResgate(str(b, "idTransacao"));
			return erro == null ? Resposta.json(200, status(200, "Resgate estornado")) : Resposta.json(400, status(400, erro));
		}
		if (c.equals("/compra")) {
			return vorticeCompra(req.json(), vendedor);
		}
		if (c.equals("/voucher/cpf")) {
			JsonObject cli = s.cliente(req.query.get("cpf"));
			JsonObject r = status(200, "OK");
			JsonArray lista = new JsonArray();
			if (cli != null && cli.has("vouchers")) {
				for (JsonElement v : cli.getAsJsonArray("vouchers")) {
					JsonObject voucher = s.obj(s.dados, "vouchers").getAsJsonObject(v.getAsString());
					JsonObject item = new JsonObject();
					item.addProperty("voucher", v.getAsString());
					item.addProperty("nomePromocao", str(voucher, "nome"));
					item.addProperty("beneficio", str(voucher, "beneficio"));
					lista.add(item);
				}
			}
			r.add("data", lista);
			return Resposta.json(200, r);
		}
		if (c.equals("/evento")) {
			JsonObject b = req.json();
			for (JsonElement e : s.lista(b, "eventos")) {
				s.lista(s.dados, "eventos").add(e);
			}
			s.grava();
			return Resposta.json(200, status(200, "Evento registrado"));
		}
		if (c.equals("/promocao/itens") && vendedor.equals("vortice")) {
			JsonObject r = status(200, "OK");
			r.add("data", s.lista(s.dados, "promocoesGerais"));
			return Resposta.json(200, r);
		}
		return IntegracoesStandIn.naoEncontrado(req);
	}

	private Resposta vorticePessoa(String cpf) {
		JsonObject cli = s.cliente(cpf);
		if (cli == null) {
			return Resposta.json(404, status(404, "Cliente não cadastrado"));
		}
		if (!bool(cli, "completo")) {
			return Resposta.json(400, status(400, "Cadastro incompleto"));
		}
		JsonObject p = new JsonObject();
		p.addProperty("idPessoa", Math.abs(cpf.hashCode() % 100000));
		p.addProperty("nomeRazao", str(cli, "nome"));
		p.addProperty("cpfCnpj", cpf);
		p.addProperty("dtaNascFund", str(cli, "dataNascimento") == null ? null : str(cli, "dataNascimento") + "T00:00:00");
		JsonArray emails = new JsonArray();
		if (str(cli, "email") != null) {
			JsonObject e = new JsonObject();
			e.addProperty("emailUrl", str(cli, "email"));
			emails.add(e);
		}
		p.add("email", emails);
		JsonArray prefs = new JsonArray();
		JsonObject pref = new JsonObject();
		pref.addProperty("chave", "cupomdigital");
		pref.addProperty("valor", bool(cli, "cupomDigital"));
		prefs.add(pref);
		p.add("preferencias", prefs);
		if (str(cli, "celular") == null) {
			JsonObject at = new JsonObject();
			at.addProperty("atributo", "celular");
			at.addProperty("tipo", "inteiro");
			at.addProperty("validar", "true");
			at.addProperty("mensagem", "Informe o celular com DDD");
			p.add("atualizacaoCadastral", at);
		}
		JsonObject r = status(200, "OK");
		r.add("data", p);
		return Resposta.json(200, r);
	}

	/**
	 * Item discounts from the offers (unit price with discount on the quantity granted) and a
	 * purchase discount from the first voucher informed that exists.
	 */
	private Resposta vorticeDescontos(JsonObject b, String vendedor) {
		JsonObject r = new JsonObject();
		JsonArray descontos = new JsonArray();
		JsonObject cli = s.cliente(str(b, "cpfCnpj"));
		if (cli != null) {
			for (JsonElement e : s.lista(b, "produtos")) {
				JsonObject p = e.getAsJsonObject();
				JsonObject oferta = s.oferta(str(p, "codigoAcesso"));
				if (oferta == null) {
					continue;
				}
				double limite = num(oferta, "qtdeMaxima");
				double qtde = limite > 0 ? Math.min(num(p, "quantidade"), limite) : num(p, "quantidade");
				JsonObject d = new JsonObject();
				d.addProperty("seqItem", p.get("seqItem").getAsInt());
				d.addProperty("codigoAcesso", str(p, "codigoAcesso"));
				d.addProperty("precoUnitarioComDesconto", arred(num(p, "precoUnitario") - num(oferta, "desconto")));
				d.addProperty("quantidadeComDesconto", qtde);
				descontos.add(d);
			}
		}
		r.add("descontosDeProdutos", descontos);
		double descontoCompra = 0;
		JsonArray usados = new JsonArray();
		for (JsonElement v : s.lista(b, "vouchers")) {
			JsonObject voucher = s.obj(s.dados, "vouchers").getAsJsonObject(v.getAsString());
			if (voucher != null && !bool(voucher, "utilizado")) {
				descontoCompra = num(voucher, "descontoCompra");
				r.addProperty("voucherAplicadoCompra", v.getAsString());
				break;
			}
		}
		r.addProperty("descontoCompraValor", descontoCompra);
		r.addProperty("descontoCompraPercentual", 0);
		r.add("vouchersUtilizados", usados);
		r.addProperty("mensagemOperador", descontos.size() + " desconto(s) de " + vendedor);
		return Resposta.json(200, r);
	}

	private Resposta vorticeCompra(JsonObject b, String vendedor) {
		JsonObject cupom = b.getAsJsonObject("cupom");
		String id = str(cupom, "identCupom");
		String cpf = str(cupom, "cpfCnpj");
		boolean cancelamento = "C".equals(str(cupom, "operacao"));
		double total = 0;
		for (JsonElement e : s.lista(cupom, "cupomItem")) {
			total += num(e.getAsJsonObject(), "vlrTotal");
		}
		if (cancelamento) {
			JsonObject venda = s.venda(vendedor, id);
			if (venda == null) {
				return Resposta.json(404, status(404, "Venda " + id + " não recebida"));
			}
			venda.addProperty("situacao", "CANCELADA");
			s.grava();
			return Resposta.json(200, status(200, "Venda cancelada"));
		}
		for (JsonElement e : s.lista(cupom, "vouchersUtilizados")) {
			JsonObject voucher = s.obj(s.dados, "vouchers").getAsJsonObject(str(e.getAsJsonObject(), "voucher"));
			if (voucher != null) {
				voucher.addProperty("utilizado", true);
			}
		}
		s.registraVenda(vendedor, id, cpf, arred(total), "RECEBIDA", b);
		JsonObject r = status(200, "Compra registrada");
		JsonObject data = new JsonObject();
		JsonObject protocolo = new JsonObject();
		protocolo.addProperty("protocolo", UUID.randomUUID().toString());
		protocolo.addProperty("identCupom", id);
		data.add("protocolo", protocolo);
		JsonObject cli = s.cliente(cpf);
		data.addProperty("mensagemCliente", cli == null ? null : "Obrigado, " + str(cli, "nome"));
		data.addProperty("observacao", cli == null ? null : "Compra registrada no programa de fidelidade");
		r.add("data", data);
		return Resposta.json(200, r);
	}

	/** Takes the value from the customer's cashback; null when done, else the reason. */
	String resgataCashback(JsonObject cli, String pin, double valor) {
		if (cli == null) {
			return "Cliente não encontrado";
		}
		if (str(cli, "pin") != null && pin != null && !str(cli, "pin").equals(pin)) {
			return "Senha inválida";
		}
		if (valor <= 0 || valor > num(cli, "cashback") + 0.001) {
			return "Saldo insuficiente";
		}
		cli.addProperty("cashback", arred(num(cli, "cashback") - valor));
		return null;
	}

	String guardaResgate(String vendedor, String cpf, double valor) {
		String id = UUID.randomUUID().toString();
		JsonObject t = new JsonObject();
		t.addProperty("vendedor", vendedor);
		t.addProperty("cpf", cpf);
		t.addProperty("valor", valor);
		t.addProperty("estornado", false);
		s.obj(s.dados, "resgates").add(id, t);
		s.grava();
		return id;
	}

	/** Gives a redemption back to the customer's balance; null when done. */
	String estornaResgate(String id) {
		JsonObject t = id == null ? null : s.obj(s.dados, "resgates").getAsJsonObject(id);
		if (t == null) {
			return "Resgate não encontrado";
		}
		if (bool(t, "estornado")) {
			return "Resgate já estornado";
		}
		JsonObject cli = s.cliente(str(t, "cpf"));
		cli.addProperty("cashback", arred(num(cli, "cashback") + num(t, "valor")));
		t.addProperty("estornado", true);
		s.grava();
		return null;
	}

	// ---------------------------------------------------------------- Cresce Vendas

	Resposta cresceVendas(Requisicao req) {
		if (!s.credencialOk("crescevendas", req.cabecalho("X-AdminUser-Email"), req.cabecalho("X-AdminUser-Token"))) {
			JsonObject erro = new JsonObject();
			erro.addProperty("erro", "Credenciais inválidas");
			erro.addProperty("code", 401);
			return Resposta.json(401, erro);
		}
		JsonObject b = req.json();
		String c = req.caminho;
		if (c.equals("/admin/api/v2/users/get")) {
			JsonObject cli = s.cliente(str(b, "registration"));
			JsonObject r = new JsonObject();
			JsonObject resp = new JsonObject();
			resp.addProperty("code", cli == null ? 404 : 200);
			if (cli != null) {
				JsonObject user = new JsonObject();
				user.addProperty("name", str(cli, "nome"));
				user.addProperty("total_points", (int) num(cli, "pontos"));
				user.addProperty("total_balance", num(cli, "cashback"));
				resp.add("user", user);
			}
			r.add("response", resp);
			return Resposta.json(200, r);
		}
		if (c.equals("/admin/api/v2/shops") && !b.has("payment")) {
			JsonObject desconto = new JsonObject();
			JsonArray produtos = new JsonArray();
			if (s.cliente(str(b, "registration")) != null) {
				for (JsonElement e : s.lista(b, "items")) {
					JsonObject it = e.getAsJsonObject();
					JsonObject oferta = s.oferta(str(it, "codigo"));
					if (oferta == null) {
						continue;
					}
					double limite = num(oferta, "qtdeMaxima");
					double qtde = limite > 0 ? Math.min(num(it, "qtde"), limite) : num(it, "qtde");
					JsonObject p = new JsonObject();
					p.addProperty("code", str(it, "codigo"));
					p.addProperty("unit_value", num(it, "valorUnitario"));
					p.addProperty("quantity", qtde);
					p.addProperty("discount_value", arred(qtde * num(oferta, "desconto")));
					p.addProperty("discount_item", num(oferta, "desconto"));
					produtos.add(p);
				}
			}
			desconto.add("products", produtos);
			desconto.addProperty("subtotal", 0);
			JsonObject resp = new JsonObject();
			resp.add("discounts", desconto);
			JsonObject r = new JsonObject();
			r.add("response", resp);
			return Resposta.json(200, r);
		}
		if (c.equals("/admin/api/v2/shops")) {
			JsonObject pagamento = b.getAsJsonObject("payment");
			s.registraVenda("crescevendas", str(pagamento, "coupon"), str(b, "registration"), num(pagamento, "total"), "RECEBIDA", b);
			return Resposta.json(200, cresceOk());
		}
		if (c.equals("/admin/api/v2/shops/cancel")) {
			JsonObject venda = s.venda("crescevendas", str(b, "cupom"));
			if (venda == null) {
				JsonObject r = new JsonObject();
				JsonObject resp = new JsonObject();
				resp.addProperty("code", 404);
				JsonArray erros = new JsonArray();
				JsonObject erro = new JsonObject();
				erro.addProperty("message", "Cupom " + str(b, "cupom") + " não encontrado");
				erro.addProperty("code", 20104);
				erros.add(erro);
				resp.add("errors", erros);
				r.add("response", resp);
				return Resposta.json(200, r);
			}
			venda.addProperty("situacao", "CANCELADA");
			s.grava();
			return Resposta.json(200, cresceOk());
		}
		if (c.equals("/admin/api/v2/shops/overall")) {
			s.lista(s.dados, "resumosDiarios").add(b);
			s.grava();
			JsonObject r = new JsonObject();
			r.add("errors", new JsonArray());
			return Resposta.json(200, r);
		}
		return IntegracoesStandIn.naoEncontrado(req);
	}

	private static JsonObject cresceOk() {
		JsonObject r = new JsonObject();
		JsonObject resp = new JsonObject();
		resp.addProperty("code", 200);
		resp.add("errors", new JsonArray());
		r.add("response", resp);
		return r;
	}

	// ---------------------------------------------------------------- Bem Estar

	Resposta bemEstar(Requisicao req) {
		String c = req.caminho;
		if (c.startsWith("/cliente/v1/obterClientePorCpf/")) {
			String cpf = c.substring("/cliente/v1/obterClientePorCpf/".length());
			JsonObject cli = s.cliente(cpf);
			JsonObject r = new JsonObject();
			r.addProperty("id", cli == null ? 0 : Math.abs(cpf.hashCode() % 100000) + 1);
			r.addProperty("nome", str(cli, "nome"));
			r.addProperty("clienteColaborador", bool(cli, "colaborador"));
			return Resposta.json(200, r);
		}
		if (c.startsWith("/promocao/personalizada/v1/cliente/") && req.metodo.equals("GET")) {
			String cpf = c.substring("/promocao/personalizada/v1/cliente/".length());
			JsonObject r = new JsonObject();
			JsonArray promos = new JsonArray();
			if (s.cliente(cpf) != null) {
				int id = 1;
				for (Map.Entry<String, JsonElement> o : s.obj(s.dados, "ofertas").entrySet()) {
					JsonObject oferta = o.getValue().getAsJsonObject();
					JsonObject promo = new JsonObject();
					promo.addProperty("idPromocaoPersonalizada", id++);
					promo.addProperty("periodoValidadeInicial", "2020-01-01");
					promo.addProperty("periodoValidadeFinal", "2099-12-31");
					JsonArray produtos = new JsonArray();
					JsonObject p = new JsonObject();
					p.addProperty("idProduto", Integer.parseInt(str(oferta, "codigoInterno") == null ? "0" : str(oferta, "codigoInterno")));
					p.addProperty("codigoBarras", o.getKey());
					p.addProperty("unidade", "UN");
					p.addProperty("saldo", num(oferta, "qtdeMaxima") > 0 ? num(oferta, "qtdeMaxima") : 999);
					p.addProperty("preco4", arred(num(oferta, "preco") - num(oferta, "desconto")));
					p.addProperty("valorMinimo", 0);
					produtos.add(p);
					promo.add("promocaoPersonalizadaProduto", produtos);
					promos.add(promo);
				}
			}
			r.addProperty("idClienteClube", s.cliente(cpf) == null ? 0 : 1);
			r.add("promocaoPersonalizada", promos);
			return Resposta.json(200, r);
		}
		if (c.equals("/promocao/personalizada/v1/cliente/carrinho")) {
			JsonObject b = req.json();
			s.registraVenda("bemestar", str(b, "codigoVenda"), str(b, "cpf"), 0, "RECEBIDA", b);
			return Resposta.json(200, new JsonObject());
		}
		return IntegracoesStandIn.naoEncontrado(req);
	}

	// ---------------------------------------------------------------- MercaFácil

	Resposta mercaFacil(Requisicao req) {
		JsonObject cred = s.obj(s.dados, "credenciais").getAsJsonObject("mercafacil");
		if (cred != null && !str(cred, "usuario").equals(req.cabecalho("Authorization"))) {
			return Resposta.json(401, erroMercaFacil("Token inválido"));
		}
		JsonObject b = req.json();
		String c = req.caminho;
		boolean v22 = c.startsWith("/v2.2/");
		String op = c.substring(c.lastIndexOf('/') + 1);
		JsonObject transacoes = s.obj(s.dados, "transacoesMercaFacil");
		switch (c.replace("/v2.2/", "/v2/")) {
			case "/v2/transaction/start": {
				String cpf = v22 ? str(b.getAsJsonObject("transaction_context"), "document_no") : str(b, "cpfCnpj");
				String id = str(b, "transaction_id") != null ? str(b, "transaction_id") : UUID.randomUUID().toString();
				JsonObject t = new JsonObject();
				t.addProperty("cpf", cpf);
				t.addProperty("situacao", "ABERTA");
				transacoes.add(id, t);
				s.grava();
				JsonObject cli = s.cliente(cpf);
				JsonObject r = new JsonObject();
				r.addProperty("transaction_id", id);
				if (v22) {
					r.addProperty("should_display_message", cli != null);
					r.addProperty("loyalty", cli != null);
					r.add("message", mensagemMercaFacil(cli, cli == null ? "Cliente não participa do clube" : "Olá, " + str(cli, "nome") + "! Deseja ativar suas ofertas?"));
				} else {
					r.addProperty("pertenceClube", cli != null);
					if (cli != null) {
						JsonObject cliente = new JsonObject();
						cliente.addProperty("nome", str(cli, "nome"));
						r.add("cliente", cliente);
					}
				}
				return Resposta.json(200, r);
			}
			case "/v2/transaction/message": {
				JsonObject t = transacoes.getAsJsonObject(str(b, "transaction_id"));
				if (t == null) {
					return Resposta.json(200, erroMercaFacil("Transação não encontrada"));
				}
				JsonObject cli = s.cliente(str(t, "cpf"));
				boolean ativa = "ativar".equals(str(b, "tag"));
				t.addProperty("ofertasAtivas", ativa);
				s.grava();
				JsonObject r = new JsonObject();
				r.addProperty("transaction_id", str(b, "transaction_id"));
				r.addProperty("should_display_message", true);
				r.add("message", mensagemFinalMercaFacil(cli, ativa ? "Parabéns! Suas ofertas agora estão ativas." : "Ofertas não ativadas."));
				return Resposta.json(200, r);
			}
			case "/v2/transaction/pre-apply": {
				JsonObject t = transacoes.getAsJsonObject(str(b, "transaction_id"));
				if (t != null) {
					t.add("itens", s.lista(b, "items"));
					s.grava();
				}
				JsonObject r = new JsonObject();
				r.addProperty("transaction_id", str(b, "transaction_id"));
				r.addProperty("should_display_message", false);
				return Resposta.json(200, r);
			}
			case "/v2/transaction/apply": {
				JsonObject t = transacoes.getAsJsonObject(str(b, "transaction_id"));
				if (t == null) {
					return Resposta.json(200, erroMercaFacil("Transação não encontrada"));
				}
				JsonArray itens = b.has("itens") ? s.lista(b, "itens") : s.lista(t, "itens");
				JsonObject cli = s.cliente(str(t, "cpf"));
				JsonObject r = new JsonObject();
				JsonArray descontos = new JsonArray();
				double total = 0;
				if (cli != null && (!v22 || bool(t, "ofertasAtivas"))) {
					for (JsonElement e : itens) {
						JsonObject it = e.getAsJsonObject();
						JsonObject oferta = s.oferta(str(it, "ean"));
						if (oferta == null) {
							continue;
						}
						double limite = num(oferta, "qtdeMaxima");
						double qtde = limite > 0 ? Math.min(num(it, "qtde"), limite) : num(it, "qtde");
						JsonObject d = new JsonObject();
						d.addProperty("codigoMercadoria", str(it, "codigo"));
						d.addProperty("ean", str(it, "ean"));
						d.addProperty("qtde", qtde);
						d.addProperty("valorDesconto", arred(qtde * num(oferta, "desconto")));
						d.addProperty("codigoPomocao", str(oferta, "codigoPromocao"));
						descontos.add(d);
						total += num(d, "valorDesconto");
					}
					JsonObject cashback = new JsonObject();
					cashback.addProperty("valor", num(cli, "cashback"));
					r.add("cashbackSubtotal", cashback);
				}
				t.addProperty("desconto", arred(total));
				s.grava();
				r.add("itens", descontos);
				if (v22 && cli != null) {
					JsonArray linhas = new JsonArray();
					JsonObject linha = new JsonObject();
					linha.addProperty("type", "text");
					linha.addProperty("value", "Você economizou R$ " + String.format(java.util.Locale.US, "%.2f", total) + " no clube");
					linhas.add(linha);
					r.add("printer_lines", linhas);
				}
				return Resposta.json(200, r);
			}
			case "/v2/transaction/confirm":
			case "/v2/transaction/cancel": {
				JsonObject t = transacoes.getAsJsonObject(str(b, "transaction_id"));
				if (t == null && !"0".equals(str(b, "transaction_id"))) {
					return Resposta.json(200, erroMercaFacil("Transação não encontrada"));
				}
				if (t != null) {
					t.addProperty("situacao", op.equals("confirm") ? "CONFIRMADA" : "CANCELADA");
					s.grava();
				}
				return Resposta.json(200, new JsonObject());
			}
			case "/v2/coupons":
				s.registraVenda("mercafacil", str(b, "coo"), str(b, "cpfCnpj"), num(b, "valorLiquido"), "RECEBIDA", b);
				return Resposta.json(200, new JsonObject());
			case "/v2/coupons-cancellation": {
				JsonObject venda = s.venda("mercafacil", str(b, "coo"));
				if (venda == null) {
					return Resposta.json(200, erroMercaFacil("Cupom " + str(b, "coo") + " não encontrado"));
				}
				venda.addProperty("situacao", "CANCELADA");
				s.grava();
				return Resposta.json(200, new JsonObject());
			}
			case "/v2/products":
				for (JsonElement e : s.lista(b, "produtos")) {
					s.obj(s.dados, "produtosMercaFacil").add(str(e.getAsJsonObject(), "codigo"), e);
				}
				s.grava();
				return Resposta.json(200, new JsonObject());
			default:
				return IntegracoesStandIn.naoEncontrado(req);
		}
	}

	private static JsonObject erroMercaFacil(String erro) {
		JsonObject r = new JsonObject();
		JsonArray erros = new JsonArray();
		erros.add(erro);
		r.add("erros", erros);
		return r;
	}

	private static JsonObject mensagemMercaFacil(JsonObject cli, String texto) {
		JsonObject m = new JsonObject();
		m.addProperty("title", "Clube de ofertas");
		m.addProperty("text", texto);
		m.addProperty("input", false);
		JsonArray botoes = new JsonArray();
		if (cli != null) {
			botoes.add(botao("Ativar", "ativar", false));
			botoes.add(botao("Agora não", "recusar", true));
		} else {
			botoes.add(botao("OK", "ok", true));
		}
		m.add("responses", botoes);
		m.add("metadata", metadados(cli));
		return m;
	}

	private static JsonObject mensagemFinalMercaFacil(JsonObject cli, String texto) {
		JsonObject m = new JsonObject();
		m.addProperty("title", "Clube de ofertas");
		m.addProperty("text", texto);
		m.addProperty("input", false);
		JsonArray botoes = new JsonArray();
		botoes.add(botao("OK", "ok", true));
		m.add("responses", botoes);
		m.add("metadata", metadados(cli));
		return m;
	}

	private static JsonObject botao(String texto, String tag, boolean fim) {
		JsonObject b = new JsonObject();
		b.addProperty("button", texto);
		b.addProperty("tag", tag);
		b.addProperty("end_message_flow", fim);
		return b;
	}

	private static JsonObject metadados(JsonObject cli) {
		JsonObject meta = new JsonObject();
		meta.addProperty("user_has_loyalty", cli != null);
		JsonArray vars = new JsonArray();
		if (cli != null) {
			JsonObject nome = new JsonObject();
			nome.addProperty("key", "TEMPL_NAME");
			nome.addProperty("value", str(cli, "nome"));
			vars.add(nome);
			JsonObject clube = new JsonObject();
			clube.addProperty("key", "HIDDEN_CLIENT_LOYALTY");
			clube.addProperty("value", str(cli, "clube") == null ? "CBM" : str(cli, "clube"));
			vars.add(clube);
		}
		meta.add("variables", vars);
		return meta;
	}

	// ---------------------------------------------------------------- Propz

	Resposta propz(Requisicao req) {
		JsonObject b = req.json();
		String c = req.caminho;
		JsonObject r = new JsonObject();
		if (c.equals("/cliente")) {
			String cpf = str(b.getAsJsonObject("cliente"), "cpf");
			String celular = str(b.getAsJsonObject("cliente"), "celular");
			JsonObject cli = s.cliente(cpf);
			if (cli == null && celular != null) {
				cli = new JsonObject();
				cli.addProperty("nome", "");
				cli.addProperty("celular", celular);
				cli.addProperty("completo", false);
				cli.addProperty("cashback", 0);
				s.obj(s.dados, "clientes").add(cpf, cli);
				s.grava();
			}
			JsonObject cliente = new JsonObject();
			cliente.addProperty("registrado", cli != null);
			if (cli != null) {
				String nome = str(cli, "nome") == null ? "" : str(cli, "nome");
				int espaco = nome.indexOf(' ');
				cliente.addProperty("nome", espaco < 0 ? nome : nome.substring(0, espaco));
				cliente.addProperty("sobreNome", espaco < 0 ? "" : nome.substring(espaco + 1));
				cliente.addProperty("cadastroCompleto", bool(cli, "completo"));
				cliente.addProperty("temCredito", bool(cli, "cartaoPreAprovado"));
			}
			r.add("cliente", cliente);
			return Resposta.json(200, r);
		}
		if (c.startsWith("/cashback/")) {
			JsonObject cli = s.cliente(c.substring("/cashback/".length()));
			r.addProperty("valorDisponivel", num(cli, "cashback"));
			return Resposta.json(200, r);
		}
		if (c.equals("/venda/consulta")) {
			JsonObject venda = b.getAsJsonObject("venda");
			JsonObject resp = new JsonObject();
			JsonArray itens = new JsonArray();
			JsonArray promocoes = new JsonArray();
			if (s.cliente(str(b, "cliente")) != null) {
				for (JsonElement e : s.lista(venda, "itens")) {
					JsonObject it = e.getAsJsonObject();
					JsonObject oferta = s.oferta(str(it, "ean"));
					JsonObject item = new JsonObject();
					item.addProperty("id", it.get("id").getAsInt());
					JsonArray promos = new JsonArray();
					if (oferta != null) {
						JsonObject p = new JsonObject();
						p.addProperty("partnerPromotionId", str(oferta, "codigoPromocao"));
						p.addProperty("unitPriceWithDiscount", arred(num(it, "valorUnitario") - num(oferta, "desconto")));
						p.addProperty("quantity", num(oferta, "qtdeMaxima") > 0 ? num(oferta, "qtdeMaxima") : num(it, "qtde"));
						p.addProperty("unitDiscount", num(oferta, "desconto"));
						promos.add(p);
					}
					item.add("promocoes", promos);
					itens.add(item);
				}
				JsonObject promoTotal = s.obj(s.dados, "propz").getAsJsonObject("descontoSubtotal");
				if (promoTotal != null && num(venda, "valorBruto") >= num(promoTotal, "valorMinimo")) {
					JsonObject p = new JsonObject();
					p.addProperty("id", str(promoTotal, "id"));
					p.addProperty("valorDesconto", num(promoTotal, "valorDesconto"));
					promocoes.add(p);
				}
			}
			resp.add("items", itens);
			resp.add("ticketDiscounts", promocoes);
			r.add("venda", resp);
			return Resposta.json(200, r);
		}
		if (c.equals("/venda")) {
			JsonObject venda = b.getAsJsonObject("venda");
			s.registraVenda("propz", str(b, "uuid"), str(b, "cliente"), num(venda, "valorLiquido"), "RECEBIDA", b);
			r.addProperty("amountWithAllDiscount", num(venda, "valorLiquido"));
			return Resposta.json(200, r);
		}
		return IntegracoesStandIn.naoEncontrado(req);
	}

	// ---------------------------------------------------------------- Aberto

	Resposta aberto(Requisicao req) {
		JsonObject b = req.json();
		JsonObject aberto = s.obj(s.dados, "aberto");
		switch (req.caminho) {
			case "/clientes": {
				JsonObject cli = s.cliente(str(b, "clientId"));
				JsonObject r = new JsonObject();
				r.addProperty("clientId", str(b, "clientId"));
				r.addProperty("status", cli == null ? 0 : 1);
				r.addProperty("message", cli == null ? "Cliente sem cadastro" : str(cli, "nome"));
				return Resposta.json(200, r);
			}
			case "/campanhas": {
				JsonArray campanhas = new JsonArray();
				for (JsonElement e : s.lista(aberto, "campanhas")) {
					JsonObject camp = e.getAsJsonObject().deepCopy();
					camp.remove("descontoPercentual");
					campanhas.add(camp);
				}
				return Resposta.json(200, campanhas);
			}
			case "/beneficios": {
				double desconto = 0;
				for (JsonElement id : s.lista(b, "campaigns")) {
					for (JsonElement e : s.lista(aberto, "campanhas")) {
						JsonObject camp = e.getAsJsonObject();
						if (camp.get("campaignId").getAsInt() == id.getAsInt()) {
							desconto += num(b, "purchaseAmount") * num(camp, "descontoPercentual") / 100;
						}
					}
				}
				JsonObject r = new JsonObject();
				if (desconto <= 0) {
					r.addProperty("message", "Nenhum benefício para as campanhas escolhidas");
					return Resposta.json(200, r);
				}
				String id = UUID.randomUUID().toString();
				JsonObject t = new JsonObject();
				t.addProperty("desconto", arred(desconto));
				t.addProperty("situacao", "CALCULADA");
				s.obj(aberto, "transacoes").add(id, t);
				s.grava();
				r.addProperty("transactionId", id);
				r.addProperty("discountAmount", arred(desconto));
				r.addProperty("message", "Benefício de R$ " + String.format(java.util.Locale.US, "%.2f", desconto));
				return Resposta.json(200, r);
			}
			case "/confirmacoes":
			case "/estornos": {
				JsonObject t = s.obj(aberto, "transacoes").getAsJsonObject(str(b, "transactionId"));
				JsonObject r = new JsonObject();
				if (t == null) {
					r.addProperty("message", "Transação não encontrada");
					return Resposta.json(200, r);
				}
				int tipo = b.get("operationTypeId").getAsInt();
				String situacao = req.caminho.equals("/estornos") ? "ESTORNADA" : tipo == 2 ? "CANCELADA" : "CONFIRMADA";
				t.addProperty("situacao", situacao);
				if (situacao.equals("CONFIRMADA")) {
					s.registraVenda("aberto", str(b, "invoiceNumber"), null, num(t, "desconto"), "RECEBIDA", b);
				}
				s.grava();
				if (req.caminho.equals("/estornos")) {
					r.addProperty("reversedAmount", num(t, "desconto"));
				}
				return Resposta.json(200, r);
			}
			default:
				return IntegracoesStandIn.naoEncontrado(req);
		}
	}

	// ---------------------------------------------------------------- Intellisys

	Resposta intellisys(Requisicao req) {
		String xml = req.corpo;
		String coo = entre(xml, "<coo>", "</coo>");
		String situacao = req.caminho.equals("/cancelamento") ? "CANCELADA" : "RECEBIDA";
		if (situacao.equals("CANCELADA")) {
			JsonObject venda = s.venda("intellisys", coo);
			if (venda == null) {
				return Resposta.texto(200, "text/xml", "<retorno><sucesso>false</sucesso><mensagem>Cupom não encontrado</mensagem></retorno>");
			}
			venda.addProperty("situacao", situacao);
			s.grava();
		} else {
			String cpf = entre(xml, "<cpf>", "</cpf>");
			String valor = entre(xml, "<valorLiquido>", "</valorLiquido>");
			s.registraVenda("intellisys", coo, cpf, valor == null ? 0 : Double.parseDouble(valor), situacao, JsonParser.parseString(IntegracoesStandIn.GSON.toJson(xml)));
		}
		return Resposta.texto(200, "text/xml", "<retorno><sucesso>true</sucesso></retorno>");
	}

	static String entre(String texto, String inicio, String fim) {
		if (texto == null) {
			return null;
		}
		int i = texto.indexOf(inicio);
		int f = i < 0 ? -1 : texto.indexOf(fim, i + inicio.length());
		return i < 0 || f < 0 ? null : texto.substring(i + inicio.length(), f);
	}
}
