package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.util.Locale;

/**
 * GEN/04/02 - On-the-fly command send.
 *
 * <p>
 * Allows the POS to directly send an APDU command to a specific slot in the
 * PIN pad.
 */
public final class GEN0402 extends Command {
	/**
	 * Every GEN command shares this id; it is used both to send and to match the reply.
	 */
	private static final String ID = "GEN";

	private final int slot;
	private final String apdu;
	private final String cmdDat;
	private final int le;

	/**
	 * Packet response.
	 */
	public static final class Response extends br.com.alvonia.gpinpad.Response {
		private final int slot;
		private final String sw;
		private final String rspDat;

		/**
		 * Only an OK reply with the GEN id is parsed. Otherwise slot is -1 and sw and rspDat are
		 * null.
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
					this.sw = buffer.readH(4, false); // 2 bytes = SW1-SW2
					// The response length is given in bytes and read as twice as many hex digits.
					// For example, a la of 5 reads 10 digits.
					final int la = buffer.readN(3).intValue();
					this.rspDat = buffer.readH(la * 2, false); // bytes to hex digits
				} finally {
					buffer.reset(state);
				}
			} else {
				this.slot = -1;
				this.sw = null;
				this.rspDat = null;
			}
		}

		/**
		 * Gets the value of the G0402_SLOT field.
		 *
		 * @return the value of the G0402_SLOT field.
		 */
		public int getSlot() {
			return slot;
		}

		/**
		 * Gets value of the G0402_SW field.
		 *
		 * @return value of the G0402_SW field.
		 */
		public String getSW() {
			return sw;
		}

		/**
		 * Gets value of the G0402_RSPDAT field.
		 *
		 * @return value of the G0402_RSPDAT field.
		 */
		public String getRspDat() {
			return rspDat;
		}

		/**
		 * Gets the command associated with this response.
		 *
		 * @return the command associated with this response.
		 */
		@Override
		public GEN0402 getCommand() {
			return (GEN0402) super.getCommand();
		}

		@Override
		public String toString() {
			String base2str = getId().equals("ERR") ? "ERR" : "GEN/04/02";
			if (getStatus() != null)
				base2str = String.format("[%s] RSP_STAT: ST_%s", base2str, getStatus().name());
			else
				base2str = String.format("[%s] RSP_STAT: %d", base2str, getStatusCode());
			if (getStatus() != Status.OK)
				return base2str;
			return String.format("%s { G0402_SLOT: %d, G0402_SW: %s, G0402_RSPDAT: %s }", base2str, slot, sw,
					rspDat.isEmpty() ? "\"\"" : rspDat);
		}
	}

	/* Builds the payload data of this command */
	private final Builder builder = new Builder() {
		@Override
		protected AbecsBuffer buildCLRDATA() {
			// A null cmdDat is sent as empty, with a cmdDat length of 0.
			final String mCmdDat = GEN0402.this.cmdDat == null ? "" : GEN0402.this.cmdDat;

			final int cmdDatLen = mCmdDat.length(); // cmdDat: max: 510

			// The fixed part is 3+3+2+3+2+1+8+3+3 = 28 bytes. The cmd ID length counts 22 + cmdDat
			// and the data length 17 + cmdDat. For example, 4 hex digits give 26 and 21.
			return new AbecsBuffer(28 + cmdDatLen).writeA(3, "GEN") // ABECS applet: GEN
					.writeN(3, 3 + 2 + 1 + 3 + 13 + cmdDatLen) // cmd ID length
					.writeN(2, 4L) // cmd ID: 04 (dec)
					.writeN(3, 2 + 1 + 8 + 3 + cmdDatLen + 3) // data length
					.writeA(2, "02") // command code
					.writeN(1, slot) // slot
					.writeH(8, apdu) // apdu (H8)
					.writeN(3, cmdDatLen / 2) // cmdDat length
					.writeH(cmdDatLen, mCmdDat) // cmdDat
					.writeN(3, le); // le
		}
	};

	/**
	 * Creates a new command instance.
	 *
	 * @param slot     the slot number of the ICC.
	 * @param apdu     the APDU command.
	 * @param cmdDat   the data to be sent to the ICC.
	 * @param le       the length to read from the ICC. Max 256 bytes.
	 * @throws IllegalArgumentException if some parameter is invalid.
	 */
	@Deprecated
	public GEN0402(final int slot, final String apdu, final String cmdDat, final int le) {
		super(ID, false);

		// This slot range is 0 to 8, narrower than the 0 to 9 that GEN0401 allows.
		if (slot < 0 || slot > 8)
			throw new IllegalArgumentException(String.format("Invalid G0402_SLOT: %d (min: 0, max: 8)", slot));
		try {
			// The APDU header must be exactly 8 hex digits. This check also guarantees that apdu
			// is not null when it is upper-cased below.
			if (apdu == null || apdu.trim().isEmpty())
				throw new IllegalArgumentException("Null/empty value");
			if (apdu.length() != 8)
				throw new IllegalArgumentException(String.format("Invalid length: %d (expected: 8)", apdu.length()));
			Builder.validateH(8, apdu);
		} catch (final IllegalArgumentException e) {
			String reason = e.getMessage();
			reason = Character.toLowerCase(reason.charAt(0)) + reason.substring(1);
			throw new IllegalArgumentException("Invalid G0402_APDU: " + reason);
		}
		try {
			// cmdDat may be null, but otherwise it must be hex of at most 510 digits.
			Builder.validateH(510, cmdDat);
		} catch (final IllegalArgumentException e) {
			String reason = e.getMessage();
			reason = Character.toLowerCase(reason.charAt(0)) + reason.substring(1);
			throw new IllegalArgumentException("Invalid G0402_CMDDAT: " + reason);
		}
		// Le is sent as a 3-digit field and limited to 0 to 256.
		if (le < 0 || le > 256)
			throw new IllegalArgumentException(String.format("Invalid G0402_LE: %d (min: 0, max: 256)", le));
		this.slot = slot;
		this.apdu = apdu.toUpperCase(Locale.ROOT);
		this.cmdDat = cmdDat == null ? null : cmdDat.toUpperCase(Locale.ROOT);
		this.le = le;
	}

	/**
	 * Gets the slot number of the ICC.
	 *
	 * @return the slot number of the ICC.
	 */
	public int getSlot() {
		return slot;
	}

	/**
	 * Gets the APDU command.
	 *
	 * @return the APDU command.
	 */
	public String getAPDU() {
		return apdu;
	}

	/**
	 * Gets the data to be sent to the ICC.
	 *
	 * @return the data to be sent to the ICC.
	 */
	public String getCmdDat() {
		return cmdDat;
	}

	/**
	 * Gets the length to read from the ICC. Max 256 bytes.
	 *
	 * @return the length to read from the ICC. Max 256 bytes.
	 */
	public int getLe() {
		return le;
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
	 * Returns a {@code String} representation of this command object.
	 *
	 * @return a {@code String} representation of this command object.
	 */
	@Override
	public String toString() {
		return String.format("[GEN/04/02] { G0402_SLOT: %d, G0402_APDU: %s, G0402_CMDDAT: %s, G0402_LE: %d }", slot,
				apdu, cmdDat == null ? "(null)" : cmdDat.isEmpty() ? "\"\"" : cmdDat, le);
	}
}
