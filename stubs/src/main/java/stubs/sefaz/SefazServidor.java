/*
 * Stand-in for the SEFAZ NFC-e web services (replaces the state authorisers reached by java-nfe).
 * A SOAP 1.2 server on 127.0.0.1 that answers status (107), authorisation (lote 104 + protocolo
 * 100, or 103 + recibo when asynchronous), receipt query, protocol query (100 / 101 with the
 * cancellation event / 217 unknown), the cancellation event (135, or 501 past the deadline) and
 * number voiding (102), from what it received and the notes it authorised (kept while it runs).
 * java-nfe reaches it through stubs/src/main/resources/sefaz/WebServicesNfe-local.ini, named by
 * -Dnfe.arquivoWebService. Start: java stubs.sefaz.SefazServidor [porta=17960]
 * [prazoCancelamentoMinutos=30]. Stopping it is how "SEFAZ offline" is simulated.
 */
package stubs.sefaz;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SefazServidor {

	static final String NS = "http://www.portalfiscal.inf.br/nfe";
	private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

	/** A note the stand-in has authorised. */
	static class Nota {
		String chave, xmlNFe, nProt, dhRecbto, digVal, tpAmb;
		String xmlEvento, xmlRetEvento;
	}

	/**
	 * Authorised notes, voided numbers and receipts live only in these maps, so a restart forgets
	 * everything, unlike the real SEFAZ, whose records persist.
	 */
	private final Map<String, Nota> notas = new HashMap<>();
	private final Map<String, String> inutilizadas = new HashMap<>();
	private final Map<String, List<String>> recibos = new HashMap<>();
	private final AtomicLong protocolo = new AtomicLong(135260000000000L);
	private final int prazoCancelamentoMinutos;
	private HttpServer servidor;

	public SefazServidor(int prazoCancelamentoMinutos) {
		this.prazoCancelamentoMinutos = prazoCancelamentoMinutos;
	}

	public static void main(String[] args) throws IOException {
		int porta = args.length > 0 ? Integer.parseInt(args[0]) : 17960;
		int prazo = args.length > 1 ? Integer.parseInt(args[1]) : 30;
		new SefazServidor(prazo).iniciar(porta);
		System.out.println("SEFAZ (stand-in) em http://127.0.0.1:" + porta + "/ws/");
	}

	public void iniciar(int porta) throws IOException {
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
		servidor.createContext("/ws/", this::atende);
		servidor.start();
	}

	public void parar() {
		if (servidor != null)
			servidor.stop(0);
	}

	private void atende(HttpExchange troca) throws IOException {
		byte[] resposta;
		int status = 200;
		try {
			Document envelope = parse(new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			Element body = filho(envelope.getDocumentElement(), "Body");
			Element dadosMsg = primeiroElemento(body);
			Element pedido = primeiroElemento(dadosMsg);
			String conteudo = responde(pedido);
			resposta = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body>"
					+ "<nfeResultMsg xmlns=\"" + dadosMsg.getNamespaceURI() + "\">" + conteudo + "</nfeResultMsg></soap12:Body></soap12:Envelope>")
					.getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 500;
			resposta = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body>"
					+ "<soap12:Fault><soap12:Code><soap12:Value>soap12:Receiver</soap12:Value></soap12:Code><soap12:Reason><soap12:Text xml:lang=\"pt\">"
					+ e + "</soap12:Text></soap12:Reason></soap12:Fault></soap12:Body></soap12:Envelope>").getBytes(StandardCharsets.UTF_8);
		}
		troca.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
		troca.sendResponseHeaders(status, resposta.length);
		try (OutputStream out = troca.getResponseBody()) {
			out.write(resposta);
		}
	}

	synchronized String responde(Element pedido) throws Exception {
		switch (pedido.getLocalName()) {
		case "consStatServ":
			// Always answers 107 (service in operation); the real status service can report other
			// states, so an outage is shown here only by stopping the server.
			return "<retConsStatServ xmlns=\"" + NS + "\" versao=\"4.00\"><tpAmb>" + texto(pedido, "tpAmb") + "</tpAmb><verAplic>STANDIN-1.0</verAplic>"
					+ "<cStat>107</cStat><xMotivo>Servico em Operacao</xMotivo><cUF>" + texto(pedido, "cUF") + "</cUF><dhRecbto>" + agora()
					+ "</dhRecbto><tMed>1</tMed></retConsStatServ>";
		case "enviNFe":
			return autoriza(pedido);
		case "consReciNFe": {
			String nRec = texto(pedido, "nRec");
			// Answers 106 only for a receipt this process issued itself; the lote is already
			// processed when the receipt is created, so 105 (still in processing) never appears.
			List<String> prots = recibos.get(nRec);
			if (prots == null)
				return "<retConsReciNFe xmlns=\"" + NS + "\" versao=\"4.00\"><tpAmb>" + texto(pedido, "tpAmb")
						+ "</tpAmb><verAplic>STANDIN-1.0</verAplic><nRec>" + nRec + "</nRec><cStat>106</cStat><xMotivo>Lote nao localizado</xMotivo><cUF>35</cUF><dhRecbto>"
						+ agora() + "</dhRecbto></retConsReciNFe>";
			return "<retConsReciNFe xmlns=\"" + NS + "\" versao=\"4.00\"><tpAmb>" + texto(pedido, "tpAmb") + "</tpAmb><verAplic>STANDIN-1.0</verAplic><nRec>"
					+ nRec + "</nRec><cStat>104</cStat><xMotivo>Lote processado</xMotivo><cUF>35</cUF><dhRecbto>" + agora() + "</dhRecbto>"
					+ String.join("", prots) + "</retConsReciNFe>";
		}
		case "consSitNFe":
			return consulta(pedido);
		case "envEvento":
			return evento(pedido);
		case "inutNFe":
			return inutiliza(pedido);
		default:
			throw new IllegalArgumentException("Mensagem desconhecida: " + pedido.getLocalName());
		}
	}

	private String autoriza(Element enviNFe) throws Exception {
		String tpAmb = "";
		String cUF = "";
		StringBuilder prots = new StringBuilder();
		List<String> lista = new ArrayList<>();
		NodeList nfes = enviNFe.getElementsByTagNameNS(NS, "NFe");
		for (int i = 0; i < nfes.getLength(); i++) {
			Element nfe = (Element) nfes.item(i);
			Element infNFe = filho(nfe, "infNFe");
			Element ide = filho(infNFe, "ide");
			tpAmb = texto(ide, "tpAmb");
			cUF = texto(ide, "cUF");
			String chave = infNFe.getAttribute("Id").replace("NFe", "");
			// DigestValue is copied into digVal without checking any signature; the real
			// authoriser validates the XML signature and schema before authorising.
			String digVal = texto(nfe, "DigestValue");
			String cStat;
			String xMotivo;
			String nProt = "";
			String chaveInut = texto(filho(infNFe, "emit"), "CNPJ") + "|" + texto(ide, "mod") + "|" + Integer.parseInt(texto(ide, "serie")) + "|"
					+ Integer.parseInt(texto(ide, "nNF"));
			// Only the key length and its check digit are checked, not whether the key matches the
			// note's own fields, which the real service verifies.
			if (chave.length() != 44 || digito(chave.substring(0, 43)) != chave.charAt(43) - '0') {
				cStat = "502";
				xMotivo = "Rejeicao: Erro na Chave de Acesso - Campo Id nao corresponde a concatenacao dos campos correspondentes";
			} else if (notas.containsKey(chave)) {
				cStat = "204";
				xMotivo = "Rejeicao: Duplicidade de NF-e [nProt:" + notas.get(chave).nProt + "]";
			} else if (inutilizadas.containsKey(chaveInut)) {
				cStat = "206";
				xMotivo = "Rejeicao: NF-e ja esta inutilizada na Base de dados da SEFAZ";
			} else {
				Nota nota = new Nota();
				nota.chave = chave;
				nota.xmlNFe = xml(nfe);
				nota.nProt = String.valueOf(protocolo.incrementAndGet());
				nota.dhRecbto = agora();
				nota.digVal = digVal;
				nota.tpAmb = tpAmb;
				notas.put(chave, nota);
				cStat = "100";
				xMotivo = "Autorizado o uso da NF-e";
				nProt = nota.nProt;
			}
			String prot = "<protNFe versao=\"4.00\"><infProt><tpAmb>" + tpAmb + "</tpAmb><verAplic>STANDIN-1.0</verAplic><chNFe>" + chave + "</chNFe><dhRecbto>"
					+ agora() + "</dhRecbto>" + (nProt.isEmpty() ? "" : "<nProt>" + nProt + "</nProt>") + "<digVal>" + digVal + "</digVal><cStat>" + cStat
					+ "</cStat><xMotivo>" + xMotivo + "</xMotivo></infProt></protNFe>";
			prots.append(prot);
			lista.add(prot);
		}
		String cabecalho = "<retEnviNFe xmlns=\"" + NS + "\" versao=\"4.00\"><tpAmb>" + tpAmb + "</tpAmb><verAplic>STANDIN-1.0</verAplic>";
		if ("0".equals(texto(enviNFe, "indSinc"))) {
			String nRec = String.format("%015d", protocolo.incrementAndGet());
			recibos.put(nRec, lista);
			return cabecalho + "<cStat>103</cStat><xMotivo>Lote recebido com sucesso</xMotivo><cUF>" + cUF + "</cUF><dhRecbto>" + agora()
					+ "</dhRecbto><infRec><nRec>" + nRec + "</nRec><tMed>1</tMed></infRec></retEnviNFe>";
		}
		return cabecalho + "<cStat>104</cStat><xMotivo>Lote processado</xMotivo><cUF>" + cUF + "</cUF><dhRecbto>" + agora() + "</dhRecbto>" + prots
				+ "</retEnviNFe>";
	}

	private String consulta(Element consSitNFe) {
		String chave = texto(consSitNFe, "chNFe");
		String tpAmb = texto(consSitNFe, "tpAmb");
		Nota nota = notas.get(chave);
		String cabecalho = "<retConsSitNFe xmlns=\"" + NS + "\" versao=\"4.00\"><tpAmb>" + tpAmb + "</tpAmb><verAplic>STANDIN-1.0</verAplic>";
		String rodape = "<cUF>" + (chave.length() >= 2 ? chave.substring(0, 2) : "") + "</cUF><dhRecbto>" + agora() + "</dhRecbto><chNFe>" + chave + "</chNFe>";
		if (nota == null)
			return cabecalho + "<cStat>217</cStat><xMotivo>Rejeicao: NF-e nao consta na base de dados da SEFAZ</xMotivo>" + rodape + "</retConsSitNFe>";
		String prot = "<protNFe versao=\"4.00\"><infProt><tpAmb>" + nota.tpAmb + "</tpAmb><verAplic>STANDIN-1.0</verAplic><chNFe>" + chave
				+ "</chNFe><dhRecbto>" + nota.dhRecbto + "</dhRecbto><nProt>" + nota.nProt + "</nProt><digVal>" + nota.digVal
				+ "</digVal><cStat>100</cStat><xMotivo>Autorizado o uso da NF-e</xMotivo></infProt></protNFe>";
		if (nota.xmlEvento == null)
			return cabecalho + "<cStat>100</cStat><xMotivo>Autorizado o uso da NF-e</xMotivo>" + rodape + prot + "</retConsSitNFe>";
		return cabecalho + "<cStat>101</cStat><xMotivo>Cancelamento de NF-e homologado</xMotivo>" + rodape + prot + "<procEventoNFe versao=\"1.00\">"
				+ nota.xmlEvento + nota.xmlRetEvento + "</procEventoNFe></retConsSitNFe>";
	}

	private String evento(Element envEvento) throws Exception {
		StringBuilder retornos = new StringBuilder();
		String tpAmb = "";
		NodeList eventos = envEvento.getElementsByTagNameNS(NS, "evento");
		for (int i = 0; i < eventos.getLength(); i++) {
			Element evento = (Element) eventos.item(i);
			Element inf = filho(evento, "infEvento");
			tpAmb = texto(inf, "tpAmb");
			String chave = texto(inf, "chNFe");
			String tpEvento = texto(inf, "tpEvento");
			Nota nota = notas.get(chave);
			String cStat;
			String xMotivo;
			String nProt = "";
			// Only cancellation (110111) is accepted; any other event type gets 490, although the
			// real service registers further event types.
			if (!"110111".equals(tpEvento)) {
				cStat = "490";
				xMotivo = "Rejeicao: Tipo do evento nao suportado";
			} else if (nota == null) {
				cStat = "217";
				xMotivo = "Rejeicao: NF-e nao consta na base de dados da SEFAZ";
			} else if (nota.xmlEvento != null) {
				cStat = "573";
				xMotivo = "Rejeicao: Duplicidade de Evento";
			} else if (!nota.nProt.equals(texto(filho(inf, "detEvento"), "nProt"))) {
				cStat = "222";
				xMotivo = "Rejeicao: Protocolo de Autorizacao de Uso difere do cadastrado";
			} else if (OffsetDateTime.parse(texto(inf, "dhEvento"), DATA).isAfter(
					OffsetDateTime.parse(nota.dhRecbto, DATA).plus(prazoCancelamentoMinutos, ChronoUnit.MINUTES))) {
				cStat = "501";
				xMotivo = "Rejeicao: Prazo de cancelamento superior ao previsto na Legislacao";
			} else {
				cStat = "135";
				xMotivo = "Evento registrado e vinculado a NF-e";
				nProt = String.valueOf(protocolo.incrementAndGet());
			}
			String retEvento = "<retEvento versao=\"1.00\"><infEvento><tpAmb>" + tpAmb + "</tpAmb><verAplic>STANDIN-1.0</verAplic><cOrgao>"
					+ texto(inf, "cOrgao") + "</cOrgao><cStat>" + cStat + "</cStat><xMotivo>" + xMotivo + "</xMotivo><chNFe>" + chave + "</chNFe><tpEvento>"
					+ tpEvento + "</tpEvento><xEvento>Cancelamento</xEvento><nSeqEvento>" + texto(inf, "nSeqEvento") + "</nSeqEvento><dhRegEvento>" + agora()
					+ "</dhRegEvento>" + (nProt.isEmpty() ? "" : "<nProt>" + nProt + "</nProt>") + "</infEvento></retEvento>";
			if (cStat.equals("135")) {
				String xmlEvento = xml(evento);
				// The stored event gets the NFe namespace added if it lacks one, so the
				// procEventoNFe built in consulta stays namespaced when it is embedded.
				nota.xmlEvento = xmlEvento.startsWith("<evento xmlns=") ? xmlEvento : xmlEvento.replaceFirst("<evento", "<evento xmlns=\"" + NS + "\"");
				nota.xmlRetEvento = retEvento;
			}
			retornos.append(retEvento);
		}
		// The lote result is always 128 with cOrgao 35, whatever the events or the request's
		// cOrgao.
		return "<retEnvEvento xmlns=\"" + NS + "\" versao=\"1.00\"><idLote>" + texto(envEvento, "idLote") + "</idLote><tpAmb>" + tpAmb
				+ "</tpAmb><verAplic>STANDIN-1.0</verAplic><cOrgao>35</cOrgao><cStat>128</cStat><xMotivo>Lote de Evento Processado</xMotivo>" + retornos
				+ "</retEnvEvento>";
	}

	private String inutiliza(Element inutNFe) {
		Element inf = filho(inutNFe, "infInut");
		String cnpj = texto(inf, "CNPJ");
		String mod = texto(inf, "mod");
		int serie = Integer.parseInt(texto(inf, "serie"));
		int inicio = Integer.parseInt(texto(inf, "nNFIni"));
		int fim = Integer.parseInt(texto(inf, "nNFFin"));
		String cStat = "102";
		String xMotivo = "Inutilizacao de numero homologado";
		for (int n = inicio; n <= fim && cStat.equals("102"); n++) {
			if (inutilizadas.containsKey(cnpj + "|" + mod + "|" + serie + "|" + n)) {
				cStat = "256";
				xMotivo = "Rejeicao: Uma NF-e da faixa ja esta inutilizada na Base de dados da SEFAZ";
			}
			for (Nota nota : notas.values()) {
				if (nota.chave.substring(6, 20).equals(cnpj) && nota.chave.substring(20, 22).equals(mod)
						&& Integer.parseInt(nota.chave.substring(22, 25)) == serie && Integer.parseInt(nota.chave.substring(25, 34)) == n) {
					cStat = "241";
					xMotivo = "Rejeicao: Um numero da faixa ja foi utilizado";
				}
			}
		}
		String nProt = "";
		if (cStat.equals("102")) {
			nProt = String.valueOf(protocolo.incrementAndGet());
			for (int n = inicio; n <= fim; n++)
				inutilizadas.put(cnpj + "|" + mod + "|" + serie + "|" + n, nProt);
		}
		return "<retInutNFe xmlns=\"" + NS + "\" versao=\"4.00\"><infInut><tpAmb>" + texto(inf, "tpAmb") + "</tpAmb><verAplic>STANDIN-1.0</verAplic><cStat>"
				+ cStat + "</cStat><xMotivo>" + xMotivo + "</xMotivo><cUF>" + texto(inf, "cUF") + "</cUF><ano>" + texto(inf, "ano") + "</ano><CNPJ>" + cnpj
				+ "</CNPJ><mod>" + mod + "</mod><serie>" + serie + "</serie><nNFIni>" + inicio + "</nNFIni><nNFFin>" + fim + "</nNFFin><dhRecbto>" + agora()
				+ "</dhRecbto>" + (nProt.isEmpty() ? "" : "<nProt>" + nProt + "</nProt>") + "</infInut></retInutNFe>";
	}

	static int digito(String chave) {
		int soma = 0, peso = 2;
		for (int i = chave.length() - 1; i >= 0; i--) {
			soma += (chave.charAt(i) - '0') * peso;
			peso = peso == 9 ? 2 : peso + 1;
		}
		int resto = soma % 11;
		return resto < 2 ? 0 : 11 - resto;
	}

	private static String agora() {
		return OffsetDateTime.now(ZoneId.systemDefault()).withNano(0).format(DATA);
	}

	private static Document parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	private static String xml(Node node) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter sw = new StringWriter();
		t.transform(new DOMSource(node), new StreamResult(sw));
		return sw.toString();
	}

	private static Element primeiroElemento(Element pai) {
		for (Node n = pai.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		throw new IllegalArgumentException("Mensagem vazia em " + pai.getLocalName());
	}

	private static Element filho(Element pai, String nome) {
		for (Node n = pai.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && nome.equals(n.getLocalName()))
				return (Element) n;
		return null;
	}

	private static String texto(Element pai, String nome) {
		if (pai == null)
			return "";
		NodeList lista = pai.getElementsByTagNameNS("*", nome);
		return lista.getLength() == 0 ? "" : lista.item(0).getTextContent().trim();
	}
}
