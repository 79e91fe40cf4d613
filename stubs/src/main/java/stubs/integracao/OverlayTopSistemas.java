/*
 * Part of the integrations stand-in (see IntegracoesStandIn): the TopSistemas camera overlay
 * server (replaces the CCTV text-insertion box). The stand-in native library libCash.so opens a TCP
 * connection to servidor:porta at TOPCASH_Inicializacao and sends one text line per sale event;
 * each line is recorded in registro.log and in topSistemas.eventos of dados.json, and the overlay
 * answers "1" to the start line so the library reports success.
 */
package stubs.integracao;

import stubs.integracao.IntegracoesStandIn.Requisicao;
import stubs.integracao.IntegracoesStandIn.Resposta;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

class OverlayTopSistemas {

	private final IntegracoesStandIn s;
	private final int porta;
	private ServerSocket servidor;

	OverlayTopSistemas(IntegracoesStandIn s, int porta) {
		this.s = s;
		this.porta = porta;
	}

	void inicia() {
		try {
			servidor = new ServerSocket(porta, 10, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Thread t = new Thread(() -> {
			while (!servidor.isClosed()) {
				try {
					Socket cliente = servidor.accept();
					Thread leitor = new Thread(() -> atende(cliente), "overlay-topsistemas-cliente");
					leitor.setDaemon(true);
					leitor.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "overlay-topsistemas");
		t.setDaemon(true);
		t.start();
	}

	void para() {
		try {
			servidor.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private void atende(Socket cliente) {
		try (Socket sc = cliente;
				BufferedReader in = new BufferedReader(new InputStreamReader(sc.getInputStream(), StandardCharsets.UTF_8));
				OutputStream out = sc.getOutputStream()) {
			String linha;
			while ((linha = in.readLine()) != null) {
				synchronized (s.dados) {
					s.lista(s.obj(s.dados, "topSistemas"), "eventos").add(linha);
					s.grava();
				}
				Requisicao req = new Requisicao();
				req.metodo = "TCP";
				req.caminho = "overlay";
				req.corpo = linha;
				s.anota("topsistemas", req, Resposta.texto(200, "text/plain", "1"));
				if (linha.startsWith("TOPCASH_Inicializacao")) {
					out.write("1\n".getBytes(StandardCharsets.UTF_8));
					out.flush();
				}
			}
		} catch (IOException e) {
			// connection closed by the till
		}
	}
}
