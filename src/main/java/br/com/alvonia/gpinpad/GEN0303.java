package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.util.Locale;

public final class GEN0303 extends Command {
	/**
	 * Every GEN command shares this id; it is used both to send and to match the reply.
	 */
	private static final String ID = "GEN";

	// PAN working key taken from the connection on send; when set, the input is decrypted with it
	DWK.WkPAN wkPAN;

	private final int index;
	private final String input;

	/**
	 * Packet response.
	 */
	public static final class Response extends br.com.alvonia.gpinpad.Response {
		private final String ksn;
		private final String output;

		/**
		 * Only an OK reply with the GEN id is parsed; otherwise both ksn and output stay null.
		 */
		private Response(final br.com.alvonia.gpinpad.Response rawResponse) {
			super(rawResponse);
			if (getId().equals(ID) && getStatus() == Status.OK) {
				final AbecsBuffer buffer = getPayloadData();
				final Buffer.State state = buffer.mark();
				try {
					buffer.readN(3);
					final int outLen = buffer.readN(3).intValue();
					// The KSN takes a fixed 20 digits. The output is whatever remains of outLen;
					// for example, an outLen of 36 leaves 16.
					this.ksn = buffer.readH(20, false);
					this.output = buffer.readH(outLen - 20, false);
				} finally {
					buffer.reset(state);
				}
			} else {
				this.ksn = null;
				this.output = null;
			}
		}

		/**
		 * Gets the G0303_KSN (Key Serial Number).
		 *
		 * @return the G0303_KSN.
		 */
		public String getKSN() {
			return ksn;
		}

		public String getOutput() {
			return output;
		}

		/**
		 * Gets the command associated with this response.
		 *
		 * @return the command associated with this response.
		 */
		@Override
		public GEN0303 getCommand() {
			return (GEN0303) super.getCommand();
		}

		@Override
		public String toString() {
			String base2str = getId().equals("ERR") ? "ERR" : "GEN/03/03";
			if (getStatus() != null)
				base2str = String.format("[%s] RSP_STAT: ST_%s", base2str, getStatus().name());
			else
				base2str = String.format("[%s] RSP_STAT: %d", base2str, getStatusCode());
			if (getStatus() != Status.OK)
				return base2str;
			return String.format("%s { G0303_KSN: %s, G0303_OUTPUT: %s }", base2str, ksn, output);
		}
	}

	/**
	 * Creates a new command instance.
	 *
	 * @param index the selected DUKPT index; the range of valid values is from 0 to
	 *              99.
	 * @param input hex-encoded string whose length is a multiple of 16, either in
	 *              clear-text or encrypted with the PAN working key (from DWK
	 *              command).
	 * @throws IllegalArgumentException if some parameter is invalid.
	 */
	@Deprecated
	public GEN0303(final int index, final String input) {
		super(ID, false);

		// The index is sent as a 2-digit field.
		if (index < 0 || index > 99)
			throw new IllegalArgumentException(String.format("Invalid index: %d (min: 0, max: 99)", index));
		final String mInput = input == null ? "" : input;
		// The input is checked in whole groups of 16 hex digits (8 bytes). The ECB decryption in
		// getCLRDATA works on these blocks.
		if (mInput.length() % 16 != 0)
			throw new IllegalArgumentException(String.format("Invalid input length: %d (must be a multiple of 16)",
					mInput.length()));
		try {
			Builder.validateH(256, mInput);
		} catch (final IllegalArgumentException e) {
			String reason = e.getMessage();
			reason = Character.toLowerCase(reason.charAt(0)) + reason.substring(1);
			throw new IllegalArgumentException(String.format("Invalid input: %s", reason));
		}
		this.index = index;
		this.input = input == null ? null : input.toUpperCase(Locale.ROOT);
	}

	/**
	 * Gets the index.
	 *
	 * @return The index.
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Gets the input data in <i>hex</i> representation.
	 *
	 * @return the input data in <i>hex</i> representation.
	 */
	public String getInput() {
		return input;
	}

	/**
	 * <b>This method may block. Invoke it carefully.</b><br>
	 * Sends the command and waits for the response.
	 *
	 * @param connection the connection with the PIN pad.
	 * @return the response.
	 * @throws IOException on I/O errors, <i>no response</i>.
	 * @see    Response
	 */
	@Override
	public Response send(final Connection connection) throws IOException {
		// The working key is read from the connection on each send and stored under the lock.
		// getCLRDATA then reads it under the same monitor.
		synchronized (this) {
			wkPAN = (DWK.WkPAN) connection.attributes.get(DWK.ATTR_WK_PAN);
		}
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
		// input: max: 256 (must be multiple of 16)
		final String clrInput = input == null ? "" : input;
		final int inputLen = clrInput.length();

		// The fixed part is 3+3+2+3+2+1+2 = 16 bytes. The cmd ID length is 10 plus the input
		// length, and the data length is 5 plus the input length.
		final AbecsBuffer clrdata = new AbecsBuffer(16 + inputLen);
		clrdata.writeA(3, "GEN") // ABECS applet: GEN
				.writeN(3, 10 + inputLen) // command ID length
				.writeN(2, 3L) // command ID: 03 (dec)
				.writeN(3, 5 + inputLen) // data length
				.writeA(2, "03") // command code
				.writeN(1, 3L) // type: 3
				.writeN(2, index); // index

		synchronized (this) {
			final String mInput;
			// Without a PAN working key the input is sent as given. With one, it is first
			// decrypted, so the PIN pad receives the clear value.
			if (wkPAN == null)
				mInput = clrInput;
			else {
				final Utils.BlockCipher cipher = wkPAN.method.getCipher(wkPAN.key);
				mInput = Utils.Hex.toHex(cipher.decryptECB(Utils.Hex.fromHex(clrInput)));
			}
			clrdata.writeH(inputLen, mInput); // input
		}
		return clrdata;
	}

	/**
	 * Returns a {@code String} representation of this command object.
	 *
	 * @return a {@code String} representation of this command object.
	 */
	@Override
	public String toString() {
		return String.format("[GEN/03/03] { G0303_IDX: %d, G0303_INPUT: %s }", index, input);
	}
}
