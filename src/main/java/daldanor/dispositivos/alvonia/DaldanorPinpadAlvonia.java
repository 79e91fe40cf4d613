package daldanor.dispositivos.alvonia;

import br.com.alvonia.gpinpad.AbecsBuffer;
import br.com.alvonia.gpinpad.Command;
import br.com.alvonia.gpinpad.Connection;
import br.com.alvonia.gpinpad.Parameter;
import br.com.alvonia.gpinpad.Response;
import br.com.alvonia.gpinpad.jssc.SerialPortConnection;
import daldanor.dispositivos.DaldanorPinpad;
import daldanor.entidades.PdvDispositivo;

import java.io.IOException;

/**
 * Pinpad spoken to with the ABECS protocol on the serial port of the device (19200 8N1).
 */
public abstract class DaldanorPinpadAlvonia extends DaldanorPinpad {

	/** An ABECS command built from its id and parameters (or from raw fields). */
	protected static class Comando extends Command {
		private final AbecsBuffer clrdata;

		/**
		 * Null parameters are skipped, so callers can pass optional ones directly.
		 */
		public Comando(String id, boolean bloqueante, Parameter... parametros) {
			super(id, bloqueante);
			Command.AbecsBuilder builder = new Command.AbecsBuilder(id);
			for (Parameter p : parametros) {
				if (p != null) {
					builder.addParameter(p);
				}
			}
			this.clrdata = builder.build();
		}

		/**
		 * Raw form: the caller writes the whole buffer, as for CLO. Always non-blocking.
		 */
		public Comando(String id, AbecsBuffer clrdata) {
			super(id, false);
			this.clrdata = clrdata;
		}

		@Override
		protected AbecsBuffer getCLRDATA() {
			return clrdata;
		}

		@Override
		public Response readResponse(Connection connection) throws IOException {
			return super.readResponse(connection);
		}
	}

	protected Connection conexao;

	public DaldanorPinpadAlvonia(PdvDispositivo pdvDispositivo) {
		super(pdvDispositivo);
	}

	/** Opens the port (CAN/EOT handshake) when it is not open. */
	protected synchronized Connection abreConexao() throws IOException {
		// A closed or never opened connection is replaced; an open one is reused.
		if (conexao == null || conexao.isClosed()) {
			conexao = new SerialPortConnection(pdvDispositivo.getPorta());
		}
		return conexao;
	}

	/** Sends a non-blocking command and returns its response. */
	protected synchronized Response envia(Command comando) throws IOException {
		return comando.send(abreConexao());
	}

	protected synchronized void fechaConexao() {
		if (conexao != null) {
			// A failure on close is ignored.
			try {
				conexao.close();
			} catch (IOException e) {
				// already closed
			}
			// Cleared so that the next call opens the port again.
			conexao = null;
		}
	}
}
