package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.util.Locale;

/**
 * Implementa o comando <b>GEN0404</b>. Obtém os dados das tags EMV solicitadas.
 */
public final class GEN0404 extends Command {
	/** Identificador do comando <b>ABECS</b>. */
	static final String ID = "GEN";

	/** Contém a resposta e seus dados, se houver. */
	public static final class Response extends br.com.alvonia.gpinpad.Response {
		/** Dados EMV retornados (G0404_EMVDAT). */
		private final String emvDat;

		/**
		 * Identifica o comando <b>GEN0404</b> e define a resposta para ele.
		 *
		 * @param rawResponse Dados da resposta.
		 */
		private Response(br.com.alvonia.gpinpad.Response rawResponse) {
			// Inicializa a resposta...
			super(rawResponse);

			// Valida a identificação e o status...
			if (getId().equals("GEN") && (getStatus() == Status.OK)) {
				// 3 -> G0404_EMVDTL (em bytes).
				// G0404_EMVDTL * 2 -> G0404_EMVDAT.
				AbecsBuffer buffer = getPayloadData();
				Buffer.State state = buffer.mark();
				try {
					// The same two 3-digit header fields are skipped here. G0404_EMVDTL counts
					// bytes, so the hex text is twice as long; for example, 5 gives 10 characters.
					buffer.readN(3);
					buffer.readN(3);
					int emvDtL = buffer.readN(3).intValue();
					emvDat = buffer.readH(emvDtL * 2, false);
				} finally {
					// The mark is restored so the payload can be read again.
					buffer.reset(state);
				}
			} else {
				emvDat = null;
			}
		}

		/**
		 * @return Dados EMV retornados (G0404_EMVDAT).
		 */
		public String getEmvDat() {
			return emvDat;
		}

		// docs omitido (o mesmo da classe).
		@Override
		public GEN0404 getCommand() {
			return (GEN0404)super.getCommand();
		}

		// docs omitido (o mesmo da classe).
		@Override
		public String toString() {
			String base2str = getId().equals("ERR") ? "ERR" : "GEN/04/04";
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
				"%s { G0404_EMVDAT: %s }",
				base2str, (emvDat == null) ? "(null)" : (emvDat.isEmpty() ? "\"\"" : emvDat)
			);
		}
	}

	/** Criador do corpo do comando (CLRDATA). */
	private final Builder builder = new Builder() {
		@Override
		protected AbecsBuffer buildCLRDATA() {
			// Valida...
			String mTags = (GEN0404.this.tags == null) ? "" : GEN0404.this.tags;
			int mTagsLen = mTags.length();

			// Constrói...
			return new AbecsBuffer(16 + mTagsLen)
				// 3 -> identificador do comando.
				.writeA(3, "GEN")
				// 3 -> tamanho dos dados.
				.writeN(3, 10 + mTagsLen)
				// 2 -> 04.
				.writeN(2, 4L)
				// 3 -> tamanho do subcomando.
				.writeN(3, 5 + mTagsLen)
				// 2 -> 04.
				.writeA(2, "04")
				// 3 -> G0404_EMVDTL (em bytes).
				.writeN(3, mTagsLen / 2)
				// G0404_TAGS.
				.writeH(mTagsLen, mTags);
		}
	};

	/** Tags EMV solicitadas (hexadecimal). */
	private final String tags;

	/**
	 * Constrói o comando.
	 *
	 * @param tags Tags EMV solicitadas (hexadecimal).
	 */
	@Deprecated
	public GEN0404(String tags) {
		super(ID, false);

		// Valida...
		try {
			// Accepts at most 256 hex characters; the call also runs on null, and null is stored
			// as null.
			Builder.validateH(256, tags);
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException(String.format(
				"G0404_TAGS: %s", e.getMessage()
			));
		}

		this.tags = (tags == null) ? null : tags.toUpperCase(Locale.ROOT);
	}

	/**
	 * @return Tags EMV solicitadas (hexadecimal).
	 */
	public String getTags() {
		return tags;
	}

	// docs omitido (o mesmo da classe).
	@Override
	protected AbecsBuffer getCLRDATA() {
		// Delega o montagem...
		return builder.getCLRDATA();
	}

	// docs omitido (o mesmo da classe).
	@Override
	protected Response readResponse(Connection connection) throws IOException {
		// Unlike GEN0403, a null raw response is not checked here before wrapping.
		return new Response(super.readResponse(connection));
	}

	// docs omitido (o mesmo da classe).
	@Override
	public Response send(Connection connection) throws IOException {
		return (Response)super.send(connection);
	}

	// docs omitido (o mesmo da classe).
	@Override
	public String toString() {
		return String.format(
			"[GEN/04/04] { G0404_TAGS: %s }",
			(tags == null) ? "(null)" : (tags.isEmpty() ? "\"\"" : tags)
		);
	}
}
