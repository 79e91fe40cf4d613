package daldanor.pdv.core;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.ini4j.Ini;
import org.ini4j.Profile.Section;

/**
 * NFC-e addresses of a state (QR code and consultation pages) read from the java-nfe web-service
 * file: the one named by the system property nfe.arquivoWebService, or the one bundled with
 * java-nfe. A section with "Usar=" points to another section, as in java-nfe.
 */
public class WebServiceEndereco {

	/**
	 * Keyed by file and section. A null result is cached too, so a missing section is not read
	 * again.
	 */
	private static final Map<String, WebServiceEndereco> cache = new HashMap<>();

	private String urlQRCode;
	private String urlConsultaNFCe;

	/**
	 * ambiente "h" for homologação, "p" for produção. Null when the state has no NFC-e section.
	 */
	public static synchronized WebServiceEndereco gerEnderecos(String uf, String ambiente) {
		String arquivo = System.getProperty("nfe.arquivoWebService");
		// uf and ambiente must not be null. For example, sp and h give the section NFCe_SP_H.
		String secao = "NFCe_" + uf.toUpperCase() + "_" + ambiente.toUpperCase();
		String chave = arquivo + "|" + secao;
		if (!cache.containsKey(chave)) {
			cache.put(chave, carrega(arquivo, secao));
		}
		return cache.get(chave);
	}

	private static WebServiceEndereco carrega(String arquivo, String secao) {
		// A blank property falls back to the bundled file. getResourceAsStream returns null when
		// that file is absent.
		try (InputStream in = arquivo == null || arquivo.trim().isEmpty() ? WebServiceEndereco.class.getResourceAsStream("/WebServicesNfe.ini")
				: new FileInputStream(arquivo)) {
			if (in == null)
				return null;
			Ini ini = new Ini(in);
			Section sec = ini.get(secao);
			if (sec == null)
				return null;
			WebServiceEndereco endereco = new WebServiceEndereco();
			endereco.urlQRCode = valor(sec, "URL-QRCode");
			endereco.urlConsultaNFCe = valor(sec, "URL-ConsultaNFCe");
			// Usar names another section, whose values fill only the keys this section lacks.
			Section usar = sec.get("Usar") == null ? null : ini.get(sec.get("Usar"));
			if (usar != null) {
				if (endereco.urlQRCode == null)
					endereco.urlQRCode = valor(usar, "URL-QRCode");
				if (endereco.urlConsultaNFCe == null)
					endereco.urlConsultaNFCe = valor(usar, "URL-ConsultaNFCe");
			}
			return endereco;
		} catch (IOException e) {
			return null;
		}
	}

	private static String valor(Section sec, String nome) {
		// Keys are compared ignoring case, and the first match wins.
		for (String key : sec.keySet()) {
			if (key.equalsIgnoreCase(nome))
				return sec.get(key);
		}
		return null;
	}

	public String getUrlQRCode() {
		return urlQRCode;
	}

	public String getUrlConsultaNFCe() {
		return urlConsultaNFCe;
	}
}
