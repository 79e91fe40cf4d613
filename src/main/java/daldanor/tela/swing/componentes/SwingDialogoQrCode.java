/*
 * Shows a payment QR code in a window over the operator screen, and optionally a copy on the
 * client monitor. Both windows are built by criaJanela on the UI thread through naThreadUI. The
 * operator copy has a Cancelar button that sends ESC. fechar closes both copies, and only the
 * operator window counts for isVisivel.
 */
package daldanor.tela.swing.componentes;

import daldanor.entidades.Tecla;
import daldanor.tela.DlgQrCode;
import daldanor.tela.swing.util.SwingUtil;

import java.awt.Font;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import java.awt.BorderLayout;

/**
 * QR code de pagamento com o valor no título. "Cancelar" manda ESC. No monitor do cliente
 * (quando ele lista QRCODE) aparece o mesmo código, sem botões.
 */
public class SwingDialogoQrCode extends DlgQrCode {

	private volatile SwingJanelaDialogo janela;
	private volatile SwingJanelaDialogo janelaCliente;

	private static SwingJanelaDialogo criaJanela(Window dono, String titulo, byte[] qrCode) {
		SwingJanelaDialogo j = new SwingJanelaDialogo(dono);
		j.setTitulo(titulo, SwingJanelaDialogo.COR_TITULO);
		// A null image gives an empty icon, so the window still opens with its title and
		// instruction.
		JLabel imagem = new JLabel(qrCode == null ? new ImageIcon() : new ImageIcon(qrCode));
		imagem.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel instrucao = new JLabel("Leia o QR code para pagar", SwingConstants.CENTER);
		instrucao.setFont(new Font("Dialog", Font.PLAIN, 16));
		j.getCorpo().add(imagem, BorderLayout.CENTER);
		j.getCorpo().add(instrucao, BorderLayout.SOUTH);
		return j;
	}

	@Override
	public void criaDialogoCliente(String titulo, byte[] qrCode) {
		SwingJanelaDialogo.naThreadUI(() -> {
			// When no client window is found the call does nothing.
			Window cliente = SwingUtil.buscaFrameCliente("QRCODE");
			if (cliente != null) {
				// An earlier client window is closed before a new one replaces it, so repeated
				// calls leave only one open.
				if (janelaCliente != null) janelaCliente.fecha();
				janelaCliente = criaJanela(cliente, titulo, qrCode);
				janelaCliente.exibe(360, false);
			}
		});
	}

	@Override
	public void mostrar(String titulo, byte[] qrCode) {
		this.qrCode = qrCode;
		// registra runs at once on the caller's thread, while the window is built later on the UI
		// thread, so isVisivel can still be false right after mostrar returns.
		registra();
		SwingJanelaDialogo.naThreadUI(() -> {
			// Showing again closes the previous operator window first instead of stacking a second
			// one.
			if (janela != null) janela.fecha();
			janela = criaJanela(SwingJanelaDialogo.janelaOperador(), titulo, qrCode);
			janela.adicionaBotao("Cancelar (Esc)", () -> SwingJanelaDialogo.enviaTecla(Tecla.ESC));
			janela.exibe(360, false);
		});
	}

	@Override
	public void fechar() {
		desregistra();
		if (janela != null) janela.fecha();
		if (janelaCliente != null) janelaCliente.fecha();
	}

	@Override
	public boolean isVisivel() {
		// The client copy is ignored here.
		return janela != null && janela.isVisivel();
	}
}
