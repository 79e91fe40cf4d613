/*
 * Implements the display commands for DIN keyboards as byte sequences written to the shared
 * low-level port, and reads scancodes in a background job. The constructor sends the init
 * sequence, waits two seconds, then starts the display and reading jobs. Subclass constructor
 * bodies therefore run after both jobs are already running.
 */
package daldanor.dispositivos.teclados;

import daldanor.common.utils.Utils;
import daldanor.entidades.PdvDispositivo;
import daldanor.job.Jobs;

import java.nio.charset.StandardCharsets;

public abstract class DaldanorTecladoFourthSmakDin extends DaldanorTecladoDin {

	private static final int ENVIA_COMANDO = 0x00A0;

	private static final int INICIO_COMANDOS = 0x00A1;
	private static final int FIM_COMANDOS = 0x00A2;

	private static final int CMD_LIMPA_DISPLAY = 0x0001;
	private static final int CMD_SEM_CURSOR = 0x000C;

	private static final int CMD_ESCREVE_DIREITA = 0x0006;
	private static final int INICIO_TEXTO = 0x0008;
	private static final int FIM_TEXTO = 0x0009;

	private static final int PRIMEIRA_LINHA = 0x0080;
	private static final int SEGUNDA_LINHA = 0x00C0;

	public DaldanorTecladoFourthSmakDin(
			final PdvDispositivo pdvDispositivo) {
		super(pdvDispositivo);
		inicializaTeclado();
		Utils.sleep(2000);
		iniciaJobDisplay();
		iniciaJobLeitura();
	}

	protected void inicializaTeclado() {
		writePort(INICIO_COMANDOS);
		writePort(CMD_SEM_CURSOR);
		writePort(CMD_ESCREVE_DIREITA);
		writePort(CMD_LIMPA_DISPLAY);
		writePort(FIM_COMANDOS);
	}

	@Override
	protected void posicionaCursor(int linha, int coluna) {
		writePort(ENVIA_COMANDO);
		if (linha == 1) {
			// primeira linha
			writePort(PRIMEIRA_LINHA + coluna);
		} else {
			// segunda linha
			writePort(SEGUNDA_LINHA + coluna);
		}
	}

	@Override
	protected void limpaDisplay() {
		writePort(ENVIA_COMANDO);
		writePort(CMD_LIMPA_DISPLAY);
	}

	@Override
	protected void escreveDisplay(int linha, int coluna, String texto) {
		posicionaCursor(linha, coluna);
		writePort(INICIO_TEXTO);
		// Characters outside ASCII are replaced with '?' before sending.
		byte[] bytes = texto.getBytes(StandardCharsets.US_ASCII);
		for (byte b : bytes) {
			writePort(b);
		}
		writePort(FIM_TEXTO);
	}

	protected void iniciaJobLeitura() {
		Jobs.run(() -> {
			// Each scancode is passed to enviaDados until the job framework reports termination.
			while (!Jobs.isTerminated()) {
				enviaDados(lvIO.readScancode());
			}
		});
	}

}
