package daldanor.pdv.impressao;

import daldanor.entidades.PdvDispositivoGaveta;

/**
 * Printer and drawer states read with the ESC/POS real-time status query DLE EOT n (10 04 n).
 * Each query gets one byte back whose bits 1 and 4 are set and bits 0 and 7 clear.
 */
public enum DaldanorStatusImpressora {

	OK("Impressora OK"),
	OFFLINE("Impressora desligada ou sem comunicação"),
	POUCOPAPEL("Pouco papel na impressora"),
	SEMPAPEL("Impressora sem papel"),
	TAMPAABERTA("Tampa da impressora aberta"),
	ERRO("Erro na impressora"),
	GAVETAABERTA("Gaveta aberta"),
	GAVETAFECHADA("Gaveta fechada");

	private static final byte DLE = 0x10;
	private static final byte EOT = 0x04;

	private final String descricao;

	DaldanorStatusImpressora(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}

	/** Printer (n=1), offline cause (n=2) and paper sensor (n=4). */
	public static Status getImpressora() {
		// Three queries give three reply bytes, read back in this order.
		return new Status(null, new byte[] { DLE, EOT, 1, DLE, EOT, 2, DLE, EOT, 4 });
	}

	/** Printer status (n=1), whose bit 2 is the drawer connector pin 3. */
	public static Status getGaveta(PdvDispositivoGaveta gaveta) {
		return new Status(gaveta, new byte[] { DLE, EOT, 1 });
	}

	static boolean isByteStatus(byte b) {
		// Mask 0x93 keeps bits 0, 1, 4 and 7. Bits 1 and 4 must be set and bits 0 and 7 clear.
		return (b & 0x93) == 0x12;
	}

	/**
	 * A status query: 3 bytes a command, one reply byte a command. The drawer type is the first
	 * declared field (DaldanorImpressaoESCPOS reads it by reflection).
	 */
	public static final class Status {
		private final PdvDispositivoGaveta gaveta;
		private final byte[] comandos;

		private Status(PdvDispositivoGaveta gaveta, byte[] comandos) {
			this.gaveta = gaveta;
			this.comandos = comandos;
		}

		public byte[] status() {
			return comandos.clone();
		}

		public int totalRetorno() {
			return comandos.length / 3;
		}

		public DaldanorStatusImpressora retorno(byte[] retorno) {
			// No reply at all counts as offline.
			if (retorno == null || retorno.length < 1) {
				return OFFLINE;
			}
			// Any byte that is not a status byte makes the whole reply offline.
			for (byte b : retorno) {
				if (!isByteStatus(b)) {
					return OFFLINE;
				}
			}
			// A drawer query reads only the first byte.
			if (gaveta != null) {
				boolean pino3 = (retorno[0] & 0x04) != 0;
				// Bematech drawers pull pin 3 low when open, the others high.
				boolean aberta = gaveta == PdvDispositivoGaveta.BEMATECHCOMSENSOR ? !pino3 : pino3;
				return aberta ? GAVETAABERTA : GAVETAFECHADA;
			}
			// Bit 3 of the printer status byte means offline.
			if ((retorno[0] & 0x08) != 0) {
				return OFFLINE;
			}
			// The cause and sensor bytes are optional. A shorter reply is judged only on what it
			// contains.
			if (retorno.length > 1) {
				if ((retorno[1] & 0x04) != 0) {
					return TAMPAABERTA;
				}
				if ((retorno[1] & 0x20) != 0) {
					return SEMPAPEL;
				}
				if ((retorno[1] & 0x40) != 0) {
					return ERRO;
				}
			}
			if (retorno.length > 2) {
				// Both bits of a sensor pair must be set: 0x60 for paper end, 0x0C for near end.
				// Paper end is checked first.
				if ((retorno[2] & 0x60) == 0x60) {
					return SEMPAPEL;
				}
				if ((retorno[2] & 0x0C) == 0x0C) {
					return POUCOPAPEL;
				}
			}
			return OK;
		}
	}
}
