/*
 * Shows the open messages in one label, one message per line, and hides the label when there are
 * none; it starts empty and hidden.
 */
package daldanor.tela.swing.componentes;

import daldanor.tela.Componente;
import daldanor.tela.Notificacao;
import daldanor.tela.swing.customizados.componentes.DaldanorLabel;

import java.util.Collection;

/**
 * Faixa de avisos: as mensagens abertas, uma por linha; some quando não há nenhuma.
 */
public class SwingNotificacao extends Notificacao {

	private DaldanorLabel label;

	public SwingNotificacao(Componente pai, String json) {
		super(pai, json);
		label = new DaldanorLabel(SwingTela.propriedades(json));
		label.setQuebraLinha(false);
		label.setText("");
		label.setVisible(false);
		adicionaNoPai();
	}

	@Override
	public void notificaMsgs(Collection<String> msgs) {
		// A null or empty collection always clears and hides the label, whatever the inherited
		// visivel flag says.
		if (msgs == null || msgs.isEmpty()) {
			label.setText("");
			label.setVisible(false);
			return;
		}
		// The html wrapper is what lets <br> break lines; ["A", "B"] becomes
		// "<html>A<br>B</html>".
		label.setText("<html>" + String.join("<br>", msgs) + "</html>");
		// With messages present, the label is shown only if the inherited visivel flag is true.
		label.setVisible(visivel);
	}

	@Override
	public DaldanorLabel getComponenteVisual() {
		return label;
	}
}
