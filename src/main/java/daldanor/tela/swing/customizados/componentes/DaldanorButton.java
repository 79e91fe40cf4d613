/*
 * Builds a button whose font, border, padding, alignment and classpath icon come from the json.
 * When a background colour is given, the look-and-feel fill is turned off. paintComponent then
 * draws a vertical gradient in a rounded rectangle before the normal text and icon painting. The
 * gradient ends swap while the button is pressed and darken while it is disabled.
 */
package daldanor.tela.swing.customizados.componentes;

import daldanor.tela.TipoGradiente;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.componentes.TipoAlinhamento;
import daldanor.tela.swing.helper.SwingEstiloHelper;
import daldanor.tela.swing.util.SwingUtil;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Botão com estilo do json: fonte, fundo (com gradiente e cantos arredondados), borda,
 * alinhamento do texto e ícone do classpath ("imagem"."nome").
 */
public class DaldanorButton extends JButton {

	private static final long serialVersionUID = 1L;

	private Color fundo;
	private Color fundo2;
	private int arredondamento;

	public DaldanorButton(JsonObject propriedades) {
		setFocusable(false);
		JsonObject propFundo = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.FUNDO);
		fundo = SwingUtil.getColor(propFundo);
		// Without a background colour, the look-and-feel background is kept and paintComponent
		// paints nothing extra.
		if (fundo != null) {
			TipoGradiente gradiente = propriedades == null ? null : PdvJsonUtil.getJsonTipoGradiente(propriedades);
			// With no gradient in the json, the second colour equals the first, which gives a flat
			// fill.
			fundo2 = gradiente == null ? fundo : SwingUtil.getColor(gradiente, fundo);
			setContentAreaFilled(false);
			setOpaque(false);
		}
		// The corner arc comes from "arredonda" inside "borda" and is used for both the width and
		// the height of the rounded corners.
		arredondamento = PdvJsonUtil.getJsonInt(PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.BORDA), TipoPropriedades.ARREDONDA);

		SwingEstiloHelper.aplicaFonte(this, propriedades);
		// A border is set only when "borda" exists; otherwise the look-and-feel border stays.
		if (PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.BORDA) != null) {
			setBorder(SwingEstiloHelper.getBorder(propriedades));
		}
		SwingEstiloHelper.aplicaEspacoInterno(this, propriedades);

		TipoAlinhamento alinhamento = TipoAlinhamento.fromString(PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.ALINHAMENTO));
		if (alinhamento != null) {
			setHorizontalAlignment(alinhamento.getCodigo());
		}

		JsonObject propImagem = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.IMAGEM);
		String nomeImagem = PdvJsonUtil.getJsonString(propImagem, TipoPropriedades.NOME);
		// An icon is set only when a non-empty name is given and the image loads from the
		// classpath; otherwise the button has no icon.
		if (nomeImagem != null && !nomeImagem.isEmpty()) {
			BufferedImage img = SwingEstiloHelper.getImagemResources(nomeImagem);
			if (img != null) {
				setIcon(new ImageIcon(SwingEstiloHelper.alteraImageIcon(new ImageIcon(img), propImagem)));
			}
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (fundo != null) {
			Graphics2D graphics = (Graphics2D) g.create();
			graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// Pressing swaps the gradient ends: top-to-bottom fundo→fundo2 becomes fundo2→fundo.
			Color c1 = getModel().isPressed() ? fundo2 : fundo;
			Color c2 = getModel().isPressed() ? fundo : fundo2;
			// A disabled button darkens both ends by the factor 0.3.
			if (!isEnabled()) {
				c1 = SwingUtil.darkenColor(c1, 0.3);
				c2 = SwingUtil.darkenColor(c2, 0.3);
			}
			// The gradient runs vertically from y 0 to the button's height.
			graphics.setPaint(new GradientPaint(0, 0, c1, 0, getHeight(), c2));
			graphics.fillRoundRect(0, 0, getWidth(), getHeight(), arredondamento, arredondamento);
			graphics.dispose();
		}
		// super runs after the fill, so the text and icon are drawn on top. With the content area
		// not filled, super does not paint over the gradient.
		super.paintComponent(g);
	}
}
