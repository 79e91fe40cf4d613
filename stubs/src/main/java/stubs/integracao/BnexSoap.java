/*
 * Part of the integrations stand-in (see IntegracoesStandIn): the Bnex CRM, a SOAP service
 * (operations setIdentificaCliente, setNotificaVenda and setCancelaVenda at /bnex, getDadosCliente
 * at /bnex/dados) plus its JSON pre-registration at /bnex/precadastro. The customer's situation,
 * price table and vouchers come from dados.json (clientes.<cpf>.bnex); sales received and
 * cancelled are recorded there.
 */
package stubs.integracao;

import stubs.integracao.IntegracoesStandIn.Requisicao;
import stubs.integracao.IntegracoesStandIn.Resposta;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import static stubs.integracao.IntegracoesStandIn.num;
import static stubs.integracao.IntegracoesStandIn.str;

class BnexSoap {

	private static final String NS = "http://ws.integrador.gs.com.br/";
	private static final String NS_DADOS = "http://ws.poolprocessamento.gs.com.br/";

	private final IntegracoesStandIn s;

	BnexSoap(IntegracoesStandIn s) {
		this.s = s;
	}

	Resposta trata(Requisicao req) throws Exception {
		if (req.caminho.startsWith("/precadastro")) {
			return preCadastro(req.json());
		}
		DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
		fabrica.setNamespaceAware(true);
		Document doc = fabrica.newDocumentBuilder().parse(new ByteArrayInputStream(req.corpo.getBytes(StandardCharsets.UTF_8)));
		Element operacao = primeiroFilho(doc.getElementsByTagNameNS("*", "Body").item(0));
		String nome = operacao.getLocalName() != null ? operacao.getLocalName() : operacao.getNodeName().replaceAll(".*:", "");
		switch (nome) {
			case "setIdentificaCliente":
				return envelope("setIdentificaClienteResponse", NS, identifica(texto(operacao, "CPF")));
			case "getDadosCliente":
				return envelope("getDadosClienteResponse", NS_DADOS, dadosCliente(texto(operacao, "CPF")));
			case "setNotificaVenda":
				return envelope("setNotificaVendaResponse", NS, notificaVenda(operacao));
			case "setCancelaVenda":
				return envelope("setCancelaVendaResponse", NS, cancelaVenda(operacao));
			default:
				return Resposta.texto(500, "text/xml", "<erro>Operação " + nome + " desconhecida</erro>");
		}
	}

	private String identifica(String cpf) {
		JsonObject cli = s.cliente(cpf);
		if (cli == null) {
			return "<codigoretorno>10</codigoretorno><msgretorno>CLIENTE NÃO CADASTRADO</msgretorno>";
		}
		JsonObject bnex = cli.has("bnex") ? cli.getAsJsonObject("bnex") : new JsonObject();
		int situacao = IntegracoesStandIn.bool(cli, "completo") ? 3 : 1;
		StringBuilder sb = new StringBuilder();
		sb.append("<codigopreco>").append((int) num(bnex, "codigoPreco")).append("</codigopreco>");
		sb.append("<codigoretorno>9</codigoretorno>");
		sb.append("<informacaocliente>").append(esc(str(cli, "nome"))).append("</informacaocliente>");
		sb.append("<msgretorno>CLIENTE IDENTIFICADO</msgretorno>");
		sb.append("<saldocliente>").append(num(cli, "cashback")).append("</saldocliente>");
		sb.append("<situacaocadastro>").append(situacao).append("</situacaocadastro>");
		if (bnex.has("percentualSubtotal")) {
			sb.append("<lCodigoTagCliente><codigo>1</codigo><descricao>").append(num(bnex, "percentualSubtotal")).append("</descricao></lCodigoTagCliente>");
		}
		for (JsonElement e : s.lista(bnex, "vouchers")) {
			JsonObject v = e.getAsJsonObject();
			sb.append("<lVoucher><id>").append(str(v, "id")).append("</id><lProdutos>");
			sb.append("<descricaoproduto>").append(esc(str(v, "descricao"))).append("</descricaoproduto>");
			sb.append("<percentualdesconto>").append(num(v, "percentual")).append("</percentualdesconto>");
			sb.append("<quantidade>").append(num(v, "quantidade")).append("</quantidade>");
			for (JsonElement ean : s.lista(v, "eans")) {
				sb.append("<lCodigobarraproduto>").append(ean.getAsString()).append("</lCodigobarraproduto>");
			}
			sb.append("</lProdutos></lVoucher>");
		}
		return sb.toString();
	}

	private String dadosCliente(String cpf) {
		JsonObject cli = s.cliente(cpf);
		if (cli == null) {
			return "<codigoretorno>21</codigoretorno><msgretorno>CLIENTE NÃO ENCONTRADO</msgretorno>";
		}
		return "<codigoretorno>36</codigoretorno><cliente><telefonecelular>" + esc(str(cli, "celular") == null ? "" : str(cli, "celular"))
				+ "</telefonecelular></cliente>";
	}

	private String notificaVenda(Element operacao) {
		Element venda = filho(operacao, "Venda");
		String cupom = texto(venda, "numerocupom");
		String loja = texto(venda, "loja");
		String id = loja + "-" + texto(venda, "pdv") + "-" + cupom;
		if (s.venda("bnex", id) != null) {
			return "<codigoretorno>8</codigoretorno><msgretorno>VENDA NÃO INSERIDA - VENDA JÁ EXISTE NA BASE</msgretorno>";
		}
		NodeList pagtos = operacao.getElementsByTagName("lPagamento");
		if (pagtos.getLength() == 0) {
			return "<codigoretorno>5</codigoretorno><msgretorno>REENVIAR - VENDA NÃO INSERIDA - NENHUMA FORMA DE PAGAMENTO IDENTIFICADA</msgretorno>";
		}
		String cpf = texto(venda, "cpf");
		JsonObject conteudo = new JsonObject();
		conteudo.addProperty("xml", texto(operacao, "Venda"));
		JsonArray vouchers = new JsonArray();
		NodeList usados = operacao.getElementsByTagName("lUtilizacaoVoucher");
		for (int i = 0; i < usados.getLength(); i++) {
			JsonObject v = new JsonObject();
			v.addProperty("voucher", texto((Element) usados.item(i), "identificacaovoucher"));
			v.addProperty("status", texto((Element) usados.item(i), "status"));
			vouchers.add(v);
		}
		conteudo.add("vouchers", vouchers);
		s.registraVenda("bnex", id, cpf, Double.parseDouble(texto(venda, "valor")), "RECEBIDA", conteudo);
		boolean cadastrado = s.cliente(cpf) != null;
		return cadastrado ? "<codigoretorno>1</codigoretorno><msgretorno>VENDA INSERIDA COM SUCESSO</msgretorno>"
				: "<codigoretorno>2</codigoretorno><msgretorno>VENDA INSERIDA COM SUCESSO - CLIENTE NÃO CADASTRADO</msgretorno>";
	}

	private String cancelaVenda(Element operacao) {
		Element venda = filho(operacao, "Venda");
		String id = texto(venda, "loja") + "-" + texto(venda, "pdv") + "-" + texto(venda, "numerocupom");
		JsonObject recebida = s.venda("bnex", id);
		if (recebida == null) {
			return "<codigoretorno>12</codigoretorno><msgretorno>VENDA NÃO CANCELADA</msgretorno>";
		}
		recebida.addProperty("situacao", "CANCELADA");
		s.grava();
		return "<codigoretorno>11</codigoretorno><msgretorno>VENDA CANCELADA COM SUCESSO</msgretorno>";
	}

	private Resposta preCadastro(JsonObject b) {
		String cpf = str(b, "cpfcnpj");
		JsonObject cred = s.obj(s.dados, "credenciais").getAsJsonObject("bnex");
		JsonArray erros = new JsonArray();
		if (cred != null && str(cred, "token") != null && !str(cred, "token").equals(str(b, "token"))) {
			erros.add(erro("Token inválido"));
		} else if (s.cliente(cpf) != null) {
			erros.add(erro("CPF já cadastrado"));
		}
		if (erros.size() > 0) {
			return Resposta.json(200, erros);
		}
		JsonObject novo = new JsonObject();
		novo.addProperty("nome", "Pré-cadastro " + cpf);
		novo.addProperty("celular", str(b, "celular"));
		novo.addProperty("completo", false);
		s.obj(s.dados, "clientes").add(cpf, novo);
		s.grava();
		JsonObject r = new JsonObject();
		r.addProperty("idcliente", s.obj(s.dados, "clientes").size());
		return Resposta.json(200, r);
	}

	private static JsonObject erro(String mensagem) {
		JsonObject e = new JsonObject();
		e.addProperty("mensagem", mensagem);
		return e;
	}

	private static Resposta envelope(String resposta, String ns, String conteudo) {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<ns2:" + resposta + " xmlns:ns2=\"" + ns + "\"><return>" + conteudo + "</return></ns2:" + resposta + ">"
				+ "</soap:Body></soap:Envelope>";
		return Resposta.texto(200, "text/xml; charset=utf-8", xml);
	}

	private static Element primeiroFilho(Node no) {
		for (Node n = no.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("Corpo SOAP vazio");
	}

	private static Element filho(Element pai, String nome) {
		NodeList l = pai.getElementsByTagName(nome);
		return l.getLength() == 0 ? pai : (Element) l.item(0);
	}

	private static String texto(Element pai, String nome) {
		NodeList l = pai.getElementsByTagName(nome);
		return l.getLength() == 0 ? null : l.item(0).getTextContent();
	}

	private static String esc(String t) {
		return t == null ? "" : t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
