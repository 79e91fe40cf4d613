/*
 * Shows a CRM message in one of two forms. In the first, buttons send numbered option keys. In the
 * second, an input field echoes the typed keys and Confirm and Cancel send ENTRA and ESC. The
 * typed text lives in digitado and is shown in campo after each echo.
 */
package daldanor.tela.swing.componentes;

import daldanor.entidades.Tecla;
import daldanor.integracao.crm.CrmMensageriaResposta;
import daldanor.integracao.crm.CrmRespostaMensageriaBotoes;
import daldanor.tela.DlgMensagemInterativa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Mensagem do CRM. Sem entrada, o botão n manda a tecla n. Com entrada, o campo mostra o que se
 * digita e os botões mandam ENTRA (confirmar) e ESC (cancelar).
 */
public class SwingDlgMensagemInterativa extends DlgMensagemInterativa {

	private volatile SwingJanelaDialogo janela;
	private JLabel campo;
	private StringBuilder digitado = new StringBuilder();

	@Override
	public void mostrar(CrmMensageriaResposta resposta) {
		registra();
		SwingJanelaDialogo.naThreadUI(() -> {
			janela = new SwingJanelaDialogo(SwingJanelaDialogo.janelaOperador());
			janela.setTitulo(resposta.getTitulo(), SwingJanelaDialogo.COR_TITULO);
			janela.getCorpo().add(SwingJanelaDialogo.areaTexto(resposta.getTexto(), 18), BorderLayout.CENTER);
			List<CrmRespostaMensageriaBotoes> botoes = resposta.getRespostasBotoes();
			if (resposta.isEntrada()) {
				// Typed text is cleared on each show that has input.
				digitado.setLength(0);
				campo = new JLabel(" ");
				campo.setFont(new Font(Font.MONOSPACED, Font.BOLD, 22));
				campo.setBorder(BorderFactory.createLineBorder(Color.GRAY));
				janela.getCorpo().add(campo, BorderLayout.SOUTH);
				janela.adicionaBotao("Confirmar", () -> SwingJanelaDialogo.enviaTecla(Tecla.ENTRA));
				janela.adicionaBotao("Cancelar (Esc)", () -> SwingJanelaDialogo.enviaTecla(Tecla.ESC));
			} else {
				// A null button list adds no option buttons; only the message is shown.
				for (int i = 0; botoes != null && i < botoes.size(); i++) {
					// Button i+1 sends teclaOpcao(i+1); for example, the first button sends the
					// key whose code is 2.
					Tecla tecla = SwingJanelaDialogo.teclaOpcao(i + 1);
					janela.adicionaBotao((i + 1) + " - " + botoes.get(i).getDescricao(),
							() -> SwingJanelaDialogo.enviaTecla(tecla));
				}
			}
			janela.exibe(480, false);
		});
	}

	@Override
	public void echoTecla(Tecla tecla) {
		// Without an input field, echoed keys are ignored.
		if (campo == null || tecla == null) return;
		if (tecla == Tecla.BACKSPACE) {
			if (digitado.length() > 0) digitado.setLength(digitado.length() - 1);
		} else if (tecla == Tecla.DOUBLEZERO) {
			digitado.append("00");
		} else if (tecla.toChar() != 0) {
			digitado.append(tecla.toChar());
		}
		// An empty field shows a single space instead of an empty string.
		campo.setText(digitado.length() == 0 ? " " : digitado.toString());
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
}
