/*
 * Opens a UDP socket on one port and runs a daemon thread that reads ';'-separated messages.
 * Messages whose store and pdv fields match this pdv are acted on: InfoPdv is answered with
 * InfoPdvAberto, sent by DaldanorSender to the sender's address on the same port. InfoPdvAberto
 * marks PdvDaldanor as having another pdv open on the network. If the bind fails, the failure is
 * only logged and no thread starts.
 */
package daldanor.conexao.broadcast;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.pdv.PdvDaldanor;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

/**
 * Escuta na porta UDP as mensagens "InfoPdv;loja;pdv;guid" dos pdvs que iniciam na rede. Quando
 * chega a de um pdv com a mesma loja e codigo, responde "InfoPdvAberto;loja;pdv;guid" a ele; quem
 * recebe essa resposta sabe que ja existe outro pdv aberto com a mesma configuracao.
 */
public class DaldanorReceiver {

	private static final String INFO_PDV = "InfoPdv";
	private static final String INFO_PDV_ABERTO = "InfoPdvAberto";

	private final int porta;
	private DatagramSocket socket;

	public DaldanorReceiver(int porta) {
		this.porta = porta;
	}

	public void iniciaServicoRecebimentoInfoPdv(int codigoLoja, int codigoPdv, String guid) {
		try {
			// The socket is created unbound so SO_REUSEADDR can be set before bind, which lets
			// other sockets on this machine bind the same port.
			socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(porta));
		} catch (SocketException e) {
			DaldanorLogger.logDebugger(TagPdv.COMUNICACAO_BROADCAST, "Não foi possível escutar a porta " + porta + ": " + e.getMessage());
			return;
		}
		Thread escuta = new Thread(() -> {
			// The 512-byte buffer is reused for each packet; getLength limits the text to the
			// bytes of the current datagram, and longer datagrams are cut.
			byte[] buffer = new byte[512];
			while (!socket.isClosed()) {
				DatagramPacket pacote = new DatagramPacket(buffer, buffer.length);
				try {
					socket.receive(pacote);
				} catch (IOException e) {
					// Any receive error, including the socket being closed, ends the loop and the
					// thread.
					break;
				}
				String mensagem = new String(pacote.getData(), 0, pacote.getLength(), StandardCharsets.UTF_8);
				trataMensagem(mensagem, pacote.getAddress().getHostAddress(), codigoLoja, codigoPdv, guid);
			}
		}, "DaldanorReceiver");
		escuta.setDaemon(true);
		escuta.start();
	}

	private void trataMensagem(String mensagem, String origem, int codigoLoja, int codigoPdv, String guid) {
		DaldanorLogger.logDebugger(TagPdv.COMUNICACAO_BROADCAST, "Recebido de " + origem + " -> " + mensagem);
		String[] partes = mensagem.trim().split(";");
		// A message with fewer than four fields is ignored.
		if (partes.length < 4) {
			return;
		}
		// Fields are compared as text: "InfoPdv;1;2;x" matches store 1 and pdv 2, but "01" does
		// not match 1.
		boolean mesmoPdv = partes[1].equals(String.valueOf(codigoLoja)) && partes[2].equals(String.valueOf(codigoPdv));
		if (!mesmoPdv) {
			return;
		}
		if (INFO_PDV.equals(partes[0])) {
			new DaldanorSender(porta, origem).enviaMesagem(INFO_PDV_ABERTO + ";" + codigoLoja + ";" + codigoPdv + ";" + guid);
		} else if (INFO_PDV_ABERTO.equals(partes[0])) {
			PdvDaldanor.get().setOutroPdvAbertoRede(true);
		}
	}

}
