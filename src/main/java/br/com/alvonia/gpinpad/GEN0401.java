package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * GEN/04/01 - ICC slot control.
 *
 * <p>
 * Allows the POS to turn on/off an ICC slot and retrieve an ICC ATR (Answer to
 * Reset, if powered).
 */
public final class GEN0401 extends Command {
	/**
	 * Every GEN command shares this id; it is used both to send and to match the reply.
	 */
	private static final String ID = "GEN";

	private final Operation operation;
	private final int slot;

	/**
	 * ICC slot operation to be performed.
	 */
	public enum Operation {
		/**
		 * Power-on ICC slot.
		 */
		POWER_ON(0x01), // 1
		/**
		 * Reset ICC slot.
		 */
		RESET(0x02), // 2
		/**
		 * Power-off ICC slot.
		 */
		POWER_OFF(0x03), // 3
		/**
		 * Get current status of ICC slot.
		 */
		GET_STATUS(0x04); // 4

		/**
		 * Reverse lookup from the numeric code, filled once when the class loads. An unknown code
		 * gives null.
		 */
		private static final Map<Integer, Operation> MAP = new HashMap<Integer, Operation>();

		static {
			for (final Operation oper : Operation.values())
				MAP.put(Integer.valueOf(oper.code), oper);
		}

		/**
		 * Gets an instance of {@code Operation} represented by {@code code}.
		 *
		 * @param code The code of the operation.
		 * @return An instance of {@code Operation} represented by {@code code}.
		 */
		public static Operation getInstance(final int code) {
			return MAP.get(Integer.valueOf(code));
		}

		private final int code;

		Operation(final int code) {
			this.code = code;
		}

		/**
		 * Gets the code of the operation.
		 *
		 * @return The code of the operation.
		 */
		public int getCode() {
			return code;
		}

		@Override
		public String toString() {
			return name();
		}
	}

	/**
	 * ICC slot current status.
	 */
	public enum IccStatus {
		/**
		 * ICC is not present.
		 */
		ABSENT(0x00), // 0
		/**
		 * ICC is present.
		 */
		PRESENT(0x01), // 1
		/**
		 * Muted ICC.
		 */
		MUTE(0x02), // 2
		/**
		 * Active ICC.
		 */
		ACTIVE(0x03), // 3
		/**
		 * ICC gave no response.
		 */
		NO_RESPONSE(0x04); // 4

		/**
		 * Reverse lookup from the status code. getIccStatus returns null for a code the enum does
		 * not list.
		 */
		private static final Map<Integer, IccStatus> MAP = new HashMap<Integer, IccStatus>();

		static {
			for (final IccStatus iccStatus : IccStatus.values())
				MAP.put(Integer.valueOf(iccStatus.code), iccStatus);
		}

		/**
		 * Gets an instance of {@code IccStatus} represented by {@code code}.
		 *
		 * @param code The code of the status.
		 * @return An instance of {@code IccStatus} represented by {@code code}.
		 */
		public static IccStatus getInstance(final int code) {
			return MAP.get(Integer.valueOf(code));
		}

		private final int code;

		IccStatus(final int code) {
			this.code = code;
		}

		/**
		 * Gets the code of the status.
		 *
		 * @return The code of the status.
		 */
		public int getCode() {
			return code;
		}

		@Override
		public String toString() {
			return name();
		}
	}

	/**
	 * Packet response.
	 */
	public static final class Response extends br.com.alvonia.gpinpad.Response {
		private final int slot;
		private final int iccStatusCode;
		private final String atr;

		/**
		 * Only an OK reply with the GEN id is parsed. Otherwise slot and status code hold -1 and
		 * atr is null.
		 */
		private Response(final br.com.alvonia.gpinpad.Response rawResponse) {
			super(rawResponse);
			if (getId().equals(ID) && getStatus() == Status.OK) {
				final AbecsBuffer buffer = getPayloadData();
				final Buffer.State state = buffer.mark();
				try {
					buffer.readN(3);
					buffer.readN(3);
					this.slot = buffer.readN(1).intValue();
					this.iccStatusCode = buffer.readN(1).intValue();
					// The ATR length is given in bytes and doubled to hex digits. For example, 10
					// bytes become 20 digits.
					final int atrLen = buffer.readN(2).intValue() * 2; // bytes to hex digits
					// The ATR field is always 72 digits wide, padded past the real ATR, so the
					// full width is read before trimming to atrLen.
					final String mATR = buffer.readH(72, false); // 36 bytes max = 72 nibbles
					this.atr = mATR.substring(0, atrLen);
				} finally {
					buffer.reset(state);
				}
			} else {
				this.slot = -1;
				this.iccStatusCode = -1;
				this.atr = null;
			}
		}

		/**
		 * Gets the value of the G0401_SLOT field.
		 *
		 * @return the value of the G0401_SLOT field.
		 */
		public int getSlot() {
			return slot;
		}

		/**
		 * Gets the value of the G0401_STAT field as a number (integer).
		 *
		 * @return the value of the G0401_STAT field as a number (integer).
		 */
		public int getIccStatusCode() {
			return iccStatusCode;
		}

		/**
		 * Gets the value of the G0401_STAT field as a enumerated value.
		 *
		 * @return the value of the G0401_STAT field as a enumerated value.
		 */
		public IccStatus getIccStatus() {
			return IccStatus.getInstance(iccStatusCode);
		}

		/**
		 * Gets the value of the G0401_ATR field.
		 *
		 * @return the value of the G0401_ATR field.
		 */
		public String getATR() {
			return atr;
		}

		/**
		 * Gets the command associated with this response.
		 *
		 * @return the command associated with this response.
		 */
		@Override
		public GEN0401 getCommand() {
			return (GEN0401) super.getCommand();
		}

		@Override
		public String toString() {
			String base2str = getId().equals("ERR") ? "ERR" : "GEN/04/01";
			if (getStatus() != null)
				base2str = String.format("[%s] RSP_STAT: ST_%s", base2str, getStatus().name());
			else
				base2str = String.format("[%s] RSP_STAT: %d", base2str, getStatusCode());
			if (getStatus() != Status.OK)
				return base2str;
			final IccStatus status = getIccStatus();
			// An unknown status code prints only its number, without a name.
			return String.format("%s { G0401_SLOT: %d, G0401_STAT: %d%s, G0401_ATR: %s }", base2str, slot,
					iccStatusCode, status == null ? "" : String.format(" (%s)", status.name()), atr);
		}
	}

	/* Builds the payload data of this command */
	private final Builder builder = new Builder() {
		@Override
		protected AbecsBuffer buildCLRDATA() {
			// Layout is 3+3+2+3+2+1+1 = 15 bytes. The cmd ID length of 9 is 2+3+2+1+1, and the
			// data length of 4 is 2+1+1.
			return new AbecsBuffer(15).writeA(3, "GEN") // ABECS applet: GEN
					.writeN(3, 9L) // cmd ID length
					.writeN(2, 4L) // cmd ID: 04 (dec)
					.writeN(3, 4L) // data length
					.writeA(2, "01") // command code
					.writeN(1, operation.code) // oper
					.writeN(1, slot); // slot
		}
	};

	/**
	 * Creates a new command instance.
	 *
	 * @param operation ICC slot operation to be performed.
	 * @param slot      slot number of the ICC.
	 * @throws IllegalArgumentException if some parameter is invalid.
	 */
	@Deprecated
	public GEN0401(final Operation operation, final int slot) {
		super(ID, false);

		if (operation == null)
			throw new IllegalArgumentException("Operation cannot be null");
		// The slot is a single numeric digit.
		if (slot < 0 || slot > 9)
			throw new IllegalArgumentException(String.format("Invalid slot: %d (min: 0, max: 9)", slot));
		this.operation = operation;
		this.slot = slot;
	}

	/**
	 * Gets the ICC slot operation to be performed.
	 *
	 * @return ICC slot operation to be performed.
	 */
	public Operation getOperation() {
		return operation;
	}

	/**
	 * Gets the slot number of the ICC.
	 *
	 * @return slot number of the ICC.
	 */
	public int getSlot() {
		return slot;
	}

	/**
	 * Gets the value of the <i>payload data</i> field that will be used in the
	 * {@linkplain #send(Connection) send} operation.
	 *
	 * @return the value of the <i>payload data</i> field that will be used in the
	 *         {@linkplain #send(Connection) send} operation.
	 */
	@Override
	protected AbecsBuffer getCLRDATA() {
		return builder.getCLRDATA();
	}

	/**
	 * <b>INTERNAL USE ONLY.</b><br>
	 * Reads the response packet.
	 *
	 * @param connection the connection with the PIN pad.
	 * @throws IOException on I/O errors.
	 */
	@Override
	protected Response readResponse(final Connection connection) throws IOException {
		return new Response(super.readResponse(connection));
	}

	/**
	 * <b>This method may block. Invoke it carefully.</b><br>
	 * Sends the command and waits for the response.
	 *
	 * @param connection the connection with the PIN pad.
	 * @return the response.
	 * @throws IOException on I/O errors, <i>no response</i>.
	 * @see Response
	 */
	@Override
	public Response send(final Connection connection) throws IOException {
		return (Response) super.send(connection);
	}

	/**
	 * Returns a {@code String} representation of this command object.
	 *
	 * @return a {@code String} representation of this command object.
	 */
	@Override
	public String toString() {
		return String.format("[GEN/04/01] { G0401_OPER: %d (%s), G0401_SLOT: %d }", operation.code, operation.name(),
				slot);
	}
}
