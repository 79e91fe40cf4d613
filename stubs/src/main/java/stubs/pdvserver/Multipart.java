/*
 * Stand-in Pdv Server (replaces the DaldanorPdvServer back office that the till talks to).
 * Reads the multipart/form-data body that DaldanorConexaoPdvServer sends: one part per parameter
 * (Content-Length given) and, for uploads, one file part "File.<name>".
 */
package stubs.pdvserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

class Multipart {

	/** Parts by name, in the order they came. */
	final Map<String, byte[]> partes = new LinkedHashMap<>();
	/** File name of the upload part, when there is one. */
	String nomeArquivo;

	static Multipart le(byte[] corpo, String contentType) {
		Multipart mp = new Multipart();
		int i = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (i < 0) {
			return mp;
		}
		byte[] delimitador = ("--" + contentType.substring(i + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(corpo, delimitador, 0);
		while (pos >= 0) {
			int inicioCabecalho = pos + delimitador.length;
			if (inicioCabecalho + 1 < corpo.length && corpo[inicioCabecalho] == '-' && corpo[inicioCabecalho + 1] == '-') {
				break;
			}
			inicioCabecalho += 2; // CRLF
			int fimCabecalho = indexOf(corpo, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), inicioCabecalho);
			if (fimCabecalho < 0) {
				break;
			}
			String cabecalho = new String(corpo, inicioCabecalho, fimCabecalho - inicioCabecalho, StandardCharsets.UTF_8);
			int inicioValor = fimCabecalho + 4;
			String nome = atributo(cabecalho, "name=\"");
			String arquivo = atributo(cabecalho, "filename=\"");
			Integer tamanho = contentLength(cabecalho);
			int fimValor;
			int proximo;
			if (tamanho != null) {
				fimValor = inicioValor + tamanho;
				proximo = indexOf(corpo, delimitador, fimValor);
			} else {
				proximo = indexOf(corpo, delimitador, inicioValor);
				fimValor = proximo < 0 ? corpo.length : proximo;
				// o valor termina antes do CRLF que precede o delimitador (o cliente manda um ou dois)
				for (int n = 0; n < 2 && fimValor - 2 >= inicioValor && corpo[fimValor - 2] == '\r' && corpo[fimValor - 1] == '\n'; n++) {
					fimValor -= 2;
				}
			}
			if (nome != null) {
				mp.partes.put(nome, Arrays.copyOfRange(corpo, inicioValor, Math.min(fimValor, corpo.length)));
			}
			if (arquivo != null) {
				mp.nomeArquivo = arquivo;
			}
			pos = proximo;
		}
		return mp;
	}

	private static String atributo(String cabecalho, String chave) {
		int i = cabecalho.indexOf(chave);
		if (i < 0) {
			return null;
		}
		int fim = cabecalho.indexOf('"', i + chave.length());
		return fim < 0 ? null : cabecalho.substring(i + chave.length(), fim);
	}

	private static Integer contentLength(String cabecalho) {
		for (String linha : cabecalho.split("\r\n")) {
			if (linha.toLowerCase().startsWith("content-length:")) {
				return Integer.valueOf(linha.substring(15).trim());
			}
		}
		return null;
	}

	static int indexOf(byte[] dados, byte[] alvo, int desde) {
		fora:
		for (int i = Math.max(desde, 0); i <= dados.length - alvo.length; i++) {
			for (int j = 0; j < alvo.length; j++) {
				if (dados[i + j] != alvo[j]) {
					continue fora;
				}
			}
			return i;
		}
		return -1;
	}
}
