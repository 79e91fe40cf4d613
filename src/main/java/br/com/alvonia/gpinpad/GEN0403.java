package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Implementa o comando <b>GEN0403</b>. Função capaz de capturar o PIN digitado pelo usuário, de
 * acordo com o formato especificado. Os parâmetros possíveis são:
 * <pre>
 *   G0403_SLOT: número do slot da chave. É um valor entre 0 e 8.
 *   G0403_APDU: APDU (8 caracteres hexadecimais).
 * G0403_FORMAT: código do formato do PIN block.
 *    G0403_MIN: comprimento mínimo do PIN.
 *    G0403_MAX: comprimento máximo do PIN.
 * G0403_PINMSG: mensagem exibida na captura do PIN.
 * </pre>
 */
public final class GEN0403 extends Command {
	/** Identificador do comando <b>ABECS</b>. */
	static final String ID = "GEN";

	/** Define os possíveis formatos de PIN Blocks. */
	public enum PinBlkFmt {
		/** Formato ISO-9564 (formato 0). */
		ISO_0('0'),

		/** Formato ISO-9564 (formato 2). */
		ISO_2('2'),

		/** Formato ASCII. */
		ASCII('A');

		/** Mapeamento de códigos para eventuais recuperações. */
		private static final Map<Character, PinBlkFmt> MAP = new HashMap<>();

		static {
			for (PinBlkFmt fmt : values()) {
				MAP.put(fmt.code, fmt);
			}
		}

		/**
		 * Recupera uma instância <b>PinBlkFmt</b> pelo {@link #getCode() código}, a qual pode ser
		 * nula se não for possível mapear o código recebido.
		 *
		 * @param code O código do formato de PIN bloqueado.
		 * @return A instância encontrada ou nulo, se não houver o mapeamento pedido.
		 */
		public static PinBlkFmt getInstance(char code) {
			// Retorna eventual valor mapeado...
			return MAP.get(code);
		}

		/** Formato de PIN bloqueado. */
		private final char code;

		/**
		 * Inicializa o formato de PIN bloqueado.
		 *
		 * @param code Formato de PIN bloqueado.
		 */
		PinBlkFmt(char code) {
			this.code = code;
		}

		/**
		 * @return Retorna o formato de PIN bloqueado das mensagens <b>ABECS</b>.
		 */
		public char getCode() {
			return code;
		}

		// docs omitido (o mesmo da classe).
		@Override
		public String toString() {
			// Retorna somente a identificação da constante...
			return name();
		}
	}

	/** Contém a resposta e seus dados, se houver. */
	public static final class Response extends br.com.alvonia.gpinpad.Response {
		/** Mensagem assíncrona, se houver. */
		private final String notification;

		/** Número do <i>slot</i> (G0403_SLOT). */
		private final int slot;

		/** Valor de G0403_SW. */
		private final String sw;

		/**
		 * Identifica o comando <b>GEN0403</b> e define a resposta para ele.
		 *
		 * @param rawResponse Dados da resposta.
		 */
		private Response(br.com.alvonia.gpinpad.Response rawResponse) {
			// Inicializa a resposta...
			super(rawResponse);

			// Valida a identificação e o status...
			if (getId().equals("GEN") && (getStatus() == Status.OK)) {
				// 3 -> (ignorado).
				// 3 -> (ignorado).
				// 1 -> G0403_SLOT.
				// 4 -> G0403_SW.
				notification = null;
				// Response layout after the payload header: two 3-digit numeric fields that are
				// skipped, then a 1-digit slot and 4 hex characters of status word.
				AbecsBuffer buffer = getPayloadData();
				// The read position is marked and restored in finally so that the shared payload
				// buffer can be parsed again by other readers, even if a read throws.
				Buffer.State state = buffer.mark();
				try {
					buffer.readN(3);
					buffer.readN(3);
					slot = buffer.readN(1).intValue();
					sw = buffer.readH(4, false);
				} finally {
					buffer.reset(state);
				}
			} else {
				// On error or notification, slot is -1 and sw is null; callers must check the
				// status before trusting these values.
				slot = -1;
				sw = null;
				notification = getId().equals("NTM") ?
					((Notification)rawResponse).getMessage() :
					null;
			}
		}

		/**
		 * @return Mensagem assíncrona (NTM), se houver.
		 */
		public String getNotification() {
			return notification;
		}

		/**
		 * @return Número do <i>slot</i> (G0403_SLOT).
		 */
		public int getSlot() {
			return slot;
		}

		/**
		 * @return Valor de G0403_SW.
		 */
		public String getSW() {
			return sw;
		}

		// docs omitido (o mesmo da classe).
		@Override
		public GEN0403 getCommand() {
			return (GEN0403)super.getCommand();
		}

		// docs omitido (o mesmo da classe).
		@Override
		public String toString() {
			if (getId().equals("NTM")) {
				// Converte a mensagem para 'String'...
				return new Notification(this).toString();
			}

			// An ERR id keeps the "ERR" label, so error replies print differently from real GEN
			// replies.
			String base2str = getId().equals("ERR") ? "ERR" : "GEN/04/03";
			if (getStatus() != null) {
				base2str = String.format("[%s] RSP_STAT: ST_%s", base2str, getStatus().name());
			} else {
				base2str = String.format("[%s] RSP_STAT: %d", base2str, getStatusCode());
			}

			// Se não houver resposta, não prossegue...
			if (getStatus() != Status.OK) {
				return base2str;
			}
			return String.format(
				"%s { G0403_SLOT: %d, G0403_SW: %s }",
				base2str, slot, sw			);
		}
	}

	/** Criador do corpo do comando (CLRDATA). */
	private final Builder builder = new Builder() {
		@Override
		protected AbecsBuffer buildCLRDATA() {
			// Fixed size 59 is the sum of the fields below: 3+3+2+3+2+1+8+1+2+2+32. The declared
			// lengths are nested, so 53 counts everything after the first two fields and 48 counts
			// everything after the subcommand size field. Changing any field width means updating
			// all three numbers.
			return new AbecsBuffer(59)
				// 3  -> identificador do comando.
				.writeA(3, "GEN")
				// 3  -> tamanho dos dados (53).
				.writeN(3, 53L)
				// 2  -> 04.
				.writeN(2, 4L)
				// 3  -> tamanho do subcomando (48).
				.writeN(3, 48L)
				// 2  -> 03.
				.writeA(2, "03")
				// 1  -> G0403_SLOT.
				.writeN(1, GEN0403.this.slot)
				// 8  -> G0403_APDU.
				.writeH(8, GEN0403.this.apdu)
				// 1  -> G0403_FORMAT.
				.writeA(1, Character.toString(GEN0403.this.formatCode))
				// 2  -> G0403_MIN.
				.writeN(2, GEN0403.this.min)
				// 2  -> G0403_MAX.
				.writeN(2, GEN0403.this.max)
				// 32 -> G0403_PINMSG.
				.writeS(32, GEN0403.this.pinMsg);
		}
	};

	/** Número do <i>slot</i> (G0403_SLOT). */
	private final int slot;

	/** APDU (G0403_APDU). */
	private final String apdu;

	/** Código do formato de PIN bloqueado. */
	private final char formatCode;

	/** Tamanho mínimo aceito para o PIN. */
	private final int min;

	/** Tamanho máximo aceito para o PIN. */
	private final int max;

	/** Mensagem exibida na captura do PIN (G0403_PINMSG). */
	private final String pinMsg;

	/**
	 * Constrói o comando.
	 *
	 * @param slot Número do <i>slot</i> (0 a 8).
	 * @param apdu APDU (8 caracteres hexadecimais).
	 * @param formatCode Formato do PIN bloqueado.
	 * @param min O valor mínimo do PIN.
	 * @param max O valor máximo do PIN.
	 * @param pinMsg Mensagem exibida na captura do PIN.
	 */
	@Deprecated
	public GEN0403(int slot, String apdu, char formatCode, int min, int max, String pinMsg) {
		super(ID, true);

		// Validação de parâmetros...
		String currentProp = "G0403_SLOT";
		// Each check sets currentProp before it runs, so the catch block can name the parameter
		// that failed. Keep that order when adding checks.
		try {
			// SLOT.
			if ((slot < 0) || (slot > 8)) {
				throw new IllegalArgumentException(String.format(
					"Invalid value: %d (min: 0, max: %d)",
					slot, 8	            ));
			}

			// APDU.
			currentProp = "G0403_APDU";
			if (apdu == null) {
				throw new IllegalArgumentException("Value cannot be null");
			} else if (apdu.length() != 8) {
				throw new IllegalArgumentException(String.format(
					"Invalid length: %d (expected: 8)", apdu.length()
				));
			}
			Builder.validateH(8, apdu);

			// FORMAT.
			currentProp = "G0403_FORMAT";
			int index;
			// The format code is checked against the hex character ranges, so codes such as '0',
			// '2' or 'A' pass even when they are not a PinBlkFmt constant.
			byte[] formatRaw = Character.toString(formatCode).getBytes(StandardCharsets.US_ASCII);
			if ((index = Utils.getInvalidIndex(formatRaw, AbecsBuffer.HEX_RANGES)) != -1) {
				throw new IllegalArgumentException(String.format(
					"Invalid char (0x%02x)", formatRaw[index]
				));
			}

			// MAX.
			currentProp = "G0403_MAX";
			// MAX is validated before MIN, so a bad max is reported first. The min > max
			// comparison runs only after both fit in 2 digits (0 to 99).
			Builder.validateN(2, max);

			// MIN.
			currentProp = "G0403_MIN";
			Builder.validateN(2, min);
			if (min > max) {
				throw new IllegalArgumentException("Minimum value is greater then maximum one");
			}

			// MSG.
			currentProp = "G0403_PINMSG";
			if (pinMsg == null) {
				throw new IllegalArgumentException("Value cannot be null");
			} else if (pinMsg.trim().isEmpty()) {
				throw new IllegalArgumentException("Value cannot be empty");
			}
			Builder.validateS(32, pinMsg);

			// Guarda...
			this.slot = slot;
			// The APDU is stored in upper case so that both the built frame and toString show a
			// single form.
			this.apdu = apdu.toUpperCase(Locale.ROOT);
			this.formatCode = formatCode;
			this.min = min;
			this.max = max;
			this.pinMsg = pinMsg;
		} catch (IllegalArgumentException e) {
			// Deixa a primeira letra da mensagem em minúscula...
			String reason = e.getMessage();
			// This assumes every wrapped message is non-empty; an empty message would make
			// charAt(0) throw.
			reason = Character.toLowerCase(reason.charAt(0)) + reason.substring(1);

			// Lança a referência correta e a razão...
			throw new IllegalArgumentException(String.format(
				"Invalid property: %s (%s)", currentProp, reason
			));
		}
	}

	/**
	 * Constrói o comando.
	 *
	 * @param slot Número do <i>slot</i> (0 a 8).
	 * @param apdu APDU (8 caracteres hexadecimais).
	 * @param format Formato do PIN bloqueado.
	 * @param min O valor mínimo do PIN.
	 * @param max O valor máximo do PIN.
	 * @param pinMsg Mensagem exibida na captura do PIN.
	 */
	@Deprecated
	public GEN0403(int slot, String apdu, PinBlkFmt format, int min, int max, String pinMsg) {
		// A null format throws NullPointerException here, before any validation runs.
		this(slot, apdu, format.code, min, max, pinMsg);
	}

	/**
	 * @return Número do <i>slot</i> (G0403_SLOT).
	 */
	public int getSlot() {
		return slot;
	}

	/**
	 * @return APDU (G0403_APDU).
	 */
	public String getAPDU() {
		return apdu;
	}

	/**
	 * Código do formato do bloqueio do PIN.
	 *
	 * @return O código do formato.
	 * @see PinBlkFmt#getCode()
	 */
	public char getFormatCode() {
		return formatCode;
	}

	/**
	 * Recupera o formato de bloqueio do PIN.
	 *
	 * @return O formato de bloqueio ou nulo caso o formato não seja reconhecido.
	 * @see PinBlkFmt#getInstance(char)
	 */
	public PinBlkFmt getFormat() {
		// Returns null for codes that are valid hex but are not mapped to a constant.
		return PinBlkFmt.getInstance(formatCode);
	}

	/**
	 * @return Tamanho mínimo aceito para o PIN.
	 */
	public int getMin() {
		return min;
	}

	/**
	 * @return Tamanho máximo aceito para o PIN.
	 */
	public int getMax() {
		return max;
	}

	/**
	 * @return Mensagem exibida na captura do PIN (G0403_PINMSG).
	 */
	public String getPinMsg() {
		return pinMsg;
	}

	// docs omitido (o mesmo da classe).
	@Override
	protected AbecsBuffer getCLRDATA() {
		// Delega o montagem...
		return builder.getCLRDATA();
	}

	// docs omitido (o mesmo da classe).
	@Override
    public Response send(Connection connection) throws IOException {
		return (Response)super.send(connection);
	}

	// docs omitido (o mesmo da classe).
	@Override
	public Response readResponse(Connection connection) throws IOException {
		br.com.alvonia.gpinpad.Response response = super.readResponse(connection);
		// A null raw response stays null instead of being wrapped.
		return (response == null) ? null : new Response(response);
	}

	// docs omitido (o mesmo da classe).
	@Override
	public String toString() {
		// Constante do formato, se conhecida...
		PinBlkFmt pinBlkFmt = PinBlkFmt.getInstance(formatCode);

		// Informações...
		return String.format(
			"[GEN/04/03] { G0403_SLOT: %d, " +
			"G0403_APDU: %s, G0403_FORMAT: %c%s, G0403_MIN: %d, G0403_MAX: %d, G0403_PINMSG: \"%s\" }",
			slot,
			apdu,
			formatCode, (pinBlkFmt == null) ? "" : (String.format(" (%s)", pinBlkFmt.name())),
			min, max, pinMsg
		);
	}
}
