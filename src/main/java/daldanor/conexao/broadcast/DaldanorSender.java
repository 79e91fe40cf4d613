/*
 * Sends one UDP datagram per enviaMesagem call from a new socket, which is closed right after the
 * send. Failures are only logged and never thrown to the caller.
 */
package daldanor.conexao.broadcast;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Envia uma mensagem UDP aos pdvs da rede local: em broadcast quando nao ha host, ou ao host
 * informado.
 */
public class DaldanorSender {

	private final int porta;
	private final String host;

	public DaldanorSender(int porta, String host) {
		this.porta = porta;
		this.host = host;
	}

	public void enviaMesagem(String mensagem) {
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.setBroadcast(host == null);
			byte[] dados = mensagem.getBytes(StandardCharsets.UTF_8);
			InetAddress destino = InetAddress.getByName(host == null ? "255.255.255.255" : host);
			socket.send(new DatagramPacket(dados, dados.length, destino, porta));
			DaldanorLogger.logDebugger(TagPdv.COMUNICACAO_BROADCAST, "Enviado para " + destino.getHostAddress() + ":" + porta + " -> " + mensagem);
		} catch (IOException e) {
			DaldanorLogger.logDebugger(TagPdv.COMUNICACAO_BROADCAST, "Falha no envio broadcast: " + e.getMessage());
		}
	}
}
