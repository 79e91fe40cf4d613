/*
 * Shows a question in a window over the operator screen, with one button per option label. Button
 * n sends option key n into the input stream as if typed. The window is built on the UI thread
 * after registra. fechar unregisters first and then closes. The nested CupomVerde class delegates
 * every call to a private instance of this dialog.
 */
package daldanor.tela.swing.componentes;

import daldanor.entidades.Tecla;
import daldanor.tela.DlgConfirmacao;
import daldanor.tela.DlgCupomVerde;

/**
 * Pergunta com uma opção por botão: o botão n manda a tecla n, como BaseIO.confirma espera.
 */
public class SwingDlgConfirmacao extends DlgConfirmacao {

	private volatile SwingJanelaDialogo janela;

	@Override
	public void mostrar(String titulo, String mensagem, String... botoes) {
		registra();
		SwingJanelaDialogo.naThreadUI(() -> {
			janela = new SwingJanelaDialogo(SwingJanelaDialogo.janelaOperador());
			janela.setTitulo(titulo, SwingJanelaDialogo.COR_TITULO);
			if (mensagem != null) {
				janela.getCorpo().add(SwingJanelaDialogo.areaTexto(mensagem, 18));
			}
			// A null array of labels shows the question with no buttons.
			for (int i = 0; botoes != null && i < botoes.length; i++) {
				// Buttons are counted from 1. For example, labels {"Sim", "Não"} give "1 - Sim",
				// which sends the key for option 1, and "2 - Não", which sends the key for option
				// 2.
				Tecla tecla = SwingJanelaDialogo.teclaOpcao(i + 1);
				janela.adicionaBotao((i + 1) + " - " + botoes[i], () -> SwingJanelaDialogo.enviaTecla(tecla));
			}
			janela.exibe(460, false);
		});
	}

	@Override
	public void fechar() {
		desregistra();
		if (janela != null) janela.fecha();
	}

	@Override
	public boolean isVisivel() {
		return janela != null && janela.isVisivel();
	}

	public SwingJanelaDialogo getJanela() {
		return janela;
	}

	/**
	 * Cupom Verde: a mesma pergunta, só com as opções.
	 */
	public static class CupomVerde extends DlgCupomVerde {
		/**
		 * Each CupomVerde owns its own inner dialog, so its window and registration stay apart
		 * from other confirmations.
		 */
		private final SwingDlgConfirmacao interno = new SwingDlgConfirmacao();

		@Override
		public void mostrar(String titulo, String mensagem, String... botoes) {
			interno.mostrar(titulo, mensagem, botoes);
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
