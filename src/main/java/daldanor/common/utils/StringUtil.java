package daldanor.common.utils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {

	/**
	 * Contatena um array num util.string
	 * 
	 * <br>
	 * StringUtil.arrayStringToString(new String[]{"ABC","DEF","GHI","JKL","MNO","PQR","STU"}); <br>
	 * Saida: ABC DEF GHI JKL MNO PQR STU
	 *  @param arrayText Array de string 
	 * @return String
	 */
	public static String arrayStringToString(String[] arrayText) {

		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < arrayText.length; i++) {
			// Every element gets a trailing space, so the result ends with one. A null element
			// adds "null".
			sb.append(arrayText[i] + " ");
		}

		// Replaces each double space once, so three spaces become two.
		return StringUtils.replace(sb.toString(), "  ", " ");
	}

	/**
	 * Converte um {@code ArrayList} para um {@code String} separado por ','
	 * 
	 * @param lista {@code ArrayList} para ser convertido
	 * @return {@code String} separado por ','
	 */
	public static String arrayListToString (List<?> lista) {
		return arrayListToString(lista, ",");
	}

	/**
	 * Converte um {@code ArrayList} para {@code String} padronizado
	 * 
	 * @param lista {@code ArrayList} para ser convertido
	 * @param caracter separador
	 * @return {@code String} padronizado
	 */
	public static String arrayListToString (List<?> lista, String caracter) {
		if (lista == null) {
			return "";
		} else {
			// Built from List.toString, so brackets inside elements are removed too. An element
			// containing ", " is split by the separator. For example, [a, b] with ";" gives "a;b".
			return lista.toString().trim().replaceAll("\\[", "").replaceAll("\\]",
					"").replaceAll(", ", caracter);
		}

	}
	
	/**
	 * Método para contagem de caracteres
	 * 
	 * @param str
	 *            string
	 * @return int length do {@code String}
	 */
	public static int length (String str) {
		if (StringUtils.isEmpty(str)) {
			return 0;
		}
		return str.length();
	}
	

	/**
	 * Converte String UTF8 para LATIN1
	 * 
	 * @param str {@code String} para ser convertida de UTF8 para LATIN1
	 * @return {@code String} LATIN1
	 * @throws CharacterCodingException
	 */
	public static String utf8ToLatin (String str) throws CharacterCodingException {
		if(str == null)
			return null;

		Charset utf8charset = Charset.forName("UTF-8");
		Charset iso88591charset  = Charset.forName("ISO-8859-1");

		ByteBuffer inputBuffer = ByteBuffer.wrap(str.getBytes(utf8charset));

		CharBuffer data = utf8charset.decode(inputBuffer);

		// Characters that Latin-1 cannot hold are replaced by the encoder's replacement byte.
		ByteBuffer outputBuffer = iso88591charset.encode(data);
		byte[] outputData = outputBuffer.array();

		return new String(outputData, iso88591charset);
	}
	
	/**
	 * compara um util.string em caso nulo, vazio
	 * 
	 * @param str String de entrada
	 * @return boolean Null
	 * 
	 */
	public static boolean nullOrEmpty(String... str) {

		for (String s : str) {
			// True if any entry is empty. The literal text "null" or "undefined" also counts as
			// empty. No arguments gives false.
			if (s == null || s.isEmpty() || s.equals("null") || s.equals("undefined")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * compara um util.string em caso nulo, vazio
	 * 
	 * @param str String de entrada
	 * @return boolean Null
	 * 
	 */
	public static boolean nullOrEmpty(String str) {

		if (str == null || str.isEmpty() || str.equals("null") || str.equals("undefined")) {
			return true;
		}
		return false;
	}
	
	public static String nvl(String val, String forNull) {
		return nullOrEmpty(val) ? forNull : val;
	}
	
	public static String formatDecimal (int decimal, double value) {
		// Locale.US fixes '.' as the decimal separator, so formatDecimal(2, 3.14159) gives "3.14".
		return String.format(Locale.US, "%." + decimal + "f", value);
	}
	
	/**
	 * 
	 * Método que lê o conteudo de um txt e transforma em uma string
	 *
	 * @param diretorio Diretório onde está o txt
	 * @return {@link String}
	 */
	public static String readFile (String diretorio) {
		
		StringBuilder contentBuilder = new StringBuilder();
		
		try (Stream<String> stream = Files.lines(Paths.get(diretorio), StandardCharsets.UTF_8)) {
			// Every line, including the last, ends with the platform separator. On an IOException
			// the stack trace is printed and the text read so far (possibly empty) is returned.
			stream.forEach(s -> contentBuilder.append(s).append(System.lineSeparator()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return contentBuilder.toString();
	}
	
	public static String rpad(String str, char padding, int len) {

		// Never truncates. Longer input comes back unchanged.
		if (str.length() >= len) {
			return str;
		}
		int dif = len - str.length();

		StringBuilder sb = new StringBuilder(str);

		for (int i = 0; i < dif; i++) {
			sb.append(padding);
		}

		return sb.toString();
	}

	/**
	 * For example, lpad("7", '0', 3) gives "007".
	 */
	public static String lpad(String str, char padding, int len) {

		if (str.length() >= len) {
			return str;
		}

		int dif = len - str.length();
		StringBuilder sb = new StringBuilder(len);

		for (int i = 0; i < dif; i++) {
			sb.append(padding);
		}

		return sb.toString() + str;
	}
	
	/**
	 * concatena espaços antes ou depois do util.string recebido
	 * conforme parametros enviados
	 * 
	 * @param texto Texto ao qual os espaços serão concatenados.
	 * @param qtdePreencher quantidade de espaços que serão concatenados
	 * @param preencherDireita indica se os espaços vão ser concatenados antes ou
	 *            depois ( true para direita, false para esquerda)
	 * @return {@link String}
	 */
	public static String concatenaEspacoString(String texto, int qtdePreencher, boolean preencherDireita) {
		
		char caracter = (char) 32; // define como padrão o espaço (' ')

		if (qtdePreencher <= 0)
			return texto;

		StringBuilder concatAux = new StringBuilder(qtdePreencher);

		for (int i = 0; i < qtdePreencher; i++) {
			concatAux.append(caracter);
		}

		if (preencherDireita)
			return texto.concat(concatAux.toString());
		else
			return concatAux.toString().concat(texto);
	}
	
	/**
	 * Retira os acentos da string recebida por parâmetro
	 * 
	 * @param stringAcentuada {@link String}
	 * @return {@link String} a mesma string passada por parâmetro sem acentos
	 */
	public static String retiraAcentos(String stringAcentuada) {
		// NFD splits accented letters into a base letter and a mark, and dropping non-ASCII
		// removes the marks. "ação" becomes "acao". Non-Latin letters are removed entirely.
		return Normalizer.normalize(stringAcentuada, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
	}
	
	/**
	 * Remove os acentos, os caracteres de controle e os caracteres listados em chars
	 * 
	 * @param string {@link String}
	 * @return {@link String}
	 */
	public static String removeCaracteresEspeciais(String string) {
		if (StringUtil.nullOrEmpty(string))
			return string;

		string = StringUtil.retiraAcentos(string);

		String chars = "[]'|\\/?:\"!@#$%¨&*^~¬¢£*+-.,)(/<>_=§;}{¹²³´`–ƒ‡•?¿\t";

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < string.length(); i++) {

			char c = string.charAt(i);

			// Codes 0–30 are dropped. Other characters are dropped only if they appear in chars.
			boolean especial = c < (char) 31;
			if (!especial) {
				for (int j = 0; j < chars.length(); j++) {
					char e = chars.charAt(j);
					if (c == e) {
						especial = true;
						break;
					}
				}
			}

			if (!especial) {
				sb.append(c);
			}

		}

		return sb.toString();

	}
	
	/**
	 * Retira os zeros a esquerda da string passada por parâmetro
	 * 
	 * @param valor
	 * @return {@link String}
	 */
	public static String retiraZerosEsquerda(String valor) {

		if (StringUtil.nullOrEmpty(valor)) {
			return valor;
		} else {
			int i = 0;
			while (i < valor.length() && valor.charAt(i) == '0') {
				i++;
			}
			// An all-zero value becomes "0", so "000" gives "0" and "00120" gives "120".
			return i == valor.length() ? "0" : valor.substring(i);
		}
	}
	
	public static byte[] base64toByte(String base64) {

		if (base64 != null)
			return UtilEnv.base64DecodeByte(base64);
		else
			return null;
	}
	
	public static String byteToBase64(byte[] bs) {
		return byteToBase64(bs, null);
	}

	public static String byteToBase64(byte[] bs, String tipo) {

		if (bs == null)
			return null;

		if (tipo == null)
			tipo = "image/png";

		return "data:" + tipo + ";base64," + UtilEnv.base64Encode(bs);
	}
	
	public static String quebraStringEmLinhas(String mensagem, int maxCaracteres) {

		StringBuilder retorno = new StringBuilder();

		// maxCaracteres must be positive, because 0 never advances i. Every chunk, including the
		// last, ends with "\n". For example, "abcde" with 2 gives "ab\ncd\ne\n".
		for (int i = 0; i < mensagem.length(); i += maxCaracteres) {

			int max = i + maxCaracteres >= mensagem.length() ? mensagem.length() : i + maxCaracteres;

			retorno.append(mensagem.substring(i, max) + "\n");
		}

		return retorno.toString();
	}
	
	/**
	 * Exibe a mensagem em TitleCase, ou seja, a primeira letra em maiúsculo e o
	 * restante em minúsculo.<br>
	 * Quando encontrar um espaço, a primeira letra "seguinte" será maiúscula
	 * 
	 * @param mensagem
	 *            mensagem a ser exibida em TitleCase
	 * @return mensagem em TitleCase, ou null se a mensagem for vazia
	 */
	public static String converteEmTitleCase(String mensagem) {
		if (nullOrEmpty(mensagem))
			return null;

		StringBuilder titulo = new StringBuilder();
		boolean converteProximo = true;

		for (char c : mensagem.toCharArray()) {
			// Only space characters start a new word. For example, "joão da SILVA" becomes "João
			// Da Silva".
			if (Character.isSpaceChar(c)) {
				converteProximo = true;
			} else if (converteProximo) {
				c = Character.toTitleCase(c);
				converteProximo = false;
			} else {
				c = Character.toLowerCase(c);
			}
			titulo.append(c);
		}

		return titulo.toString();
	}
	
	/**
	 * @return retonar o texto à partir de um texto, com um início menor que o
	 *         tamenho limite de caracteres, e um fim maior ou igual ao tamenho
	 *         limite de caracteres.
	 */
	public static String substring(String str, int beginIndex, int endIndex) {
		// An endIndex past the end is clamped to the length. beginIndex must still be within the
		// string.
		if (str.length() >= endIndex) {
			return str.substring(beginIndex, endIndex);
		} else {
			return str.substring(beginIndex);
		}
	}
	
	/**
	 * Remove espaços da string recebida por parâmetro
	 * 
	 * @param str {@link String} que serão tratados os espaços
	 * @return str sem espaços
	 */
	public static String removeEspacos(String str) {
		return str.replaceAll("\\s+","");
	}
	
	public static String addValueSplitCaracter(String original, String novoValor, String separador){
	
		// An original of "null" or "undefined" is also replaced, not extended.
		if(nullOrEmpty(original)){
			return novoValor;
			
		}else{
			return original + separador + novoValor;
		}
		
	}

}
