package daldanor.tela.swing.componentes;

import daldanor.entidades.Operacao;
import daldanor.entidades.Tecla;
import daldanor.tela.Frame;
import daldanor.tela.Tela;
import daldanor.tela.TipoMonitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Janela dos diálogos Swing: faixa de título, corpo e fila de botões, sem moldura, centrada na
 * janela dona. Os botões não devolvem nada ao código: mandam teclas (ou um pacote pronto) para a
 * fila de entrada do caixa, como se o operador as digitasse. Todo acesso à janela passa pela
 * thread da interface.
 */
public class SwingJanelaDialogo {
	public static final Color COR_TITULO = new Color(0x00, 0x20, 0x5B);
	public static final Color COR_ALERTA = new Color(0xC8, 0x82, 0x00);
	public static final Color COR_ERRO = new Color(0xB0, 0x00, 0x00);

	private JDialog dialog;
	private JLabel titulo;
	private JPanel corpo;
	private JPanel botoes;
	/**
	 * Set on the calling thread before the UI task is queued. The queued tasks of exibe and fecha
	 * check it, so the last call wins.
	 */
	private volatile boolean visivel;

	public SwingJanelaDialogo(Window dono) {
		dialog = new JDialog(dono);
		dialog.setUndecorated(true);
		// The dialog never takes keyboard focus. Keys keep going to the operator window, and the
		// dialog sees them only as echoes.
		dialog.setFocusableWindowState(false);
		// The window manager cannot close it. Only fecha does.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		JPanel raiz = new JPanel(new BorderLayout());
		raiz.setBorder(BorderFactory.createLineBorder(COR_TITULO, 2));
		titulo = new JLabel(" ");
		titulo.setOpaque(true);
		titulo.setBackground(COR_TITULO);
		titulo.setForeground(Color.WHITE);
		titulo.setFont(new Font("Dialog", Font.BOLD, 18));
		titulo.setBorder(new EmptyBorder(8, 12, 8, 12));
		corpo = new JPanel(new BorderLayout(8, 8));
		corpo.setBorder(new EmptyBorder(12, 12, 12, 12));
		corpo.setBackground(Color.WHITE);
		botoes = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 8));
		botoes.setBackground(Color.WHITE);
		raiz.add(titulo, BorderLayout.NORTH);
		raiz.add(corpo, BorderLayout.CENTER);
		raiz.add(botoes, BorderLayout.SOUTH);
		dialog.setContentPane(raiz);
	}

	/**
	 * Janela do operador (null sem tela).
	 */
	public static Window janelaOperador() {
		// With no screen or no operator frame the result is null. The dialog then has no owner,
		// and exibe centres it on the screen.
		Tela tela = Tela.get();
		if (tela == null) return null;
		for (Frame f : tela.getTelasCriadas()) {
			if (f.getTipoMonitor() == TipoMonitor.OPERADOR) {
				return (JFrame) f.getComponenteVisual();
			}
		}
		return null;
	}

	public static void naThreadUI(Runnable acao) {
		// On the UI thread the action runs right away, before this method returns. From any other
		// thread it is queued, and the caller returns before it runs.
		if (SwingUtilities.isEventDispatchThread()) {
			acao.run();
		} else {
			SwingUtilities.invokeLater(acao);
		}
	}

	public static JTextArea areaTexto(String texto, int tamanhoFonte) {
		JTextArea area = new JTextArea(texto == null ? "" : texto);
		area.setEditable(false);
		area.setFocusable(false);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setOpaque(false);
		area.setFont(new Font("Dialog", Font.PLAIN, tamanhoFonte));
		area.setColumns(32);
		// com a largura das colunas já dada, a altura preferida conta as linhas quebradas (o pack não corta a mensagem)
		area.setSize(area.getFontMetrics(area.getFont()).charWidth('m') * area.getColumns(), Short.MAX_VALUE);
		return area;
	}

	/**
	 * Manda uma tecla para a fila de entrada do caixa.
	 */
	public static void enviaTecla(Tecla tecla) {
		// The key travels by its enum name as the value of a TECLA operation.
		Tela.botaoPressionado(Operacao.TECLA, tecla.name());
	}

	/**
	 * Digita o texto tecla a tecla (caracteres sem tecla são ignorados).
	 */
	public static void enviaTexto(String texto) {
		if (texto == null) return;
		for (char c : texto.toCharArray()) {
			// Upper-cased first, so 'a' and 'A' look up the same key.
			Tecla t = Tecla.fromDescricao(String.valueOf(Character.toUpperCase(c)));
			if (t != null) enviaTecla(t);
		}
	}

	/**
	 * Manda um pacote pronto (operação com valor), sem passar pelo buffer digitado.
	 */
	public static void enviaPacote(Operacao operacao, String valor) {
		Tela.botaoPressionado(operacao, valor, true);
	}

	/**
	 * Tecla da opção n (1 a 9) de uma confirmação: o código da tecla é o número mais um.
	 */
	public static Tecla teclaOpcao(int opcao) {
		// For example, option 1 gives code 2 and option 9 gives code 10.
		return Tecla.fromCodigo(opcao + 1);
	}

	public JButton adicionaBotao(String texto, Runnable acao) {
		JButton b = new JButton(texto);
		// Not focusable, so a click does not pull focus away from the operator window.
		b.setFocusable(false);
		b.setFont(new Font("Dialog", Font.BOLD, 16));
		// Width is the text width plus 20, but at least 120, and height is 44. For example, text
		// 80 wide gives 120, and text 150 wide gives 170.
		b.setPreferredSize(new Dimension(Math.max(120, b.getPreferredSize().width + 20), 44));
		b.addActionListener(e -> acao.run());
		botoes.add(b);
		return b;
	}

	public void setTitulo(String texto, Color cor) {
		// A single space instead of "" keeps the title strip at full height.
		titulo.setText(texto == null || texto.isEmpty() ? " " : texto);
		titulo.setBackground(cor);
	}

	public JPanel getCorpo() {
		return corpo;
	}

	public JPanel getBotoes() {
		return botoes;
	}

	public JDialog getDialog() {
		return dialog;
	}

	/**
	 * Mostra (ou reajusta, se já visível) a janela com largura mínima dada.
	 */
	public void exibe(int larguraMinima, boolean sempreNoTopo) {
		visivel = true;
		naThreadUI(() -> {
			// A fecha called after this task was queued cancels the showing.
			if (!visivel) return;
			dialog.pack();
			// pack comes first. The width is then only ever widened to the minimum, never shrunk.
			int largura = Math.max(larguraMinima, dialog.getWidth());
			dialog.setSize(largura, dialog.getHeight());
			// Centred on the owner, or on the screen when there is no owner.
			dialog.setLocationRelativeTo(dialog.getOwner());
			dialog.setAlwaysOnTop(sempreNoTopo);
			dialog.setVisible(true);
			dialog.toFront();
		});
	}

	public void fecha() {
		visivel = false;
		naThreadUI(() -> {
			// Skipped if exibe was called again before this task ran, so the dialog is not
			// disposed under a newer showing.
			if (!visivel) {
				dialog.setVisible(false);
				dialog.dispose();
			}
		});
	}

	public boolean isVisivel() {
		return visivel;
	}
}
