/*
 * Shows a warning, alert or error in a dialog, with the title color chosen by type. The window is
 * built on the UI thread. Closing unregisters and disposes the window when one exists.
 */
package daldanor.tela.swing.componentes;

import daldanor.entidades.Tecla;
import daldanor.tela.DlgMensagem;
import daldanor.tela.TipoMensagem;

import java.awt.Color;

/**
 * Aviso, alerta ou erro. O botão OK manda ESC, a tecla que BaseIO espera para seguir.
 */
public class SwingDlgMensagem extends DlgMensagem {

	private volatile SwingJanelaDialogo janela;

	@Override
	public void mostrar(TipoMensagem tipoMensagem, String titulo, String mensagem) {
		registra();
		SwingJanelaDialogo.naThreadUI(() -> {
			janela = new SwingJanelaDialogo(SwingJanelaDialogo.janelaOperador());
			janela.setTitulo(titulo, cor(tipoMensagem));
			janela.getCorpo().add(SwingJanelaDialogo.areaTexto(mensagem, 18));
			janela.adicionaBotao("OK (Esc)", () -> SwingJanelaDialogo.enviaTecla(Tecla.ESC));
			// Only errors are shown always on top.
			janela.exibe(460, tipoMensagem == TipoMensagem.ERRO);
		});
	}

	/**
	 * Any other type, including null, gets the normal title color.
	 */
	private static Color cor(TipoMensagem tipoMensagem) {
		if (tipoMensagem == TipoMensagem.ERRO) return SwingJanelaDialogo.COR_ERRO;
		if (tipoMensagem == TipoMensagem.ALERTA) return SwingJanelaDialogo.COR_ALERTA;
		return SwingJanelaDialogo.COR_TITULO;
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
}
