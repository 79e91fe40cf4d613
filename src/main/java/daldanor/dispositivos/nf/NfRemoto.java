package daldanor.dispositivos.nf;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.pdv.nf.DaldanorNF;
import daldanor.pdv.nf.NFDaldanor;
import daldanor.pdv.nf.VendaNF;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * PDV client of the Integrador's NF(C)-e server (DaldanorNFServer): each call is one connection
 * that sends Object[]{DaldanorNF} (Java serialization) and reads back the same DaldanorNF with the
 * result. When the Integrador cannot be reached the request comes back as TENTAR_NOVAMENTE and
 * isErroRede() tells the sale flow to issue in contingency.
 */
public class NfRemoto implements NFDaldanor {

	/**
	 * In milliseconds: 5 s to connect, 120 s to wait for the reply.
	 */
	private static final int TIMEOUT_CONEXAO = 5000;
	private static final int TIMEOUT_LEITURA = 120000;

	private final String host;
	private final int porta;
	/**
	 * Not synchronized; it reflects the last call made on this instance.
	 */
	private boolean erroRede;

	public NfRemoto(String host, int porta) {
		this.host = host;
		this.porta = porta;
	}

	/**
	 * True when the last call could not reach the Integrador.
	 */
	public boolean isErroRede() {
		return erroRede;
	}

	private DaldanorNF envia(DaldanorNF daldanorNF, DaldanorNF.TipoMetodo tipoMetodo) {
		daldanorNF.setTipoMetodo(tipoMetodo);
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, porta), TIMEOUT_CONEXAO);
			socket.setSoTimeout(TIMEOUT_LEITURA);
			// The output stream is created and flushed before the input stream. ObjectInputStream
			// reads the peer's stream header in its constructor, so opening it first could leave
			// both sides waiting.
			ObjectOutputStream saida = new ObjectOutputStream(socket.getOutputStream());
			saida.writeObject(new Object[] { daldanorNF });
			saida.flush();
			ObjectInputStream entrada = new ObjectInputStream(socket.getInputStream());
			// The reply replaces the request. A reply that is not a DaldanorNF throws
			// ClassCastException out of this method.
			DaldanorNF retorno = (DaldanorNF) entrada.readObject();
			erroRede = false;
			return retorno;
		} catch (IOException | ClassNotFoundException e) {
			// Connect and read failures, including the 120 s timeout, are not thrown. The request
			// itself comes back marked TENTAR_NOVAMENTE with the host and port in the message.
			DaldanorLogger.logDebugger(TagPdv.NF, "Erro de comunicação com o Integrador NF(C)-e: " + e.getMessage());
			erroRede = true;
			daldanorNF.setErro(DaldanorNF.TipoErro.TENTAR_NOVAMENTE);
			daldanorNF.setMensagem("Sem comunicação com o serviço de NF(C)-e em " + host + ":" + porta + "\n" + e.getMessage());
			return daldanorNF;
		}
	}

	@Override
	public DaldanorNF enviaNfce(DaldanorNF daldanorNF) {
		return envia(daldanorNF, DaldanorNF.TipoMetodo.EnviaDadosVenda);
	}

	@Override
	public DaldanorNF enviaCancelamento(DaldanorNF daldanorNF) {
		return envia(daldanorNF, DaldanorNF.TipoMetodo.CancelaVenda);
	}

	@Override
	public DaldanorNF consultarUltimoFiscal(DaldanorNF daldanorNF) {
		return envia(daldanorNF, DaldanorNF.TipoMetodo.ConsultaProtolo);
	}

	@Override
	public DaldanorNF consultaStatusServico(DaldanorNF daldanorNF) {
		return envia(daldanorNF, DaldanorNF.TipoMetodo.ConsultaServico);
	}

	/**
	 * Prints the text to the Integrador's printer emulator; returns the error, or null.
	 */
	@Override
	public String ImpressaoCupom(ByteArrayOutputStream output) {
		// A print request still carries an empty VendaNF. The text is decoded with the platform
		// default charset.
		DaldanorNF daldanorNF = new DaldanorNF();
		daldanorNF.setVendaNF(new VendaNF());
		daldanorNF.setImpressao(output.toString());
		DaldanorNF retorno = envia(daldanorNF, DaldanorNF.TipoMetodo.Impressao);
		return retorno.isErro() ? retorno.getMensagem() : null;
	}
}
