package br.com.alvonia.gpinpad.api.lite;

import br.com.alvonia.gpinpad.OverflowException;
import br.com.alvonia.gpinpad.ProtocolException;
import br.com.alvonia.gpinpad.UnderflowException;
import br.com.alvonia.gpinpad.Utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * Field codec over the circular Buffer for the ABECS formats A, S, N, H, X and B. Every multi-step
 * write or read marks the state first and resets on failure, so a failed field leaves the cursors
 * where they were.
 */
public class AbecsBuffer extends Buffer
{
    private static final byte[] EMPTY_RAW = new byte[0];
    /**
     * Byte ranges accepted per format: A is printable ASCII, S also allows 0x80..0xFF, and N
     * allows only the digits.
     */
    static final Utils.UByteRange RANGE_A = new Utils.UByteRange(0x20, 0x7E);
    static final Utils.UByteRange RANGE_S = new Utils.UByteRange(0x20, 0xFF);
    static final Utils.UByteRange RANGE_N = new Utils.UByteRange(0x30, 0x39);
    /**
     * Hex digits in both cases. Writes always emit upper case, but reads accept either case.
     */
    static final Utils.UByteRange[] HEX_RANGES = new Utils.UByteRange[]{
        new Utils.UByteRange(0x30, 0x39), 
        new Utils.UByteRange(0x41, 0x46), 
        new Utils.UByteRange(0x61, 0x66), 
    };

	/**
	 * Upper bound on storage size that every constructor enforces.
	 */
	public static final int MAX_CAPACITY = 2049;

	public AbecsBuffer()
	{
		this(MAX_CAPACITY);
	}

	public AbecsBuffer(int capacity)
	{
		// The check runs after allocation, so an oversized capacity still allocates before it is
		// rejected.
		super(capacity);
		if (capacity > MAX_CAPACITY)
			throw new IllegalArgumentException("Maximum capacity exceeded");
	}

	public AbecsBuffer(byte[] storage, boolean empty)
	{
		super(storage, empty);
		if (storage.length > MAX_CAPACITY)
			throw new IllegalArgumentException("Maximum capacity exceeded");
	}

	/**
	 * Shared writer for A and S fields. It always writes exactly len bytes: the text first, then
	 * spaces to fill. For example, len 5 and "AB" gives "AB   ".
	 */
	private AbecsBuffer writeAS(int len, String as, int minChar, int maxChar, boolean allowCR) throws ProtocolException, OverflowException
	{
		// ProtocolException and OverflowException are unchecked, since writeN(int, long) does not
		// declare ProtocolException. They therefore reach this catch too, and the reset undoes any
		// partial write.
		State state = this.mark();
		try
		{
			if (len < 0)
				throw new IllegalArgumentException("Length is negative");

			// A null input is written as len spaces.
			if (as == null)
				as = "";

			// ISO-8859-1 maps each char to one byte. Chars above 0xFF become '?', which then
			// passes the range check as 0x3F.
			byte[] bytes = as.getBytes(StandardCharsets.ISO_8859_1);
			// The length is checked before the characters, so an input that is too long reports
			// overflow even if it also holds invalid bytes.
			if (bytes.length > len)
				throw new OverflowException("Field does not have enough room for data");

			Utils.UByteRange charRange = new Utils.UByteRange(minChar, maxChar);
			// CR (0x0D) is the only control byte ever accepted, and only when the caller allows
			// it.
			Utils.UByteRange[] acceptedRanges = allowCR ? new Utils.UByteRange[]{charRange, new Utils.UByteRange(0x0D)} : new Utils.UByteRange[]{charRange};
			int invalidIndex;
			if ((invalidIndex = Utils.getInvalidIndex(bytes, acceptedRanges)) != -1)
				throw new ProtocolException("Invalid character (0x%02X) at position %d", bytes[invalidIndex] & 0xFF, invalidIndex);

			this.write(bytes);

			int padLen = len - bytes.length;
			for (int i = 0; i < padLen; i++)
				this.write((byte) 0x20);

			return this;
		} catch (RuntimeException e)
		{
			this.reset(state);
			throw e;
		}
	}

	/**
	 * Shared reader for A and S fields. It consumes exactly len bytes and returns them with
	 * trailing spaces removed, so a field of only spaces reads as "".
	 */
	private String readAS(int len, int minChar, int maxChar, boolean allowCR) throws ProtocolException, UnderflowException
	{
		State state = this.mark();
		try
		{
			if (len < 0)
				throw new IllegalArgumentException("Length is negative");

			// Checked before reading so the error message can carry both the requested and the
			// available counts.
			int available = this.availableRead();
			if (available < len)
				throw new UnderflowException("Buffer does not have enough data (requested: %d, available: %d)", len, available);

			byte[] bytes = new byte[len];
			this.read(bytes);

			Utils.UByteRange charRange = new Utils.UByteRange(minChar, maxChar);
			Utils.UByteRange[] acceptedRanges = allowCR ? new Utils.UByteRange[]{charRange, new Utils.UByteRange(0x0D)} : new Utils.UByteRange[]{charRange};
			int invalidIndex;
			if ((invalidIndex = Utils.getInvalidIndex(bytes, acceptedRanges)) != -1)
				throw new ProtocolException("Invalid character (0x%02X) at position %d", bytes[invalidIndex] & 0xFF, invalidIndex);

			// Trailing padding is stripped, so trailing spaces that belong to the value are lost
			// on a round trip.
			return Utils.StringUtils.rtrim(new String(bytes, StandardCharsets.ISO_8859_1));
		} catch (RuntimeException e)
		{
			this.reset(state);
			throw e;
		}
	}

	/**
	 * Escreve caracteres alfabéticos em texto simples (faixa 0x20..0x7E)
	 * <p>Este campo não permite o caractere ASCII CR (0x0D).</p>
	 * <p>Caso a entrada forneça um valor de comprimento maior do que o do
	 * campo, isso é considerado um erro.</p>
	 * <p>Se o tamanho do campo for maior que o comprimento da entrada, os
	 * bytes não utilizados serão preenchidos com caracteres 'espaço' (0x20).</p>
	 *
	 * @throws IllegalArgumentException se <code>len</code> for negativo
	 * @throws ProtocolException se a entrada contiver caracteres inválidos
	 * @throws OverflowException se o valor colocado não couber no campo
	 */
	public final AbecsBuffer writeA(int len, String a) throws ProtocolException, OverflowException
	{
		return this.writeA(len, a, false);
	}

	/**
	 * Escreve caracteres alfabéticos em texto simples (faixa 0x20..0x7E).
	 *
	 * @throws IllegalArgumentException se <code>len</code> for negativo
	 * @throws ProtocolException se a entrada contiver caracteres inválidos
	 * @throws OverflowException se o valor colocado não couber no campo
	 * @see AbecsBuffer#writeA(int, String)
	 */
	public final AbecsBuffer writeA(int len, String s, boolean crOk) throws ProtocolException, OverflowException
	{
		return this.writeAS(len, s, RANGE_A.min, RANGE_A.max, crOk);
	}

	/**
	 * Lê caracteres alfabéticos em texto simples (faixa 0x20..0x7E).
	 * <ul>
	 * <li>O número de caracteres a serem lidos é especificado por {@code len}</li>
	 * <li>A leitura se destina apenas a caracteres ASCII no intervalo
	 * 0x20..0x7E</li>
	 * <li>Ao lidos caracteres não ASCII, será emitido um erro de protocolo</li>
	 * <li>Caracteres à direita com valor 0x20 (espaço) são ignorados</li>
	 * </ul>
	 *
	 * @param len comprimento, em caracteres, a ser lido
	 * @return uma sequência de caracteres contendo o valor ASCII lido
	 * @throws ProtocolException se os caracteres lidos não atenderem aos
	 * requisitos do protocolo (não estiver no intervalo 0x20..0x7E)
	 * @throws UnderflowException caso não haja dados suficientes para a leitura
	 * @throws IllegalArgumentException se {@code len} for negativo
	 */
	public final String readA(int len) throws ProtocolException, UnderflowException
	{
		// Same as readA(len, false): CR is rejected.
		return this.readA(len, false);
	}

	public final String readA(int len, boolean crOk) throws ProtocolException, UnderflowException
	{
		return this.readAS(len, RANGE_A.min, RANGE_A.max, crOk);
	}

	/**
	 * Escreve caracteres texto simples com possível formatação.
	 * <ul>
	 * <li>Alguns campos do protocolo ABECS admitem caracteres adicionais
	 * (acima da faixa ASCII padrão 0x20..0x7E). Esses caracteres não
	 * necessariamente seguem as regras definidas para a formatação de
	 * tabela LP de bits (ISO/IEC 8859-1).</li>
	 * </ul>
	 *
	 * @throws IllegalArgumentException se <code>len</code> for negativo
	 * @throws ProtocolException se a entrada contiver caracteres inválidos
	 * (fora de 0x20..0xFF)
	 * @throws OverflowException se o valor colocado não couber no campo
	 */
	public final AbecsBuffer writeS(int len, String s) throws ProtocolException, OverflowException
	{
		return this.writeS(len, s, false);
	}

	/**
	 * Escreve caracteres especiais em texto simples (faixa 0x20..0xFF).
	 *
	 * @throws IllegalArgumentException se <code>len</code> for negativo
	 * @throws ProtocolException se a entrada contiver caracteres inválidos
	 * @throws OverflowException se o valor colocado não couber no campo
	 * @see AbecsBuffer#writeS(int len, String s)
	 */
	public final AbecsBuffer writeS(int len, String s, boolean crOk) throws ProtocolException, OverflowException
	{
		return this.writeAS(len, s, RANGE_S.min, RANGE_S.max, crOk);
	}

	/**
	 * Lê caracteres estendidos em texto simples (faixa 0x20..0xFF).
	 * <ul>
	 * <li>O número de caracteres a serem lidos é especificado por {@code len}</li>
	 * <li>Ao lidos caracteres não ASCII, será emitido um erro de protocolo</li>
	 * <li>Caracteres à direita com valor 0x20 (espaço) são ignorados</li>
	 * </ul>
	 *
	 * @param len comprimento, em caracteres, a ser lido
	 * @return uma sequência de caracteres contendo o valor ASCII lido
	 * @throws ProtocolException se os caracteres lidos não atenderem aos
	 * requisitos do protocolo (não estiver no intervalo 0x20..0xFF)
	 * @throws UnderflowException caso não haja dados suficientes para a leitura
	 * @throws IllegalArgumentException se {@code len} for negativo
	 */
	public final String readS(int len) throws ProtocolException, UnderflowException
	{
		// Same as readS(len, false): CR is rejected.
		return this.readS(len, false);
	}

	public final String readS(int len, boolean crOk) throws ProtocolException, UnderflowException
	{
		return this.readAS(len, RANGE_S.min, RANGE_S.max, crOk);
	}


	/**
	 * Escreve um campo numérico na forma de texto simples (faixa 0x30..0x39).
	 * <ul>
	 * <li>O comprimento do campo deve ser maior ou igual ao número de algarismos
	 * de {@code value}</li>
	 * <li>Caso o comprimento do campo seja maior do que o requerido, prefixa
	 * zeros ao valor</li>
	 * </ul>
	 *
	 * @throws IllegalArgumentException se <code>len</code> for negativo
	 * @throws ProtocolException se a entrada contiver caracteres inválidos
	 * (não estiver no intervalo 0x30..0x39)
	 * @throws OverflowException se o valor colocado não couber no campo
	 */
	public AbecsBuffer writeN(int len, String value) throws ProtocolException, OverflowException
	{
		// Numeric text field. Values are right-aligned with leading '0' bytes; len 6 and "42"
		// gives "000042".
		State state = this.mark();
		try
		{
			if (len < 0)
				throw new IllegalArgumentException("Length is negative");

			if (value == null)
				value = "";

			// Range checking happens after the length test, so "12a" in a 2-byte field reports
			// overflow, not an invalid character.
			byte[] bytes = value.getBytes(StandardCharsets.US_ASCII);
			if (bytes.length > len)
				throw new OverflowException("Number length (%d) is greater than field length (%d)", bytes.length, len);

			int invalidIndex;
			if ((invalidIndex = Utils.getInvalidIndex(bytes, RANGE_N)) != -1)
				throw new ProtocolException("Invalid character (0x%02X) at position %d", bytes[invalidIndex] & 0xFF, invalidIndex);

			// The padding is written before the digits, unlike A/S fields, which pad after the
			// text.
			int paddingLength = len - bytes.length;
			for (int i = 0; i < paddingLength; i++)
				this.write((byte) 0x30);

			this.write(bytes);
			return this;
		} catch (RuntimeException e)
		{
			this.reset(state);
			throw e;
		}
	}

	/**
	 * Escreve um campo numérico na forma de texto simples.
	 * <ul>
	 * <li>O comprimento do campo deve ser maior ou igual ao número de algarismos
	 * de {@code value}</li>
	 * <li>Caso o comprimento do campo seja maior do que o requerido, prefixa
	 * zeros ao valor</li>
	 * </ul>
	 *
	 * @throws IllegalArgumentException se <code>len</code> for negativo
	 * @throws ProtocolException se a entrada contiver caracteres inválidos
	 * (não estiver no intervalo 0x30..0x39)
	 * @throws OverflowException se o valor colocado não couber no campo
	 */
	public final AbecsBuffer writeN(int len, long value) throws OverflowException
	{
		// A negative value formats with a leading '-'. That fails the digit check and throws
		// ProtocolException.
		return this.writeN(len, String.format("%d", value));
	}

	/**
	 * Escreve um campo numérico na forma de texto simples (faixa 0x30..0x39).
	 * <ul>
	 * <li>O comprimento do campo deve ser maior ou igual ao número de algarismos
	 * de {@code value}</li>
	 * <li>Caso o comprimento do campo seja maior do que o requerido, prefixa
	 * zeros ao valor</li>
	 * </ul>
	 *
	 * @throws IllegalArgumentException se <code>len</code> for negativo
	 * @throws ProtocolException se a entrada contiver caracteres inválidos
	 * (não estiver no intervalo 0x30..0x39)
	 * @throws OverflowException se o valor colocado não couber no campo
	 * @see AbecsBuffer#writeN(int, long)
	 */
	public final AbecsBuffer writeN(int len, BigInteger value) throws OverflowException
	{
		// A null value becomes "", so the field is written as len zeros.
		return this.writeN(len, value == null ? "" : value.toString());
	}

	/**
	 * Lê um campo numérico na forma de texto simples (faixa 0x30..0x39)
	 * <ul>
	 * <li>O número de caracteres a serem lidos é especificado por {@code len}.</li>
	 * <li>Qualquer caractere zero à esquerda será removido.</li>
	 * <li>Caso o campo esteja vazio (vazio ou formado por caracteres zero), o
	 * valor numérico é 0.</li>
	 * <li>O campo pode ter qualquer tamanho (efetivamente sem limite de capacidade).</li>
	 * </ul>
	 *
	 * @throws ProtocolException se os dados lidos não estiverem na faixa 0x30..0x39
	 * @throws UnderflowException caso não haja dados suficientes para a leitura
	 * @throws IllegalArgumentException se {@code len} for negativo
	 */
	public final BigInteger readN(int len) throws ProtocolException, UnderflowException
	{
		String strN = this.readN(len, true);
		// An all-zero or zero-length field trims to "". That is mapped to 0 here because
		// BigInteger rejects an empty string.
		return strN.isEmpty() ? BigInteger.valueOf(0) : new BigInteger(strN);
	}

	/**
	 * With trim set, leading zeros are removed and "0000" comes back as "". Without it, the raw
	 * digits are returned unchanged.
	 */
	public final String readN(int len, boolean trim) throws ProtocolException, UnderflowException
	{
		State state = this.mark();
		try {
			if (len < 0)
				throw new IllegalArgumentException("Length is negative");

			int available = this.availableRead();
			if (available < len)
				throw new UnderflowException("Buffer does not have enough data (requested: %d, available: %d)", len, available);

			byte[] bytes = new byte[len];
			this.read(bytes);

			int i;
			if ((i = Utils.getInvalidIndex(bytes, RANGE_N)) != -1)
				throw new ProtocolException("Invalid byte (0x%02X) at index %d", bytes[i] & 0xFF, i);

			String strN;
			if (trim)
				strN = Utils.StringUtils.ltrim(new String(bytes, StandardCharsets.US_ASCII), '0');
			else
				strN = new String(bytes, StandardCharsets.US_ASCII);

			return strN;
		} catch (RuntimeException e)
		{
			this.reset(state);
			throw e;
		}
	}


	 /*
	 * METODOS AUXILIARES AO READ_CLR
	 */
	public final String readClr(AbecsBuffer bufferOrigem) {
		 // Uses the text form of the source buffer, whose toString reads without consuming. The
		 // first two characters are then dropped.
		 String ret = new String(String.valueOf(bufferOrigem));
		 	int tam = ret.length();

		 System.out.println("ReadCLR retorna " + ret.substring(2));
		 return ret.substring(2);
	}

	/**
	 * Escreve um valor em formato hexadecimal ASCII (faixa 0x30..0x39,
	 * 0x41..0x46, 0x61..0x66).
	 * <ul>
	 * <li>O comprimento do campo deve ser igual ao dobro do número de bytes
	 * de {@code raw}</li>
	 * <li>Caso o comprimento do campo seja maior do que o requerido, preenche
	 * o início com zeros</li>
	 * </ul>
	 *
	 * @throws IllegalArgumentException se <code>len</code> for negativo
	 * ou ímpar
	 * @throws ProtocolException se a entrada contiver caracteres inválidos
	 * (valor fora das faixas especificadas)
	 * @throws OverflowException se o valor colocado não couber no campo
	 */
	public final AbecsBuffer writeH(int len, byte[] a, int off, int count) throws OverflowException
	{
		// A null array is treated as empty. off and count still apply to it, so any nonzero count
		// fails inside the hex conversion.
		if (a == null)
			a = EMPTY_RAW;

		// Each byte becomes two hex digits, so count bytes need len of at least 2*count.
		String hexString = Utils.Hex.toHex(a, off, count, "");
		return this.writeH(len, hexString);
	}

	/**
	 * Escreve um valor em formato hexadecimal ASCII.
	 * <ul>
	 * <li>O comprimento do campo deve ser igual ao dobro do número de bytes
	 * de {@code raw}</li>
	 * <li>Caso o comprimento do campo seja maior do que o requerido,
	 * preenche o início com zeros</li>
	 * </ul>
	 *
	 * @throws IllegalArgumentException se <code>len</code> for negativo
	 * ou ímpar
	 * @throws ProtocolException se a entrada contiver caracteres inválidos
	 * (valor fora das faixas especificadas)
	 * @throws OverflowException se o valor colocado não couber no campo
	 */
	public final AbecsBuffer writeH(int len, byte[] a) throws OverflowException
	{
		if (a == null)
			a = EMPTY_RAW;

		// Covers the whole array; a null array writes len '0' characters.
		return this.writeH(len, a, 0, a.length);
	}

	/**
	 * Escreve um valor em formato hexadecimal ASCII.
	 * <ul>
	 * <li>Letras minúsculas são convertidas em maiúsculas (faixa 0x41..0x46).</li>
	 * <li>Caso o comprimento do campo seja maior do que o requerido, preenche
	 * o início com zeros</li>
	 * </ul>
	 *
	 * @throws IllegalArgumentException se <code>len</code> for negativo
	 * ou ímpar
	 * @throws ProtocolException se a entrada contiver caracteres inválidos
	 * (valor fora das faixas especificadas)
	 * @throws OverflowException se o valor colocado não couber no campo
	 */
	public final AbecsBuffer writeH(int len, String a) throws ProtocolException, OverflowException
	{
		// The mark is taken before the null check, so even an empty input resets cleanly on
		// failure.
		State state = this.mark();
		if (a == null)
			a = "";

		try {
			if (len < 0)
				throw new IllegalArgumentException("Length is negative");

			// An odd length is rejected because each byte takes two hex digits. The input string
			// itself may still be odd: "ABC" with len 4 writes "0ABC".
			if (len % 2 != 0)
				throw new IllegalArgumentException("Field length is not even");

			byte[] bytes = a.getBytes(StandardCharsets.US_ASCII);
			if (bytes.length > len)
				throw new OverflowException("Field length is not enough for given data");

			int invalidCharIndex;
			if ((invalidCharIndex = Utils.getInvalidIndex(bytes, HEX_RANGES)) != -1)
				throw new ProtocolException("Invalid character (0x%02X) at position %d", bytes[invalidCharIndex] & 0xFF, invalidCharIndex);

			// Zero padding goes in front, so the value stays right-aligned, as in numeric fields.
			int paddingLength = len - bytes.length;
			for (int i = 0; i < paddingLength; i++)
				this.write((byte) 0x30);

			// Ensure upper case
			for (int i = 0; i < bytes.length; i++) {
				int ub = bytes[i];
				if (ub >= 'a' && ub <= 'f')
					bytes[i] = (byte) (ub - ('a' - 'A'));
			}

			this.write(bytes);
			return this;
		} catch (RuntimeException e)
		{
			this.reset(state);
			throw e;
		}
	}

	/**
	 * Lê um campo numérico hexadecimal na forma de texto ASCII (faixa 0x30..0x39,
	 * 0x41..0x46, 0x61..0x66).
	 * <ul>
	 * <li>O número de caracteres a serem lidos é especificado por {@code len}.</li>
	 * <li>Se {@code trim} for 'true', qualquer caractere zero à esquerda será removido.</li>
	 * <li>Caso o campo esteja vazio (vazio ou formado por caracteres zero), o
	 * valor numérico é 0.</li>
	 * <li>O campo pode ter qualquer tamanho (efetivamente sem limite de capacidade)</li>
	 * </ul>
	 *
	 * @param len comprimento máximo, em bytes, do conteúdo a ser lido
	 * @param trim se zeros à esquerda devem ser eliminados
	 * @return o texto contendo o valor numérico hexadecimal lido
	 * @throws ProtocolException se os dados lidos não estiverem nas faixas
	 * especificadas (0x30..0x39, 0x41..0x46, 0x61..0x66)
	 * @throws UnderflowException caso não haja dados suficientes para a leitura
	 * @throws IllegalArgumentException se {@code len} for negativo
	 * ou ímpar
	 * @see AbecsBuffer#readX(int)
	 */
	public final String readH(int len, boolean trim) throws ProtocolException, UnderflowException
	{
		// Consumes exactly len characters and keeps their case as read.
		State state = this.mark();
		try {
			if (len < 0)
				throw new IllegalArgumentException("Length is negative");

			if (len % 2 != 0)
				throw new IllegalArgumentException("Field length is not even");

			// readBytes throws UnderflowException when fewer than len bytes remain. The reset then
			// restores the cursor.
			byte[] asciiData = this.readBytes(len);

			int i;
			if ((i = Utils.getInvalidIndex(asciiData, HEX_RANGES)) != -1)
				throw new ProtocolException("Invalid character (0x%02X) at position %d", asciiData[i] & 0xFF, i);

			String strH;
			if (trim) {
				strH = Utils.StringUtils.ltrim(new String(asciiData, StandardCharsets.US_ASCII), '0');
				// After trimming, the digit count is made even again so the result still decodes
				// to whole bytes. For example, "000ABC" trims to "ABC" and becomes "0ABC".
				if (strH.length() % 2 != 0)
					strH = "0" + strH;
			} else
				strH = new String(asciiData, StandardCharsets.US_ASCII);

			return strH;
		} catch (RuntimeException e)
		{
			this.reset(state);
			throw e;
		}
	}

	/**
	 * Lê dados hexadecimais no formato texto simples e retorna uma sequência de bytes.
	 * <ul>
	 * <li>O número de caracteres a serem lidos é especificado por {@code len}.</li>
	 * <li>O comprimento é limitado implicitamente pelo tamanho do buffer ABECS.</li>
	 * </ul>
	 *
	 * @param len comprimento máximo, em bytes, do conteúdo a ser lido
	 * @return um array contendo os bytes lidos
	 * @throws ProtocolException se os dados lidos não estiverem nas faixas
	 * especificadas (0x30..0x39, 0x41..0x46, 0x61..0x66)
	 * @throws UnderflowException caso não haja dados suficientes para a leitura
	 * @throws IllegalArgumentException se {@code len} for negativo
	 * ou ímpar
	 */
	public final byte[] readH(int len) throws ProtocolException, UnderflowException
	{
		// Untrimmed, so len characters give exactly len/2 bytes.
		return Utils.Hex.fromHex(this.readH(len, false));
	}

	/**
	 * Escreve um valor numérico de comprimento fixo (formato X).
	 * <ul>
	 * <li>O campo deve ter a codificação usual de números em complemento de 2</li>
	 * <li>O comprimento do campo deve ser capaz de representar o número (valores
	 * positivo e negativo)</li>
	 * </ul>
	 *
	 * @throws IllegalArgumentException se {@code len} for menor que 0
	 * @throws OverflowException se a entrada não couber no campo
	 */
	public final AbecsBuffer writeX(int len, long value) throws OverflowException
	{
		// The long goes through its decimal text only to build an equivalent BigInteger.
		return this.writeX(len, new BigInteger(Long.toString(value)));
	}

	/**
	 * Escreve um valor numérico de comprimento fixo (formato X).
	 * <ul>
	 * <li>O campo deve ter a codificação usual de números em complemento de 2</li>
	 * <li>A entrada deve ser não-nula. Se for nula, um tamanho fixo com todos os
	 * valores correspondentes a zeros será gerado.</li>
	 * <li>O comprimento do campo deve ser capaz de representar o número (valores
	 * positivo e negativo)</li>
	 * </ul>
	 *
	 * @throws IllegalArgumentException se {@code len} for menor que 0
	 * @throws OverflowException se a entrada não couber no campo
	 */
	public final AbecsBuffer writeX(int len, BigInteger value) throws OverflowException
	{
		// Binary big-endian field of exactly len bytes, with zero bytes in front of the converted
		// value.
		State state = this.mark();
		try {
			if (len < 0)
				throw new IllegalArgumentException("Length is negative");

			byte[] data;
			try {
				// The value has to fit in 8*len bits. Any runtime failure from the conversion is
				// reported as overflow. A null value gives no data bytes, so len zero bytes are
				// written.
				data = (value == null) ? EMPTY_RAW : Utils.toUnsignedByteArray(value, 8 * len);
			} catch (RuntimeException e)
			{
				throw new OverflowException(e, "Field length is not enough for given data");
			}

			// This pads up to len. For example, len 4 and value 0x1234, if converted to two bytes,
			// writes 00 00 12 34.
			for (int i = 0; i < len - data.length; i++)
				this.write((byte) 0x0);

			this.write(data);
			return this;
		} catch (RuntimeException e)
		{
			this.reset(state);
			throw e;
		}
	}

	/**
	 * Lê um valor numérico de comprimento fixo (inteiros sem sinal codificados
	 * na notação usual de complemento de 2), na forma de um BigInteger.
	 * <ul>
	 * <li>O número de bytes a serem lidos é especificado por {@code len}.</li>
	 * <li>O campo pode ter qualquer tamanho (efetivamente sem limite de capacidade)</li>
	 * </ul>
	 *
	 * @param len quantidade de bytes a ser lida
	 * @return um BigInteger contendo o valor numérico lido
	 * @throws IllegalArgumentException se {@code len} for menor que 0
	 * @throws UnderflowException caso não haja dados suficientes para a leitura
	 */
	public final BigInteger readX(int len) throws UnderflowException
	{
		State state = this.mark();
		try
		{
			if (len < 0)
				throw new IllegalArgumentException("Length is negative");

			// BigInteger reads the bytes as signed two's complement, so a single byte 0xFF is -1.
			// It is then passed on with the 8*len-bit field width.
			return Utils.toUnsigned(new BigInteger(this.readBytes(len)), 8 * len);
		} catch (RuntimeException e)
		{
			this.reset(state);
			throw e;
		}
	}

	/**
	 * Escreve um campo binário a partir de um texto hexadecimal.
	 * <ul>
	 * <li>O comprimento do campo é determinado pelo comprimento da entrada</li>
	 * <li>O comprimento é limitado implicitamente pelo tamanho do buffer ABECS.</li>
	 * </ul>
	 *
	 * @throws OverflowException se o valor colocado não couber no campo
	 */
	public final AbecsBuffer writeB(String a) throws OverflowException
	{
		// A null string writes nothing. The hex is decoded as-is, and the field length is just the
		// number of decoded bytes.
		if (a == null)
			a = "";

		return this.writeB(Utils.Hex.fromHex(a));
	}

	/**
	 * Escreve um campo binário.
	 * <ul>
	 * <li>O comprimento do campo é determinado pelo comprimento da entrada</li>
	 * <li>O comprimento é limitado implicitamente pelo tamanho do buffer ABECS.</li>
	 * </ul>
	 *
	 * @throws OverflowException se o valor colocado não couber no campo
	 */
	public final AbecsBuffer writeB(byte[] a) throws OverflowException
	{
		if (a == null)
			a = EMPTY_RAW;

		return this.writeB(a, 0, a.length);
	}

	/**
	 * Escreve um campo binário.
	 * <ul>
	 * <li>O comprimento é limitado implicitamente pelo tamanho do buffer ABECS.</li>
	 * </ul>
	 *
	 * @throws OverflowException se o valor colocado não couber no campo
	 */
	public final AbecsBuffer writeB(byte[] a, int off, int count) throws OverflowException
	{
		if (a == null)
			a = EMPTY_RAW;

		// The write is all or nothing: if count exceeds the free space, nothing is stored.
		this.write(a, off, count);
		return this;
	}

	/**
	 * Lê uma sequência arbitrária de bytes do buffer.
	 * <ul>
	 * <li>O número de bytes a serem lidos é especificado por {@code len}.</li>
	 * <li>O campo pode ter qualquer tamanho (efetivamente sem limite de capacidade)</li>
	 * </ul>
	 *
	 * @param len comprimento máximo, em bytes, do conteúdo a ser lido
	 * @return um byte array contendo os dados lidos
	 * @throws UnderflowException caso não haja dados suficientes para a leitura
	 */
	public final byte[] readB(int len) throws UnderflowException
	{
		return this.readBytes(len);
	}

	/**
	 * Escreve um parâmetro genérico de acordo com as convenções do protocolo ABECS.
	 * <ul>
	 * <li>A entrada nula é ignorada.</li>
	 * </ul>
	 *
	 * @throws OverflowException se não houver espaço suficiente no buffer para escrita
	 * @see Parameter#writeInto(AbecsBuffer)
	 */
	public final AbecsBuffer writeParameter(Parameter param) throws OverflowException
	{
		// A null parameter writes nothing and is not an error.
		if (param != null)
			param.writeInto(this);

		return this;
	}

	/**
	 * Lê um parâmetro genérico de acordo com as convenções do protocolo ABECS.
	 *
	 * @throws UnderflowException se não houver bytes suficientes para a leitura
	 * @see Parameter#readParameter(AbecsBuffer)
	 */
	public final <P extends Parameter> P readParameter() throws UnderflowException
	{
		return Parameter.readParameter(this);
	}
}
