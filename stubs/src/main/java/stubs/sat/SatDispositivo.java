/*
 * Stand-in for the SAT-CF-e device (replaces the vendor's libsat.so / SAT.dll). The tiny native
 * library libsat.c (built by stubs/natives.sh into the JNA folder of the class path, where JNA finds it
 * under the name "sat") forwards each exported function to executa() below.
 * It keeps its state in the folder named by -Dsat.dir (default ./sat-emulado): the counter of
 * CF-e, the reply of each sale/cancel session, the last CF-e and the associated AC signature.
 * The CF-e is computed from the AC XML received (item values, taxes and totals); its XML signature
 * and QR signature are a SHA-256 digest, not a real ICP-Brasil signature. Settings (system
 * properties): sat.codigoAtivacao (12345678), sat.serie (900004019), sat.uf (35), sat.ambiente (2).
 */
package stubs.sat;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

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

/**
 * Answers each SAT function with a pipe-separated "session|code|..." string. Each call builds a
 * new instance under a class-wide lock, so calls never overlap, and all state is read from and
 * written back to files in the sat.dir folder. EnviarDadosVenda and CancelarUltimaVenda build a
 * CF-e XML, advance contador.txt and keep the successful reply under its session number, so
 * ConsultarNumeroSessao and ConsultarUltimaSessaoFiscal can return that reply again. TesteFimAFim
 * builds the same CF-e with number 0 and keeps nothing. Every function except ConsultarSAT needs
 * the activation code.
 */
public class SatDispositivo {

	/** Entry point called by libsat.so: one call per exported function. */
	public static synchronized String executa(String funcao, int sessao, String codigo, String a, String b, int n) {
		try {
			return new SatDispositivo().despacha(funcao, sessao, codigo, a, b, n);
		} catch (Exception e) {
			return "SAT Erro: " + e;
		}
	}

	private final File dir = new File(System.getProperty("sat.dir", "sat-emulado"));
	private final String codigoAtivacao = System.getProperty("sat.codigoAtivacao", "12345678");
	private final String serie = System.getProperty("sat.serie", "900004019");
	private final String uf = System.getProperty("sat.uf", "35");
	private final String ambiente = System.getProperty("sat.ambiente", "2");

	String despacha(String funcao, int s, String codigo, String a, String b, int n) throws Exception {
		dir.mkdirs();
		log(funcao + " sessao " + s);
		if (funcao.equals("ConsultarSAT"))
			return s + "|08000|SAT em operacao||";
		if (!codigoAtivacao.equals(codigo)) {
			String prefixo = funcao.equals("ConsultarStatusOperacional") ? "10001" : funcao.equals("EnviarDadosVenda") ? "06001"
					: funcao.equals("CancelarUltimaVenda") ? "07001" : funcao.equals("AssociarAssinatura") ? "13001" : "99999";
			return s + "|" + prefixo + "|Codigo de ativacao invalido||";
		}
		switch (funcao) {
		case "ConsultarStatusOperacional":
			return statusOperacional(s);
		case "ExtrairLogs":
			return s + "|15000|Transferencia completa|||" + Base64.getEncoder().encodeToString(ler("log.txt").getBytes(StandardCharsets.UTF_8));
		case "ConsultarNumeroSessao": {
			String resposta = ler("sessao-" + n + ".txt");
			return resposta.isEmpty() ? s + "|11003|Sessao nao existe||" : resposta;
		}
		case "ConsultarUltimaSessaoFiscal": {
			String resposta = ler("ultima-sessao.txt");
			return resposta.isEmpty() ? s + "|06099|Nenhuma sessao fiscal||" : resposta;
		}
		case "EnviarDadosVenda":
			return registra(s, venda(s, a, "06000", true));
		case "TesteFimAFim":
			return venda(s, a, "09000", false);
		case "CancelarUltimaVenda":
			return registra(s, cancelamento(s, a, b));
		case "AssociarAssinatura":
			if (a == null || !a.matches("\\d{28}") || b == null || b.isEmpty())
				return s + "|13002||Erro de validacao do conteudo||";
			grava("assinatura.txt", a + "|" + b);
			return s + "|13000||Assinatura do AC registrada||";
		case "TrocarCodigoDeAtivacao":
			// A real SAT replaces its activation code with the new one given. This stub always
			// refuses with 18001, and the code stays the one from sat.codigoAtivacao.
			return s + "|18001||Funcao nao disponivel no emulador||";
		default:
			return "SAT Erro: funcao desconhecida " + funcao;
		}
	}

	/** A sale/cancel reply is kept per session and as the last fiscal session. */
	private String registra(int s, String resposta) throws IOException {
		if (resposta.contains("|06000|") || resposta.contains("|07000|")) {
			grava("sessao-" + s + ".txt", resposta);
			grava("ultima-sessao.txt", resposta);
		}
		return resposta;
	}

	private String statusOperacional(int s) throws IOException {
		String agora = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String ultima = ler("ultima-chave.txt");
		String chave = ultima.isEmpty() ? "00000000000000000000000000000000000000000000" : ultima;
		String dia = agora.substring(0, 8);
		String envio = ultima.isEmpty() ? agora : ler("ultimo-envio.txt");
		// A real SAT reports its own network settings and memory use. Here the network fields are
		// fixed loopback values, and the "KB" used is only the number of files in the state
		// folder.
		return s + "|10000|Resposta com Sucesso.|||" + serie + "|DHCP|127.0.0.1|00:00:00:00:00:00|255.255.255.0|127.0.0.1|127.0.0.1|127.0.0.1|CONECTADO|ALTO|4 GB|"
				+ (dir.list() == null ? 0 : dir.list().length) + " KB|" + agora + "|01.00.00|0.08|" + chave + "|" + chave + "|" + chave + "|" + agora + "|"
				+ envio + "|" + dia + "|" + (Integer.parseInt(dia.substring(0, 4)) + 5) + dia.substring(4) + "|DESBLOQUEADO";
	}

	/** CF-e from the AC XML: copies ide/emit/dest/det/pgto/infAdic and computes every value. */
	private String venda(int s, String xmlAc, String codigoOk, boolean grava) throws Exception {
		Document ac;
		try {
			ac = parse(xmlAc);
		} catch (Exception e) {
			return s + "|" + codigoErro(codigoOk) + "|1999|Erro de validacao do conteudo: XML invalido||";
		}
		Element inf = primeiro(ac.getDocumentElement(), "infCFe");
		NodeList dets = ac.getElementsByTagName("det");
		if (!ac.getDocumentElement().getTagName().equals("CFe") || inf == null || dets.getLength() == 0)
			return s + "|" + codigoErro(codigoOk) + "|1999|Erro de validacao do conteudo: sem itens||";
		String cnpjSh = texto(inf, "ide", "CNPJ");
		String signAC = texto(inf, "ide", "signAC");
		String cnpjEmit = texto(inf, "emit", "CNPJ");
		String assinatura = ler("assinatura.txt");
		if (!assinatura.isEmpty() && !assinatura.equals(cnpjSh + cnpjEmit + "|" + signAC))
			return s + "|" + (codigoOk.equals("06000") ? "06004" : "09004") + "|1999|Vinculacao do AC nao confere||";
		int nCFe = grava ? Integer.parseInt("0" + ler("contador.txt").trim()) + 1 : 0;
		Date agora = new Date();
		String dEmi = new SimpleDateFormat("yyyyMMdd").format(agora);
		String hEmi = new SimpleDateFormat("HHmmss").format(agora);
		String cNF = String.format("%06d", (s % 1000000));
		String semDv = uf + dEmi.substring(2, 6) + zeros(cnpjEmit, 14) + "59" + serie + String.format("%06d", nCFe) + cNF;
		String chave = semDv + digito(semDv);

		Document cfe = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element raiz = cfe.createElement("CFe");
		cfe.appendChild(raiz);
		Element infCFe = el(cfe, raiz, "infCFe", null);
		infCFe.setAttribute("Id", "CFe" + chave);
		infCFe.setAttribute("versao", "0.08");
		infCFe.setAttribute("versaoDadosEnt", inf.getAttribute("versaoDadosEnt"));
		infCFe.setAttribute("versaoSB", "010000");
		Element ide = el(cfe, infCFe, "ide", null);
		el(cfe, ide, "cUF", uf);
		el(cfe, ide, "cNF", cNF);
		el(cfe, ide, "mod", "59");
		el(cfe, ide, "nserieSAT", serie);
		el(cfe, ide, "nCFe", String.format("%06d", nCFe));
		el(cfe, ide, "dEmi", dEmi);
		el(cfe, ide, "hEmi", hEmi);
		el(cfe, ide, "cDV", String.valueOf(chave.charAt(43)));
		el(cfe, ide, "tpAmb", ambiente);
		el(cfe, ide, "CNPJ", cnpjSh);
		el(cfe, ide, "signAC", signAC);
		Element qr = el(cfe, ide, "assinaturaQRCODE", "");
		el(cfe, ide, "numeroCaixa", texto(inf, "ide", "numeroCaixa"));
		infCFe.appendChild(cfe.importNode(primeiro(inf, "emit"), true));
		Element dest = primeiro(inf, "dest");
		infCFe.appendChild(dest == null ? cfe.createElement("dest") : cfe.importNode(dest, true));

		double vProdTotal = 0, vDescTotal = 0, vOutroTotal = 0, vICMS = 0, vPIS = 0, vCOFINS = 0, vCFe = 0;
		for (int i = 0; i < dets.getLength(); i++) {
			Element det = (Element) cfe.importNode(dets.item(i), true);
			infCFe.appendChild(det);
			Element prod = primeiro(det, "prod");
			double vProd = r2(num(prod, "qCom") * num(prod, "vUnCom"));
			double vDesc = num(prod, "vDesc");
			double vOutro = num(prod, "vOutro");
			double vItem = r2(vProd - vDesc + vOutro - num(prod, "vRatDesc") + num(prod, "vRatAcr"));
			defineFilho(cfe, prod, "vProd", f2(vProd));
			defineFilho(cfe, prod, "vItem", f2(vItem));
			vProdTotal += vProd;
			vDescTotal += vDesc;
			vOutroTotal += vOutro;
			vCFe += vItem;
			Element imposto = primeiro(det, "imposto");
			if (imposto != null) {
				vICMS += calculaValor(cfe, primeiro(imposto, "ICMS"), vItem, "pICMS", "vICMS");
				vPIS += calculaValor(cfe, primeiro(imposto, "PIS"), vItem, "pPIS", "vPIS");
				vCOFINS += calculaValor(cfe, primeiro(imposto, "COFINS"), vItem, "pCOFINS", "vCOFINS");
			}
		}
		Element totalAc = primeiro(inf, "total");
		Element total = el(cfe, infCFe, "total", null);
		Element icmsTot = el(cfe, total, "ICMSTot", null);
		el(cfe, icmsTot, "vICMS", f2(vICMS));
		el(cfe, icmsTot, "vProd", f2(vProdTotal));
		el(cfe, icmsTot, "vDesc", f2(vDescTotal));
		el(cfe, icmsTot, "vPIS", f2(vPIS));
		el(cfe, icmsTot, "vCOFINS", f2(vCOFINS));
		el(cfe, icmsTot, "vPISST", "0.00");
		el(cfe, icmsTot, "vCOFINSST", "0.00");
		el(cfe, icmsTot, "vOutro", f2(vOutroTotal));
		vCFe = r2(vCFe);
		el(cfe, total, "vCFe", f2(vCFe));
		String lei = totalAc == null ? "" : texto(totalAc, "vCFeLei12741");
		if (!lei.isEmpty())
			el(cfe, total, "vCFeLei12741", lei);

		Element pgtoAc = primeiro(inf, "pgto");
		double pago = 0;
		Element pgto = el(cfe, infCFe, "pgto", null);
		if (pgtoAc != null) {
			NodeList mps = pgtoAc.getElementsByTagName("MP");
			for (int i = 0; i < mps.getLength(); i++) {
				pgto.appendChild(cfe.importNode(mps.item(i), true));
				pago += num((Element) mps.item(i), "vMP");
			}
		}
		if (r2(pago) < vCFe)
			return s + "|" + codigoErro(codigoOk) + "|1999|Erro de validacao do conteudo: pagamento " + f2(pago) + " menor que o total " + f2(vCFe) + "||";
		el(cfe, pgto, "vTroco", f2(r2(pago - vCFe)));
		Element infAdic = primeiro(inf, "infAdic");
		if (infAdic != null)
			infCFe.appendChild(cfe.importNode(infAdic, true));

		String doc = texto(inf, "dest", "CNPJ") + texto(inf, "dest", "CPF");
		String timestamp = dEmi + hEmi;
		String assinaturaQr = Base64.getEncoder().encodeToString(sha256(chave + "|" + timestamp + "|" + f2(vCFe) + "|" + doc + "|" + signAC));
		qr.setTextContent(assinaturaQr);
		assina(cfe, raiz, infCFe);
		String xml = xml(cfe);
		String base64 = Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8));
		if (grava) {
			grava("contador.txt", String.valueOf(nCFe));
			grava("ultima-chave.txt", chave);
			grava("ultimo-envio.txt", timestamp);
			grava("ultimo-cfe.xml", xml);
		}
		String mensagem = codigoOk.equals("06000") ? "Emitido com sucesso + conteudo notas." : "Emitido com sucesso";
		return s + "|" + codigoOk + "|0000|" + mensagem + "|||" + base64 + "|" + timestamp + "|CFe" + chave + "|" + f2(vCFe) + "|" + doc + "|" + assinaturaQr;
	}

	/** Only the last CF-e issued can be cancelled, by its key. */
	private String cancelamento(int s, String chaveCanc, String xmlAc) throws Exception {
		Document ac;
		try {
			ac = parse(xmlAc);
		} catch (Exception e) {
			return s + "|07010|1999|Erro de validacao do conteudo: XML invalido||";
		}
		Element inf = primeiro(ac.getDocumentElement(), "infCFe");
		String ultima = ler("ultima-chave.txt");
		if (inf == null || !ac.getDocumentElement().getTagName().equals("CFeCanc"))
			return s + "|07010|1999|Erro de validacao do conteudo||";
		String chCanc = inf.getAttribute("chCanc");
		// A real SAT also refuses to cancel a CF-e issued more than 30 minutes earlier. This stub
		// only compares the key with the last one issued and has no time limit.
		if (ultima.isEmpty() || !chCanc.equals("CFe" + ultima) || !chCanc.equals(chaveCanc))
			return s + "|07007|1999|Cupom nao e o ultimo emitido ou chave invalida||";
		Document original = parse(ler("ultimo-cfe.xml"));
		Element infOriginal = primeiro(original.getDocumentElement(), "infCFe");
		if (infOriginal.getAttribute("cancelado").equals("S"))
			return s + "|07007|1999|Cupom ja cancelado||";

		int nCFe = Integer.parseInt("0" + ler("contador.txt").trim()) + 1;
		Date agora = new Date();
		String dEmi = new SimpleDateFormat("yyyyMMdd").format(agora);
		String hEmi = new SimpleDateFormat("HHmmss").format(agora);
		String cnpjEmit = texto(infOriginal, "emit", "CNPJ");
		String cNF = String.format("%06d", (s % 1000000));
		String semDv = uf + dEmi.substring(2, 6) + zeros(cnpjEmit, 14) + "59" + serie + String.format("%06d", nCFe) + cNF;
		String chave = semDv + digito(semDv);
		String vCFe = texto(infOriginal, "total", "vCFe");
		String doc = texto(infOriginal, "dest", "CNPJ") + texto(infOriginal, "dest", "CPF");

		Document cfe = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element raiz = cfe.createElement("CFeCanc");
		cfe.appendChild(raiz);
		Element infCFe = el(cfe, raiz, "infCFe", null);
		infCFe.setAttribute("Id", "CFe" + chave);
		infCFe.setAttribute("chCanc", chCanc);
		infCFe.setAttribute("versao", "0.08");
		el(cfe, infCFe, "dEmi", texto(infOriginal, "ide", "dEmi"));
		el(cfe, infCFe, "hEmi", texto(infOriginal, "ide", "hEmi"));
		Element ide = el(cfe, infCFe, "ide", null);
		el(cfe, ide, "cUF", uf);
		el(cfe, ide, "cNF", cNF);
		el(cfe, ide, "mod", "59");
		el(cfe, ide, "nserieSAT", serie);
		el(cfe, ide, "nCFe", String.format("%06d", nCFe));
		el(cfe, ide, "dEmi", dEmi);
		el(cfe, ide, "hEmi", hEmi);
		el(cfe, ide, "cDV", String.valueOf(chave.charAt(43)));
		el(cfe, ide, "tpAmb", ambiente);
		el(cfe, ide, "CNPJ", texto(inf, "ide", "CNPJ"));
		el(cfe, ide, "signAC", texto(inf, "ide", "signAC"));
		String timestamp = dEmi + hEmi;
		String assinaturaQr = Base64.getEncoder().encodeToString(sha256(chave + "|" + timestamp + "|" + vCFe + "|" + doc));
		el(cfe, ide, "assinaturaQRCODE", assinaturaQr);
		el(cfe, ide, "numeroCaixa", texto(inf, "ide", "numeroCaixa"));
		infCFe.appendChild(cfe.importNode(primeiro(infOriginal, "emit"), true));
		infCFe.appendChild(cfe.importNode(primeiro(infOriginal, "dest"), true));
		Element total = el(cfe, infCFe, "total", null);
		el(cfe, total, "vCFe", vCFe);
		Element infAdic = primeiro(infOriginal, "infAdic");
		if (infAdic != null)
			infCFe.appendChild(cfe.importNode(infAdic, true));
		assina(cfe, raiz, infCFe);
		String xml = xml(cfe);

		infOriginal.setAttribute("cancelado", "S");
		grava("ultimo-cfe.xml", xml(original));
		grava("contador.txt", String.valueOf(nCFe));
		return s + "|07000|0000|Cupom cancelado com sucesso + conteudo CF-e-SAT cancelado.|||"
				+ Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)) + "|" + timestamp + "|CFe" + chave + "|" + vCFe + "|" + doc
				+ "|" + assinaturaQr;
	}

	/** Value of a tax group: an explicit rate p.. over vItem (or over its vBC) gives v...; pICMS is a percentage, pPIS and pCOFINS a fraction. */
	private double calculaValor(Document doc, Element grupo, double vItem, String tagAliquota, String tagValor) {
		if (grupo == null)
			return 0;
		NodeList aliquotas = grupo.getElementsByTagName(tagAliquota);
		if (aliquotas.getLength() == 0)
			return 0;
		Element aliquota = (Element) aliquotas.item(0);
		Element pai = (Element) aliquota.getParentNode();
		double base = primeiro(pai, "vBC") != null ? num(pai, "vBC") : vItem;
		double valor = r2(base * Double.parseDouble(aliquota.getTextContent().trim()) / (tagAliquota.equals("pICMS") ? 100 : 1));
		defineFilho(doc, pai, tagValor, f2(valor));
		return valor;
	}

	/** Enveloped "signature": a SHA-256 digest of infCFe, enough for any reader of the CF-e. */
	private void assina(Document doc, Element raiz, Element infCFe) throws Exception {
		// A real SAT signs infCFe as XMLDSig, with canonicalization and its certificate in
		// KeyInfo. Here SignatureValue only repeats the DigestValue, taken over infCFe as the
		// transformer serializes it.
		String digest = Base64.getEncoder().encodeToString(sha256(xml(infCFe)));
		Element sig = el(doc, raiz, "Signature", null);
		sig.setAttribute("xmlns", "http://www.w3.org/2000/09/xmldsig#");
		Element signedInfo = el(doc, sig, "SignedInfo", null);
		Element ref = el(doc, signedInfo, "Reference", null);
		ref.setAttribute("URI", "#" + infCFe.getAttribute("Id"));
		el(doc, ref, "DigestValue", digest);
		el(doc, sig, "SignatureValue", digest);
	}

	private static String codigoErro(String codigoOk) {
		return codigoOk.equals("06000") ? "06010" : "09010";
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

	private static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	private static String xml(Node node) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter sw = new StringWriter();
		t.transform(new DOMSource(node), new StreamResult(sw));
		return sw.toString();
	}

	private static Element primeiro(Element pai, String tag) {
		for (Node n = pai.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && ((Element) n).getTagName().equals(tag))
				return (Element) n;
		return null;
	}

	private static String texto(Element pai, String... caminho) {
		Element atual = pai;
		for (String tag : caminho) {
			atual = atual == null ? null : primeiro(atual, tag);
		}
		return atual == null ? "" : atual.getTextContent().trim();
	}

	private static double num(Element pai, String tag) {
		String t = texto(pai, tag);
		return t.isEmpty() ? 0 : Double.parseDouble(t);
	}

	private static Element el(Document doc, Element pai, String tag, String texto) {
		Element e = doc.createElement(tag);
		if (texto != null)
			e.setTextContent(texto);
		pai.appendChild(e);
		return e;
	}

	private static void defineFilho(Document doc, Element pai, String tag, String texto) {
		Element e = primeiro(pai, tag);
		if (e == null)
			el(doc, pai, tag, texto);
		else
			e.setTextContent(texto);
	}

	private static double r2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static String f2(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	private static String zeros(String v, int tamanho) {
		StringBuilder sb = new StringBuilder(v);
		while (sb.length() < tamanho)
			sb.insert(0, '0');
		return sb.toString();
	}

	private static byte[] sha256(String texto) throws Exception {
		return MessageDigest.getInstance("SHA-256").digest(texto.getBytes(StandardCharsets.UTF_8));
	}

	private String ler(String nome) throws IOException {
		File f = new File(dir, nome);
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	private void grava(String nome, String conteudo) throws IOException {
		Files.write(new File(dir, nome).toPath(), conteudo.getBytes(StandardCharsets.UTF_8));
	}

	private void log(String linha) throws IOException {
		Files.write(new File(dir, "log.txt").toPath(), (new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + " " + linha + "\n")
				.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}
}
