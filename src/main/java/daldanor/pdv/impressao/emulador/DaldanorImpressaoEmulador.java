/*
 * Keeps a plain-text copy of every printed line beside whatever the Epson parent builds, and on
 * imprimir hands that copy on as bytes and then starts a new job. Drawer and status calls never
 * reach the parent: opening the drawer only logs, the printer always reports OK and the drawer
 * always reports closed.
 */
package daldanor.pdv.impressao.emulador;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.DaldanorStatusImpressora;
import daldanor.pdv.impressao.epson.DaldanorImpressaoEpson;

import java.io.ByteArrayOutputStream;

/**
 * The "Emulador" printer model: no device; the text of each job goes to the log and to the till's
 * SAT (or, without one, NF) device, which shows it in the Integrador's "Emulador de Impressora".
 */
public class DaldanorImpressaoEmulador extends DaldanorImpressaoEpson {

	/**
	 * Replaced by iniciaImpressora, so it holds only the current job's text.
	 */
	private StringBuilder texto = new StringBuilder();

	@Override
	public void iniciaImpressora() {
		super.iniciaImpressora();
		// Runs after the parent's reset so each job starts with an empty buffer.
		texto = new StringBuilder();
	}

	@Override
	public void imprimeTexto(String linha, Fonte fonte, Estilo estilo, Tamanho tamanho, Alinhamento alinhamento) {
		super.imprimeTexto(linha, fonte, estilo, tamanho, alinhamento);
		// Each line ends in a newline: "A" then "B" gives "A\nB\n".
		texto.append(linha).append('\n');
	}

	@Override
	public void avancaLinha() {
		super.avancaLinha();
		texto.append('\n');
	}

	@Override
	public void abreGaverta() {
		DaldanorLogger.logDebugger(TagPdv.IMPRESSORA, "Emulador: abre gaveta");
	}

	@Override
	public DaldanorStatusImpressora validaStatusImpressora(DaldanorStatusImpressora.Status status) {
		return DaldanorStatusImpressora.OK;
	}

	@Override
	public DaldanorStatusImpressora validaStatusGaveta(DaldanorStatusImpressora.Status status) {
		return DaldanorStatusImpressora.GAVETAFECHADA;
	}

	@Override
	public void imprimir() {
		DaldanorLogger.logDebugger(TagPdv.IMPRESSORA, "Emulador:\n" + texto);
		ByteArrayOutputStream cupom = new ByteArrayOutputStream();
		// getBytes() uses the platform default charset, not the parent's code page 850 mapping.
		cupom.writeBytes(texto.toString().getBytes());
		PdvDaldanor pdv = PdvDaldanor.get();
		// SAT wins when both exist; with neither, the text is only logged.
		if (pdv.getSatDaldanor() != null) {
			pdv.getSatDaldanor().ImpressaoCupom(cupom);
		} else if (pdv.getNfDaldanor() != null) {
			pdv.getNfDaldanor().ImpressaoCupom(cupom);
		}
		// Clears the buffer so the next job does not repeat this one's text.
		iniciaImpressora();
	}
}
