package daldanor.tela.swing.customizados.componentes;

import daldanor.tela.TipoGradiente;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.helper.SwingEstiloHelper;
import daldanor.tela.swing.util.SwingUtil;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Componente JLabel customizado, com estilo atribuído por objeto json
 */
public class DaldanorLabel extends JLabel {

	private static final long serialVersionUID = -2074999071590455774L;

	private Color fundo;
	private int arredondamento;
	private TipoGradiente tipoGradiente;
	private Color corSombra;
	private float intensidade = 0.7f;
	private int shadowOffSetX = 1;
	private int shadowOffSetY = 2;
	private String prefixo = "";
	private boolean quebraLinha;

	/**
	 * Construtor vazio
	 */
	public DaldanorLabel() {

	}

	/**
	 * Construtor a partir do objeto json, com propriedades da label
	 * @param propriedades - Objeto json com propriedades do componente
	 */
	public DaldanorLabel(JsonObject propriedades) {

		// The prefix is added only to the text set here; later setText calls do not add it.
		prefixo = PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.PREFIXO);
		
		JsonObject propFundo = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.FUNDO);
		
		// With no colour, fundo stays null and no background is painted.
		Color color = SwingUtil.getColor(propFundo);
		if (color != null) {
			this.fundo = color;
		}
		
		this.tipoGradiente = PdvJsonUtil.getJsonTipoGradiente(propriedades);
		
		JsonObject propBorda = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.BORDA); 
				
		this.arredondamento = PdvJsonUtil.getJsonInt(propBorda,TipoPropriedades.ARREDONDA);
		
		JsonObject propSombra = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.SOMBRA); 

		corSombra = SwingUtil.getColor(propSombra);

		// Replaces the 0.7 default; AlphaComposite.getInstance rejects values outside 0.0 to 1.0.
		intensidade = PdvJsonUtil.getJsonFloat(propSombra,TipoPropriedades.INTENSIDADE);
		
		quebraLinha = PdvJsonUtil.getJsonBooleanString(propriedades, TipoPropriedades.QUEBRA_LINHA);
		
		SwingEstiloHelper.aplicaFonte(this, propriedades);
		
		SwingEstiloHelper.aplicaAlinhamento(this, propriedades);
		
		SwingEstiloHelper.aplicaEspacoInterno(this, propriedades);
		
		SwingEstiloHelper.aplicaDimensoes(this, propriedades);
		
		SwingEstiloHelper.aplicaBordaComposta(this, propriedades);

		// quebraLinha is already read at this point, so the initial text gets the HTML wrapping.
		setText(prefixo + PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.TEXTO));

	}

	@Override
	public void setText(String text) {
		// The HTML wrapper lets JLabel wrap lines; the text is then read as markup, so characters
		// such as less-than are interpreted.
		super.setText(quebraLinha ? "<html>" + text + "</html>" : text);
	}

	/**
	 * Construtor com ícone
	 * @param loading - Ícone exibido na label
	 * @param propriedades - Propriedades do componente DaldanorLabel
	 */
	public DaldanorLabel(ImageIcon loading, JsonObject propriedades) {
		this(propriedades);
		setIcon(loading);
	}

	/**
	 * Pinta o componente desenhando suas propriedades customizadas
	 */
	@Override
	protected void paintComponent(Graphics graphicsZero) {
		// A shadow colour and a background are exclusive: with a shadow, fundo is not painted.
		if (corSombra != null) {
			Graphics2D graphics = (Graphics2D) graphicsZero;
			// Store the original hint, for restoring later
			Object oldTextAntialiasingHint = graphics
					.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
			// Store the original foreground, so that we can set it again, later.
			Color oldForeground = getForeground();

			// Ensure anti-aliased font rendering for this "raw" component
			graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

			// Create a clone of the original graphics
			Graphics2D shadowGraphics = (Graphics2D) graphics.create();

			// The shadow falls 1 pixel right and 2 pixels down.
			shadowGraphics.translate(shadowOffSetX, shadowOffSetY);

			// Paint the shadow
			shadowGraphics.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, intensidade));

			// Use the shadow colour while painting the shadow
			setForeground(corSombra);
			super.paintComponent(shadowGraphics);

			// Finished painting the shadow, get rid of the clone
			shadowGraphics.dispose();

			// Restore the foreground (now that we're not painting the shadow)
			setForeground(oldForeground);

			// Paint the label itself
			super.paintComponent(graphics);

			// Restore the original font rendering hint
			if (null != oldTextAntialiasingHint) {
				graphics.setRenderingHint(
						RenderingHints.KEY_TEXT_ANTIALIASING,
						oldTextAntialiasingHint);
			}
		} else if (fundo != null) {
			Color cor1 = fundo;
			// Vertical gradient from fundo at the top to the derived colour at the bottom.
			Color cor2 = SwingUtil.getColor(tipoGradiente, fundo);

			Graphics2D graphics = (Graphics2D) graphicsZero;
			graphics.setPaint(new GradientPaint(new Point(0, 0), cor1, new Point(0, getHeight()), cor2));

			graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			// The arc is arredondamento on both axes; 0 gives square corners.
			graphicsZero.fillRoundRect(0, 0, getWidth(), getHeight(), arredondamento, arredondamento);
		}
		// Painted last so the text sits over the background.
		super.paintComponent(graphicsZero);
	}

	public String getPrefixo() {
		return prefixo;
	}

	public void setPrefixo(String prefixo) {
		// Does not update the text already shown.
		this.prefixo = prefixo;
	}

	public void setQuebraLinha(boolean quebraLinha) {
		this.quebraLinha = quebraLinha;
	}
}
