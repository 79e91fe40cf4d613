/*
 * Parses a code into product data: the constructor picks one decoder from the input's shape (a
 * link starting with http, a leading 'è', 16 or more characters starting with 01, scale labels
 * starting with 2 or 02, 20 digits starting with 0, or a plain number), and the decoders fill
 * codigo, quantity, price, dates and lot. Link and barcode decoders send each identifier they
 * extract through decodeAI, which does the field assignments, while scale labels go through
 * decodeEtiquetaBalanca and codigoBalanca. Any exception is logged and swallowed, so fields set
 * before the failure stay set. isEanValido is a separate static check-digit test.
 */
package daldanor.entidades;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.DateUtils.FormatsDate;
import daldanor.common.utils.Utils;

import java.util.Date;

public class CodigoGS1 {

	private String codigo;
	/**
	 * Set only from identifier 11 through parseDate.
	 */
	private Date dataFabricacao;
	/**
	 * Set from identifier 15, or from the six-character date that follows the EAN in long scale
	 * labels and Hirota labels.
	 */
	private Date dataValidade;
	/**
	 * Set only from identifier 17.
	 */
	private Date dataLimite;
	/**
	 * Identifier 3103 in thousandths (001500 gives 1.5), a weight label in thousandths, or 1.0 for
	 * a Hirota label; otherwise it stays 0.
	 */
	private double qtde;
	/**
	 * Identifier 3922 or a price label, both in hundredths (1299 gives 12.99); otherwise it stays
	 * 0.
	 */
	private double valor;
	/**
	 * Becomes true only inside decodeEtiquetaBalanca.
	 */
	private boolean etiquetaBalanca;
	/**
	 * Equals codigo for link, barcode, Hirota and plain inputs, but for scale labels keeps the
	 * 13-digit EAN while codigo holds the short product code.
	 */
	private String codigoInformado;
	private String lote;

	/**
	 * Branch order decides the format: a 20-digit string starting with 01 is read as GS1-128, not
	 * Hirota, and with qtdeDigitosBalanca above 0 a string starting with 02 and longer than 17
	 * takes the scale branch before the Hirota check. A null or empty input throws on the first
	 * tests and ends in the catch with every field unset.
	 */
	public CodigoGS1(String codigoGS1, int qtdeDigitosBalanca, int tipoEtiquetaBalanca) {
		try {

			// Only all-lowercase or all-uppercase prefixes match; other casings fall through to
			// the later tests.
			if (codigoGS1.startsWith("http") || codigoGS1.startsWith("HTTP")) {
				decodeDigitalLink(codigoGS1, qtdeDigitosBalanca);
				codigoInformado = codigo;
				return;
			}

			if (codigoGS1.charAt(0) == 'è') { // DATAMATRIX
				decodeDataMatrix(codigoGS1, qtdeDigitosBalanca);
				codigoInformado = codigo;
				return;
			}

			// Sixteen characters is the minimum for identifier 01 plus its 14-digit value.
			if (codigoGS1.length() >= 16 && codigoGS1.startsWith("01")) { // GS1-128
				decodeGS1_128(codigoGS1, qtdeDigitosBalanca);
				codigoInformado = codigo;
				return;
			}

			// ETIQUETA DE BALANCA
			if (qtdeDigitosBalanca > 0 && codigoGS1.length() == 13 && codigoGS1.charAt(0) == '2') {
				// A bare 13-digit label starting with 2: codigoInformado keeps all 13 digits while
				// codigo gets the short product code.
				decodeEtiquetaBalanca(codigoGS1, qtdeDigitosBalanca, tipoEtiquetaBalanca);
				codigoInformado = codigoGS1;
			} else if (qtdeDigitosBalanca > 0 && codigoGS1.length() > 17 && codigoGS1.charAt(0) == '2') {
				String ean = codigoGS1.substring(0, 13);
				decodeEtiquetaBalanca(ean, qtdeDigitosBalanca, tipoEtiquetaBalanca);
				codigoInformado = ean;
				dataValidade = parseDate(codigoGS1.substring(13, 19), DateUtils.FormatsDate.DATE_ETIQUETA_BALANCA);
			} else if (qtdeDigitosBalanca > 0 && codigoGS1.length() > 17 && codigoGS1.startsWith("02")) { // FORMATO NOVO
				String ean = codigoGS1.substring(1, 14);
				decodeEtiquetaBalanca(ean, qtdeDigitosBalanca, tipoEtiquetaBalanca);
				codigoInformado = ean;
				dataValidade = parseDate(codigoGS1.substring(14, 20), DateUtils.FormatsDate.DATE_ETIQUETA_BALANCA);

			} else if (codigoGS1.length() == 20 && codigoGS1.charAt(0) == '0') { // ETIQUETA DE 20 DIGITOS HIROTA
				decodeEtiquetaHirota(codigoGS1);
				codigoInformado = codigo;
			} else {
				// The round trip through Long drops leading zeros, so 000789 becomes 789;
				// non-digit or overlong input throws and leaves codigo null.
				codigoGS1 = String.valueOf(Long.parseLong(codigoGS1));
				codigo = codigoGS1;
				codigoInformado = codigoGS1;
			}
		} catch (Exception e) {
			DaldanorLogger.error("Falha na decodificação do código GS1", e);
		}
	}

	/**
	 * Reads identifier/value pairs from the path and key=value pairs from the query, both through
	 * decodeAI, so a later value overwrites an earlier one for the same field.
	 */
	private void decodeDigitalLink(String codigoGS1, int qtdeDigitosBalanca) {

		String keys;
		String datas = null;

		String[] keysDatas = codigoGS1.split("\\?");
		keys = keysDatas[0];
		if (keysDatas.length > 1) {
			datas = keysDatas[1];
		}

		String parts[] = keys.split("\\/");

		// With fewer than three pieces there is no host piece, and the method returns before the
		// query is read as well.
		if (parts.length < 3) {
			return;
		}

		// Pieces 0 to 2 are the scheme, the empty text between the two slashes and the host, so
		// identifiers start at piece 3.
		int i = 3;
		while (i < parts.length) {
			String ai = parts[i++];
			if (i < parts.length) {
				String value = parts[i];
				// A recognised identifier consumes its value piece; an unrecognised one does not,
				// so that value piece is read as the next identifier and the walk moves one piece
				// at a time until a known identifier lines up.
				if (decodeAI(ai, value, qtdeDigitosBalanca)) {
					i++;
				}
			}
		}

		if (datas != null) {

			parts = datas.split("\\&");

			for (String data : parts) {

				String parts2[] = data.split("\\=");

				// Pairs without '=' or with more than one '=' are skipped.
				if (parts2.length == 2) {
					decodeAI(parts2[0], parts2[1], qtdeDigitosBalanca);
				}
			}
		}
	}

	/**
	 * Walks a GS1 element string from offset i: each identifier is matched by its leading
	 * characters, its value is cut either by a fixed width or up to the next separator, and i
	 * advances past both. Values passed to decodeAI set a field only when decodeAI has a case for
	 * them; all other identifiers are only skipped.
	 */
	private void decodeBarcodeGS1(String codigoGS1, int qtdeDigitosBalanca, int i) {

		do {

			// Four characters are read even for two-digit identifiers; fewer than four left throws
			// StringIndexOutOfBoundsException, which the constructor catches.
			String key = codigoGS1.substring(i, i + 4);
			String value;

			// Fixed-width identifiers skip key plus value in one step: 00 is 2 + 18, 02 is 2 + 14,
			// 20 is 2 + 2.
			if (key.startsWith("00")) {
				i += 20;
			} else if (key.startsWith("01")) {
				i += 2;
				value = codigoGS1.substring(i, i + 14);
				decodeAI("01", value, qtdeDigitosBalanca);
				i += 14;
			} else if (key.startsWith("02")) {
				i += 16;
			} else if (key.startsWith("10")) {
				i += 2;
				value = campoVariavel(codigoGS1, i);
				decodeAI("10", value, qtdeDigitosBalanca);
				i += value.length() + 1;
			} else if (key.startsWith("11")) {
				i += 2;
				value = codigoGS1.substring(i, i + 6);
				decodeAI("11", value, qtdeDigitosBalanca);
				i += 6;
			} else if (key.startsWith("12")) {
				i += 2;
				value = codigoGS1.substring(i, i + 6);
				decodeAI("12", value, qtdeDigitosBalanca);
				i += 6;
			} else if (key.startsWith("13")) {
				i += 2;
				value = codigoGS1.substring(i, i + 6);
				decodeAI("13", value, qtdeDigitosBalanca);
				i += 6;
			} else if (key.startsWith("15")) {
				i += 2;
				value = codigoGS1.substring(i, i + 6);
				decodeAI("15", value, qtdeDigitosBalanca);
				i += 6;
			} else if (key.startsWith("16")) {
				i += 2;
				value = codigoGS1.substring(i, i + 6);
				decodeAI("16", value, qtdeDigitosBalanca);
				i += 6;
			} else if (key.startsWith("17")) {
				i += 2;
				value = codigoGS1.substring(i, i + 6);
				decodeAI("17", value, qtdeDigitosBalanca);
				i += 6;
			} else if (key.startsWith("20")) {
				i += 4;
			} else if (key.startsWith("21")) {
				i += 2;
				value = campoVariavel(codigoGS1, i);
				decodeAI("21", value, qtdeDigitosBalanca);
				i += value.length() + 1;
			} else if (key.startsWith("22")) {
				i += 2;
				value = campoVariavel(codigoGS1, i);
				i += value.length() + 1;
			} else if (key.startsWith("240")) {
				i += 3;
				value = campoVariavel(codigoGS1, i);
				i += value.length() + 1;
			} else if (key.startsWith("241")) {
				i += 3;
				value = campoVariavel(codigoGS1, i);
				i += value.length() + 1;
			} else if (key.startsWith("242")) {
				i += 3;
				value = campoVariavel(codigoGS1, i);
				i += value.length() + 1;
			} else if (key.startsWith("243")) {
				i += 3;
				value = campoVariavel(codigoGS1, i);
				i += value.length() + 1;
			} else if (key.startsWith("250")) {
				i += 3;
				value = campoVariavel(codigoGS1, i);
				i += value.length() + 1;
			} else if (key.startsWith("251")) {
				i += 3;
				value = campoVariavel(codigoGS1, i);
				i += value.length() + 1;
			} else if (key.startsWith("253")) {
				i += 16;
				value = campoVariavel(codigoGS1, i);
				i += value.length() + 1;
			} else if (key.startsWith("254")) {
				i += 3;
				value = campoVariavel(codigoGS1, i);
				i += value.length() + 1;
			} else if (key.startsWith("255")) {
				i += 16;
				value = campoVariavel(codigoGS1, i);
				i += value.length() + 1;
			} else if (key.startsWith("30")) {
				i += 2;
				value = campoVariavel(codigoGS1, i);
				i += value.length() + 1;
			} else if (key.startsWith("3103")) {
				i += 4;
				value = codigoGS1.substring(i, i + 6);
				decodeAI("3103", value, qtdeDigitosBalanca);
				i += 6;
			} else if (key.startsWith("3922")) { // PREÇO
				i += 4;
				value = campoVariavel(codigoGS1, i);
				decodeAI("3922", value, qtdeDigitosBalanca);
				i += value.length();
			} else if (Utils.in(key.substring(0, 2), new Object[] { "31", "32", "33", "34", "35", "36" })) {
				i += 10;
			} else if (key.startsWith("37")) {
				i += 2;
				value = campoVariavel(codigoGS1, i);
				i += value.length() + 1;
			} else {
				// The text read here starts at the unknown key itself, so the whole element up to
				// the next separator is skipped.
				value = campoVariavel(codigoGS1, i); // CAMPO VARIÁVEL
				i += value.length() + 1;
			}

		} while (i < codigoGS1.length());
	}

	/**
	 * Faz a decodificação de um código GS1 vindo do datamatrix. Neste caso o
	 * primeiro caracter é o 'è', que identifica o datamatrix.
	 * 
	 * @param codigoGS1
	 *            código capturado pelo datamatrix.
	 */
	private void decodeDataMatrix(String codigoGS1, int qtdeDigitosBalanca) {
		// Offset 1 skips the leading 'è' so parsing starts at the first identifier.
		decodeBarcodeGS1(codigoGS1, qtdeDigitosBalanca, 1);
	}

	private void decodeGS1_128(String codigoGS1, int qtdeDigitosBalanca) {
		// Offset 0 because the constructor sends here only strings that already begin with
		// identifier 01.
		decodeBarcodeGS1(codigoGS1, qtdeDigitosBalanca, 0);
	}

	/**
	 * Returns the text from inicio up to, not including, the next char code 29 (the ASCII group
	 * separator), or to the end when none follows; it is empty when the separator sits at inicio.
	 */
	private String campoVariavel(String codigoGS1, int inicio) {
		int fim = codigoGS1.indexOf(29, inicio);
		if (fim != -1) {
			return codigoGS1.substring(inicio, fim);
		} else {
			return codigoGS1.substring(inicio);
		}
	}

	/**
	 * The product code is the qtdeDigitosBalanca digits after the first character, with leading
	 * zeros dropped: for 2012300015007 and 4 digits, 0123 becomes 123. With 0 digits the slice is
	 * empty and parseLong throws.
	 */
	private String codigoBalanca(String gtin, int qtdeDigitosBalanca) {
		String cdg = gtin.substring(1, qtdeDigitosBalanca + 1);
		return String.valueOf(Long.parseLong(cdg));
	}

	/**
	 * DATE_GS1 values whose characters 4 and 5 are 00 get the last one changed to 1 before
	 * parsing, so 250300 is parsed as 250301; the other branch always parses with
	 * DATE_ETIQUETA_BALANCA.
	 */
	private Date parseDate(String date, FormatsDate formatsDate) {
		if (formatsDate == FormatsDate.DATE_GS1) {
			if (date.substring(4, 6).equals("00")) {
				StringBuilder sb = new StringBuilder(date);
				sb.setCharAt(5, '1');
				return DateUtils.parseDate(sb.toString(), FormatsDate.DATE_GS1);
			} else {
				return DateUtils.parseDate(date, FormatsDate.DATE_GS1);
			}
		} else {
			return DateUtils.parseDate(date, FormatsDate.DATE_ETIQUETA_BALANCA);
		}
	}

	/**
	 * Assigns one field per known identifier, also accepting the link names gtin and lot, and
	 * returns false for anything else so decodeDigitalLink can tell whether the value piece was
	 * consumed.
	 */
	private boolean decodeAI(String ai, String value, int qtdeDigitosBalanca) {

		switch (ai) {

		case "01":
		case "gtin":
			codigo = String.valueOf(Long.parseLong(value));
			// A GTIN that reduces to 13 digits starting with 2 is a scale code, and only its
			// product digits are kept: 02012300015007 with 4 digits gives 123.
			if (codigo.length() == 13 && codigo.charAt(0) == '2') {
				codigo = codigoBalanca(codigo, qtdeDigitosBalanca);
			}
			break;
		case "3922":
			valor = Double.parseDouble(value) / 100;
			break;
		case "15":
			dataValidade = parseDate(value, FormatsDate.DATE_GS1);
			break;
		case "3103":
			qtde = Double.parseDouble(value) / 1000;
			break;
		case "17":
			dataLimite = parseDate(value, FormatsDate.DATE_GS1);
			break;
		case "11":
			dataFabricacao = parseDate(value, FormatsDate.DATE_GS1);
			break;
		case "10":
		case "lot":
			lote = value;
			break;

		default:
			return false;
		}

		return true;
	}

	/**
	 * Faz a decodificação de uma etiqueta de balança com 13 dígitos.
	 * 
	 * @param codigoGS1
	 *            código capturado pelo leitor de código de barras.
	 */
	private void decodeEtiquetaBalanca(String codigoGS1, int qtdeDigitosBalanca, int tipoEtiquetaBalanca) {
		// Layout: a leading digit, qtdeDigitosBalanca product digits, value digits up to index 11,
		// and a final digit that is not read. For 2012300015007 with 4 digits, codigo is 123 and
		// the value 0001500 gives qtde 1.5 for a weight label or valor 15.0 otherwise.
		codigo = codigoBalanca(codigoGS1, qtdeDigitosBalanca);
		double pv = Double.parseDouble(codigoGS1.substring(qtdeDigitosBalanca + 1, 12));

		// Any tipo whose fromCodigo result is not PESO is read as a price.
		if ((EtiquetaTipo.fromCodigo(tipoEtiquetaBalanca) == EtiquetaTipo.PESO)) {
			qtde = pv / 1000;
		} else {
			valor = pv / 100;
		}
		etiquetaBalanca = true;
	}

	/**
	 * Faz a decodificação de uma etiqueta de 20 dígitos formato HIROTA
	 * 
	 * @param codigoGS1
	 *            código capturado pelo leitor de código de barras.
	 */
	private void decodeEtiquetaHirota(String codigoGS1) {
		// Only the first 13 digits form the product code; characters 13 to 18 are the validity
		// date and the last character is not read.
		codigo = String.valueOf(Long.parseLong(codigoGS1.substring(0, 13)));
		String strValidade = codigoGS1.substring(13, 19);
		dataValidade = DateUtils.parseDate(strValidade, FormatsDate.DATE_ETIQUETA_BALANCA);
		// Hirota labels always count as one unit.
		qtde = 1.0;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public Date getDataFabricacao() {
		return dataFabricacao;
	}

	public void setDataFabricacao(Date dataFabricacao) {
		this.dataFabricacao = dataFabricacao;
	}

	public Date getDataValidade() {
		return dataValidade;
	}

	public void setDataValidade(Date dataValidade) {
		this.dataValidade = dataValidade;
	}

	public double getQtde() {
		return qtde;
	}

	public void setQtde(double qtde) {
		this.qtde = qtde;
	}

	public double getValor() {
		return valor;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	public boolean isEtiquetaBalanca() {
		return etiquetaBalanca;
	}

	public void setEtiquetaBalanca(boolean etiquetaBalanca) {
		this.etiquetaBalanca = etiquetaBalanca;
	}

	public String getCodigoInformado() {
		return codigoInformado;
	}

	public void setCodigoInformado(String codigoInformado) {
		this.codigoInformado = codigoInformado;
	}

	public String getLote() {
		return lote;
	}

	public void setLote(String lote) {
		this.lote = lote;
	}

	public Date getDataLimite() {
		return dataLimite;
	}

	public void setDataLimite(Date dataLimite) {
		this.dataLimite = dataLimite;
	}

	/**
	 * Valida o código de acordo com o digito verificador do EAN/GTIN (8, 12, 13,
	 * 14, 17 ou 18 digitos)
	 * 
	 * @param codigoBarras
	 *            barcode que será validado
	 * @return Boolean - true se for válido; false se o digito verificador não
	 *         conferir, se houver caracteres que não sejam dígitos ou se o
	 *         tamanho não for suportado
	 */
	public static boolean isEanValido(String codigoBarras) {

		boolean apenasNumeros = true;
		for (char digito : codigoBarras.toCharArray()) {
			if (!Character.isDigit(digito)) {
				apenasNumeros = false;
				break;
			}
		}
		if (apenasNumeros) {
			int digito = Integer.parseInt("" + codigoBarras.charAt(codigoBarras.length() - 1));
			String codigoSemDigitoVerificador = codigoBarras.substring(0, codigoBarras.length() - 1);
			int soma = 0;
			// Weights alternate 1 and 3 from the left for lengths 13 and 17, and 3 and 1 for the
			// others; either way the digit just before the check digit gets weight 3, because the
			// body length is even in the first case and odd in the second.
			if (codigoBarras.length() == 13 || codigoBarras.length() == 17) {
				for (int i = 0; i < codigoSemDigitoVerificador.length(); i++) {
					if ((i + 1) % 2 == 0) {
						soma += Integer.parseInt("" + codigoSemDigitoVerificador.charAt(i)) * 3;
					} else {
						soma += Integer.parseInt("" + codigoSemDigitoVerificador.charAt(i));
					}
				}
			} else if (codigoBarras.length() == 8 || codigoBarras.length() == 12 || codigoBarras.length() == 14
					|| codigoBarras.length() == 18) {
				for (int i = 0; i < codigoSemDigitoVerificador.length(); i++) {
					if ((i + 1) % 2 == 0) {
						soma += Integer.parseInt("" + codigoSemDigitoVerificador.charAt(i));
					} else {
						soma += Integer.parseInt("" + codigoSemDigitoVerificador.charAt(i)) * 3;
					}
				}
			} else {
				return false;
			}
			// Rounds the sum up to the next multiple of ten, and the gap must equal the check
			// digit: for 123456789012 the weighted sum is 92, rounded to 100, so 1234567890128 is
			// valid; a sum already a multiple of ten needs check digit 0.
			int somaMultipla = soma;
			while (true) {
				if (somaMultipla % 10 == 0) {
					break;
				}
				somaMultipla++;
			}
			if (somaMultipla - soma == digito) {
				return true;
			}
			return false;
		}
		return false;
	}
}
