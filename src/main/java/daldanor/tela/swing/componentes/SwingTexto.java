package daldanor.tela.swing.componentes;

import daldanor.tela.Componente;
import daldanor.tela.Texto;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.customizados.componentes.DaldanorLabel;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import javax.swing.SwingUtilities;

/**
 * Texto do leiaute. O "prefixo" vai na frente de todo texto não vazio que não comece por ele (ex.: "R$ ").
 */
public class SwingTexto extends Texto {

	private DaldanorLabel label;
	private String prefixo;

	public SwingTexto(Componente pai, String json) {
		super(pai, json);
		JsonObject propriedades = SwingTela.propriedades(json);
		qtdeColunas = PdvJsonUtil.getJsonInt(propriedades, TipoPropriedades.QTDE_COLUNAS);
		// Defaults to "", so aplicaTexto never works on a null prefix; with "" nothing is ever
		// added.
		prefixo = PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.PREFIXO, "");
		label = new DaldanorLabel(propriedades);
		label.setPrefixo(prefixo);
		aplicaTexto(PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.TEXTO));
		adicionaNoPai();
	}

	@Override
	public void setTexto(String texto) {
		// Callable from any thread. Off the interface thread the change is queued, so getTexto
		// called right after may still return the old text.
		if (SwingUtilities.isEventDispatchThread()) {
			aplicaTexto(texto);
		} else {
			SwingUtilities.invokeLater(() -> aplicaTexto(texto));
		}
	}

	private void aplicaTexto(String texto) {
		// uma linha: a quebra vira espaço; o texto que já traz o prefixo (o preço consultado) não o repete
		label.setText(texto == null || texto.isEmpty() ? "" : (texto.startsWith(prefixo) ? "" : prefixo) + texto.replace('\n', ' '));
	}

	public String getTexto() {
		String t = label.getText();
		// Removes "<html>" (6 chars) and "</html>" (7) when the label text starts with the tag:
		// "<html>R$ 5</html>" gives "R$ 5".
		return t.startsWith("<html>") ? t.substring(6, t.length() - 7) : t;
	}

	@Override
	public DaldanorLabel getComponenteVisual() {
		return label;
	}
}
