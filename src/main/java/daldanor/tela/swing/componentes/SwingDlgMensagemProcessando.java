/*
 * Shows a text-only progress window that can be shown, updated and closed repeatedly. The visivel
 * flag is set on the calling thread before the UI work is queued. Each queued action checks
 * visivel again, so whichever of show or close was called last decides the outcome. AguardaDado
 * reuses the same logic with another title.
 */
package daldanor.tela.swing.componentes;

import daldanor.tela.DlgMensagemAguardaDado;
import daldanor.tela.DlgMensagemProcessando;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * "Processando...": só texto, sem botões e sem tomar as teclas (não vira o diálogo aberto).
 * Pode ser mostrado, alterado e fechado várias vezes, de qualquer thread.
 */
public class SwingDlgMensagemProcessando extends DlgMensagemProcessando {

	private String titulo;
	/**
	 * Kept across showings and rebuilt only after it has been disposed.
	 */
	private volatile SwingJanelaDialogo janela;
	private JLabel texto;
	/**
	 * Written before queuing: a fechar called before the queued mostrar work runs makes that work
	 * skip exibe.
	 */
	private volatile boolean visivel;

	public SwingDlgMensagemProcessando() {
		this("Processando");
	}

	protected SwingDlgMensagemProcessando(String titulo) {
		this.titulo = titulo;
	}

	@Override
	public void mostrar(String mensagem) {
		visivel = true;
		SwingJanelaDialogo.naThreadUI(() -> {
			// After fecha disposes the dialog it is no longer displayable, so the next show builds
			// a new window.
			if (janela == null || !janela.getDialog().isDisplayable()) {
				janela = new SwingJanelaDialogo(SwingJanelaDialogo.janelaOperador());
				janela.setTitulo(titulo, SwingJanelaDialogo.COR_TITULO);
				texto = new JLabel();
				texto.setHorizontalAlignment(SwingConstants.CENTER);
				texto.setFont(new Font("Dialog", Font.BOLD, 20));
				janela.getCorpo().add(texto);
			}
			texto.setText(mensagem);
			if (visivel) janela.exibe(420, exibicaoPrioritaria);
		});
	}

	@Override
	public void setMensagem(String mensagem) {
		SwingJanelaDialogo.naThreadUI(() -> {
			if (texto != null) {
				texto.setText(mensagem);
				// Only a window already on screen is re-packed for the new text.
				if (janela.isVisivel()) janela.exibe(420, exibicaoPrioritaria);
			}
		});
	}

	@Override
	public void fechar() {
		visivel = false;
		SwingJanelaDialogo.naThreadUI(() -> {
			if (janela != null && !visivel) janela.fecha();
		});
	}

	@Override
	public boolean isVisivel() {
		return visivel;
	}

	public String getMensagem() {
		return texto == null ? null : texto.getText();
	}

	/**
	 * Aviso de espera por dado de outro dispositivo; mesmo comportamento, outro título.
	 */
	public static class AguardaDado extends DlgMensagemAguardaDado {
		/**
		 * Every call is forwarded to this inner instance with the title "Aguardando".
		 */
		private final SwingDlgMensagemProcessando interno = new SwingDlgMensagemProcessando("Aguardando");

		@Override
		public void mostrar(String mensagem) {
			interno.mostrar(mensagem);
		}

		@Override
		public void setMensagem(String mensagem) {
			interno.setMensagem(mensagem);
		}

		@Override
		public void setExibicaoPrioritaria(boolean exibicaoPrioritaria) {
			super.setExibicaoPrioritaria(exibicaoPrioritaria);
			// Copied to the inner instance, because its mostrar and setMensagem read its own
			// exibicaoPrioritaria.
			interno.setExibicaoPrioritaria(exibicaoPrioritaria);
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
