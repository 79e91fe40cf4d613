package br.com.alvonia.gpinpad;

import java.io.IOException;

/**
 * Implementa o comando <b>GIN</b>. Obtém informações especificadas pelo pinpad.
 */
public final class GIN extends Command {
	/** Identificador do comando <b>ABECS</b>. */
	private static final String ID = "GIN";

	/** Contém a resposta e seus dados, se houver. */
	public static final class Response extends br.com.alvonia.gpinpad.Response {
		/** Nome ou ID da adquirente. */
		private String mACQNAM;

		/** Versão do aplicativo instalado no terminal. */
		private String mAPPVERS;

		/** Define o suporte ao Contactless. */
		private String mCTLSSUP;

		/** Versão Contactless (GIN_CTLSVER). */
		private String mCTLSVER;

		/** Indicador de suporte a DUKPT (GIN_DUKPT). */
		private String mDUKPT;

		/** Versão do kernel EMV do terminal. */
		private String mKRNLVER;

		/** Versão do firmware principal. */
		private String mMANVER;

		/** Versão do módulo Contactless. */
		private String mMCTLSVER;

		/** Nome do fabricante do terminal. */
		private String mMNAME;

		/** Modelo e submodelo do terminal. */
		private String mMODEL;

		/** Número de série do terminal. */
		private String mSERNUM;

		/** Versão do Sistema Operacional instalado no terminal. */
		private String mSOVER;

		/** Data de versão do Padrão ABECS que o terminal suporta. */
		private String mSPECVER;

		/** Versão do módulo Contactless VISA. */
		private String mVCTLSVER;

		/** Reservado para uso futuro. */
		private String mRUF1;

		/** Reservado para uso futuro. */
		private Short mRUF2;

		/** Reservado para uso futuro. */
		private String mRUF3;

		/**
		 * Inicializa a resposta do comando <b>GIN</b>.
		 *
		 * @param rawResponse Dados da resposta.
		 */
		Response(br.com.alvonia.gpinpad.Response rawResponse) {
			// Inicializa a resposta...
			super(rawResponse);

			// Avalia a resposta...
			if (!rawResponse.getId().equals("GIN") || (getStatusCode() != Status.OK.getCode())) {
				// Em caso de erro, ignora...
				return;
			}

			// Conteúdo válido...
			AbecsBuffer clrdata = getPayloadData();
			// The mark is taken so the reset in finally leaves the payload readable from the start
			// again.
			Buffer.State state = clrdata.mark();
			// The response layout depends on the index sent in the command, so parsing reads it
			// back from the originating command.
			int acqIdx = getCommand().acqIdx;
			try {
				int rspLen1 = clrdata.readN(3).intValue();
				// The expected lengths are the sums of the field widths: index 0 gives
				// 20+19+1+20+4+16+20=100, and the others give 42, such as 8+12+13+4+3+2 for index
				// 2.
				int expectedRspLen1 = (acqIdx == 0) ? 100 : 42;
				if (rspLen1 != expectedRspLen1) {
					// A length mismatch aborts parsing before any field is read; fields already
					// set stay set.
					throw new ProtocolException(
						"GIN (GIN_ACQIDX == %02d): Invalid value for RSP_LEN: %d (expected: %d)",
						acqIdx, rspLen1, expectedRspLen1
					);
				}

				// Conforme o índice, lê a resposta de acordo com o formato...
				switch (acqIdx) {
					case 0: {
						// 20 -> MNAME.
						// 19 -> MODEL.
						// 1  -> CTLSSUP.
						// 20 -> SOVER.
						// 4  -> SPECVER.
						// 16 -> MANVER.
						// 20 -> SERNUM.
						mMNAME = clrdata.readA(20);
						mMODEL = clrdata.readA(19);
						mCTLSSUP = clrdata.readA(1);
						mSOVER = clrdata.readA(20);
						mSPECVER = clrdata.readA(4);
						mMANVER = clrdata.readA(16);
						mSERNUM = clrdata.readA(20);
						break;
					}
					case 2: {
						// 8  -> ACQNAM.
						// 12 -> KRNLVER.
						// 13 -> APPVERS.
						// 4  -> SPECVER.
						// 3  -> RUF1.
						// 2  -> RUF2.
						mACQNAM = clrdata.readA(8);
						mKRNLVER = clrdata.readA(12);
						mAPPVERS = clrdata.readA(13);
						mSPECVER = clrdata.readA(4);
						mRUF1 = clrdata.readA(3);
						mRUF2 = clrdata.readN(2).shortValue();
						break;
					}
					case 3: {
						// 6  -> ACQNAM.
						// 4  -> KRNLVER.
						// 4  -> CTLSVER.
						// 3  -> MCTLSVER.
						// 3  -> VCTLSVER.
						// 13 -> APPVERS.
						// 4  -> SPECVER.
						// 2  -> RUF3.
						// 1  -> DUKPT.
						// 2  -> RUF2.
						mACQNAM = clrdata.readA(6);
						mKRNLVER = clrdata.readA(4);
						mCTLSVER = clrdata.readA(4);
						mMCTLSVER = clrdata.readA(3);
						mVCTLSVER = clrdata.readA(3);
						mAPPVERS = clrdata.readA(13);
						mSPECVER = clrdata.readA(4);
						mRUF3 = clrdata.readA(2);
						mDUKPT = clrdata.readA(1);
						mRUF2 = clrdata.readN(2).shortValue();
						break;
					}
					// Every index except 0, 2 and 3 uses this generic 20+13+4+3+2 layout.
					default: {
						// 20 -> ACQNAM.
						// 13 -> APPVERS.
						// 4  -> SPECVER.
						// 3  -> RUF1.
						// 2  -> RUF2.
						mACQNAM = clrdata.readA(20);
						mAPPVERS = clrdata.readA(13);
						mSPECVER = clrdata.readA(4);
						mRUF1 = clrdata.readA(3);
						mRUF2 = clrdata.readN(2).shortValue();
						break;
					}
				}
			} finally {
				clrdata.reset(state);
			}
		}

		/**
		 * @return Nome ou ID da adquirente.
		 */
		public String getACQNAM() {
			return mACQNAM;
		}

		/**
		 * @return Versão do aplicativo instalado no terminal.
		 */
		public String getAPPVERS() {
			return mAPPVERS;
		}

		/**
		 * @return Define o suporte ao Contactless.
		 */
		public String getCTLSSUP() {
			return mCTLSSUP;
		}

		/**
		 * @return Versão Contactless (GIN_CTLSVER).
		 */
		public String getCTLSVER() {
			return mCTLSVER;
		}

		/**
		 * @return Indicador de suporte a DUKPT (GIN_DUKPT).
		 */
		public String getDUKPT() {
			return mDUKPT;
		}

		/**
		 * @return Versão do kernel EMV do terminal.
		 */
		public String getKRNLVER() {
			return mKRNLVER;
		}

		/**
		 * @return Versão do firmware principal.
		 */
		public String getMANVER() {
			return mMANVER;
		}

		/**
		 * @return Versão do módulo Contactless.
		 */
		public String getMCTLSVER() {
			return mMCTLSVER;
		}

		/**
		 * @return Nome do fabricante do terminal.
		 */
		public String getMNAME() {
			return mMNAME;
		}

		/**
		 * @return Modelo e submodelo do terminal.
		 */
		public String getMODEL() {
			return mMODEL;
		}

		/**
		 * @return Número de série do terminal.
		 */
		public String getSERNUM() {
			return mSERNUM;
		}

		/**
		 * @return Versão do Sistema Operacional instalado no terminal.
		 */
		public String getSOVER() {
			return mSOVER;
		}

		/**
		 * @return Data de versão do Padrão ABECS que o terminal suporta.
		 */
		public String getSPECVER() {
			return mSPECVER;
		}

		/**
		 * @return Versão do módulo Contactless VISA.
		 */
		public String getVCTLSVER() {
			return mVCTLSVER;
		}

		/**
		 * @return Reservado para uso futuro.
		 */
		public String getRUF1() {
			return mRUF1;
		}

		/**
		 * @return Reservado para uso futuro.
		 */
		public Short getRUF2() {
			return mRUF2;
		}

		/**
		 * @return Reservado para uso futuro.
		 */
		public String getRUF3() {
			return mRUF3;
		}

		@Override
		public GIN getCommand() {
			return (GIN)super.getCommand();
		}

		@Override
		public String toString() {
			// Se ocorreu um erro, o repasse é feito diretamente...
			if (getStatusCode() != 0) {
				return super.toString();
			}

			// A resposta prevê conteúdo conforme o índice repassado no comando...
			StringBuilder sb = new StringBuilder();
			sb.append(super.toString()).append(" { ");
			// This switch must mirror the parsing switch so that the printed fields match the
			// fields actually filled.
			switch (getCommand().acqIdx) {
				case 0: {
					sb.append("GIN_MNAME: \"")   .append(mMNAME   ).append("\", ");
					sb.append("GIN_MODEL: \"")   .append(mMODEL   ).append("\", ");
					sb.append("GIN_CTLSSUP: \"") .append(mCTLSSUP ).append("\", ");
					sb.append("GIN_SOVER: \"")   .append(mSOVER   ).append("\", ");
					sb.append("GIN_SPECVER: \"") .append(mSPECVER ).append("\", ");
					sb.append("GIN_MANVER: \"")  .append(mMANVER  ).append("\", ");
					sb.append("GIN_SERNUM: \"")  .append(mSERNUM  ).append("\" }");
					break;
				}
				case 2: {
					sb.append("GIN_ACQNAM: \"")  .append(mACQNAM  ).append("\", ");
					sb.append("GIN_KRNLVER: \"") .append(mKRNLVER ).append("\", ");
					sb.append("GIN_APPVERS: \"") .append(mAPPVERS ).append("\", ");
					sb.append("GIN_SPECVER: \"") .append(mSPECVER ).append("\", ");
					sb.append("GIN_RUF1: \"")    .append(mRUF1    ).append("\", ");
					sb.append("GIN_RUF2: \"")    .append(mRUF2    ).append("\" }");
					break;
				}
				case 3: {
					sb.append("GIN_ACQNAM: \"")  .append(mACQNAM  ).append("\", ");
					sb.append("GIN_KRNLVER: \"") .append(mKRNLVER ).append("\", ");
					sb.append("GIN_CTLSVER: \"") .append(mCTLSVER ).append("\", ");
					sb.append("GIN_MCTLSVER: \"").append(mMCTLSVER).append("\", ");
					sb.append("GIN_VCTLSVER: \"").append(mVCTLSVER).append("\", ");
					sb.append("GIN_APPVERS: \"") .append(mAPPVERS ).append("\", ");
					sb.append("GIN_SPECVER: \"") .append(mSPECVER ).append("\", ");
					sb.append("GIN_RUF3: \"")    .append(mRUF3    ).append("\", ");
					sb.append("GIN_DUKPT: \"")   .append(mDUKPT   ).append("\", ");
					sb.append("GIN_RUF2: \"")    .append(mRUF2    ).append("\" }");
					break;
				}
				default: {
					sb.append("GIN_ACQNAM: \"")  .append(mACQNAM  ).append("\", ");
					sb.append("GIN_APPVERS: \"") .append(mAPPVERS ).append("\", ");
					sb.append("GIN_SPECVER: \"") .append(mSPECVER ).append("\", ");
					sb.append("GIN_RUF1: \"")    .append(mRUF1    ).append("\", ");
					sb.append("GIN_RUF2: \"")    .append(mRUF2    ).append("\" }");
					break;
				}
			}
			return sb.toString();
		}
	}

	/** Corpo do comando (CLRDATA). */
	private final AbecsBuffer clrdata;

	/** Índice da adquirente (0 a 99). */
	private final int acqIdx;

	/**
	 * Constrói o comando.
	 *
	 * @param acqIdx Índice da adquirente (0 a 99).
	 */
	@Deprecated
	public GIN(int acqIdx) {
		super(ID, false);

		// Valida...
		clrdata = new AbecsBuffer();
		// The range is 0 to 99 because the index is written as 2 numeric digits. The buffer has
		// already been allocated even when validation fails.
		if ((acqIdx < 0) || (acqIdx > 99)) {
			throw new IllegalArgumentException("Invalid acqIdx: " + acqIdx);
		}

		// Constrói...
		clrdata.writeA(3, ID			);
		// Data length 2 covers only the 2-digit index that follows.
		clrdata.writeN(3, 2L			);
		clrdata.writeN(2, acqIdx		);

		// Guarda...
		this.acqIdx = acqIdx	    ;
	}

	/**
	 * @return Índice da adquirente (0 a 99).
	 */
	public int getAcqIdx() {
		return acqIdx;
	}

	// docs omitido (o mesmo da classe).
	@Override
	public Response send(Connection connection) throws IOException {
		return (Response)super.send(connection);
	}

	// docs omitido (o mesmo da classe).
	@Override
	protected Response readResponse(Connection connection) throws IOException {
		return new Response(super.readResponse(connection));
	}

	// docs omitido (o mesmo da classe).
	@Override
	protected AbecsBuffer getCLRDATA() {
		// Sem restrições: repassa o buffer...
		return clrdata;
	}

	// docs omitido (o mesmo da classe).
	@Override
	public String toString() {
		// Acrescenta o índice a superclasse...
		return String.format("%s { GIN_ACQIDX: %d }", super.toString(), getAcqIdx());
	}
}
