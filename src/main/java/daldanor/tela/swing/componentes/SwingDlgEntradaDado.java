/*
 * Asks for a value in a window over the operator screen that holds a value label, an on-screen
 * numeric keypad, and Esc and Entra buttons. Each button sends its key into the input queue. The
 * label is not written from here; instead ligaDisplay makes the dialog display call atualizaValor
 * on every change. Only one dialog owns that callback at a time, tracked in a static field, and
 * fechar releases it only if this dialog still owns it. The nested Multi class delegates every
 * call to a private instance.
 */
package daldanor.tela.swing.componentes;

import daldanor.dispositivos.Display;
import daldanor.entidades.Tecla;
import daldanor.entidades.TipoDado;
import daldanor.tela.DlgEntradaDado;
import daldanor.tela.DlgMultiEntradaDado;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import java.awt.BorderLayout;

/**
 * Pedido de um dado com teclado numérico na tela. O valor exibido é o do display dos diálogos
 * (DlgEntradaDado.display), que BaseIO preenche com o eco das teclas; as teclas da tela vão para a
 * fila de entrada como as do teclado.
 */
public class SwingDlgEntradaDado extends DlgEntradaDado {

	/**
	 * The last dialog to call ligaDisplay owns the display callback. Closing an older dialog
	 * therefore does not unhook a newer one.
	 */
	private static SwingDlgEntradaDado ligadoAoDisplay;

	private volatile SwingJanelaDialogo janela;
	private JLabel valor;

	@Override
	public void mostrar(String titulo, TipoDado tipoDado) {
		registra();
		SwingJanelaDialogo.naThreadUI(() -> {
			// A new window and value label are built on every mostrar; nothing from a previous
			// call is reused.
			janela = new SwingJanelaDialogo(SwingJanelaDialogo.janelaOperador());
			janela.setTitulo(titulo, SwingJanelaDialogo.COR_TITULO);
			valor = new JLabel(" ");
			valor.setOpaque(true);
			valor.setBackground(new Color(0xF2, 0xF2, 0xF2));
			valor.setHorizontalAlignment(SwingConstants.RIGHT);
			valor.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
			valor.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
					BorderFactory.createEmptyBorder(6, 10, 6, 10)));
			valor.setPreferredSize(new Dimension(380, 50));
			janela.getCorpo().add(valor, BorderLayout.NORTH);
			janela.getCorpo().add(tecladoNumerico(), BorderLayout.CENTER);
			janela.adicionaBotao("Esc", () -> SwingJanelaDialogo.enviaTecla(Tecla.ESC));
			janela.adicionaBotao("Entra", () -> SwingJanelaDialogo.enviaTecla(Tecla.ENTRA));
			// The display is hooked before exibe, so the label already shows the current display
			// data when the window opens.
			ligaDisplay();
			janela.exibe(420, false);
		});
	}

	private JPanel tecladoNumerico() {
		JPanel teclado = new JPanel(new GridLayout(4, 4, 6, 6));
		teclado.setOpaque(false);
		// Fourteen keys in a 4x4 grid, filled row by row: SETE OITO NOVE BACKSPACE, QUATRO CINCO
		// SEIS LIMPA, UM DOIS TRES PONTO, ZERO DOUBLEZERO; the last two cells stay empty.
		Tecla[] teclas = { Tecla.SETE, Tecla.OITO, Tecla.NOVE, Tecla.BACKSPACE, Tecla.QUATRO, Tecla.CINCO, Tecla.SEIS,
				Tecla.LIMPA, Tecla.UM, Tecla.DOIS, Tecla.TRES, Tecla.PONTO, Tecla.ZERO, Tecla.DOUBLEZERO };
		for (Tecla t : teclas) {
			// Backspace is labelled with a left arrow; every other key uses its getDescricao.
			String rotulo = t == Tecla.BACKSPACE ? "\u2190" : t.getDescricao();
			JButton b = new JButton(rotulo);
			b.setFocusable(false);
			b.setFont(new Font("Dialog", Font.BOLD, 18));
			b.setPreferredSize(new Dimension(70, 46));
			// Pressing a key does not change the label; the label changes only through the display
			// callback.
			b.addActionListener(e -> SwingJanelaDialogo.enviaTecla(t));
			teclado.add(b);
		}
		return teclado;
	}

	private void ligaDisplay() {
		Display display = DlgEntradaDado.display;
		// With no dialog display, the label stays blank and no callback is set, but the keys are
		// still sent.
		if (display == null) return;
		ligadoAoDisplay = this;
		// The display may call back from another thread, so the label update is moved onto the UI
		// thread.
		display.setChange(() -> SwingJanelaDialogo.naThreadUI(this::atualizaValor));
		// ligaDisplay is called from inside the naThreadUI block in mostrar, so this direct call
		// already runs on the UI thread.
		atualizaValor();
	}

	private void atualizaValor() {
		Display display = DlgEntradaDado.display;
		if (valor != null && display != null) {
			String dados = display.getDados();
			// A null or empty value shows a single space, which getValorExibido trims back to an
			// empty string.
			valor.setText(dados == null || dados.isEmpty() ? " " : dados);
		}
	}

	@Override
	public void fechar() {
		desregistra();
		// The callback is cleared only when this dialog still owns it.
		if (ligadoAoDisplay == this && DlgEntradaDado.display != null) {
			DlgEntradaDado.display.setChange(null);
			ligadoAoDisplay = null;
		}
		if (janela != null) janela.fecha();
	}

	@Override
	public boolean isVisivel() {
		return janela != null && janela.isVisivel();
	}

	public SwingJanelaDialogo getJanela() {
		return janela;
	}

	public String getValorExibido() {
		// Returns null before the first mostrar has built the label.
		return valor == null ? null : valor.getText().trim();
	}

	/**
	 * Entrada de vários valores (pdv móvel): o mesmo pedido, um valor por vez.
	 */
	public static class Multi extends DlgMultiEntradaDado {
		/**
		 * Multi shows the same single-value request, so each value goes through its own mostrar
		 * and fechar.
		 */
		private final SwingDlgEntradaDado interno = new SwingDlgEntradaDado();

		@Override
		public void mostrar(String titulo, TipoDado tipoDado) {
			interno.mostrar(titulo, tipoDado);
		}

		@Override
		public void fechar() {
			interno.fechar();
		}

		@Override
		public boolean isVisivel() {
			return interno.isVisivel();
		}
	}
}
