/*
 * Replaces the default scroll bar look: the arrow buttons take no space, the track is filled with
 * the bar's background colour, and the thumb is an antialiased rounded rectangle. Both colours are
 * read once from the json in the constructor.
 */
package daldanor.tela.swing.customizados;

import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.util.SwingUtil;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * Barra de rolagem lisa: sem setas, trilho com a cor de fundo da barra e cursor arredondado com a
 * cor do "botao_topo" (cinza sem cor).
 */
public class ScrollBarCustom extends BasicScrollBarUI {

	private Color corCursor;
	private Color corTrilho;

	public ScrollBarCustom(JsonObject propriedades) {
		corTrilho = SwingUtil.getColorBackground(propriedades);
		// The thumb colour comes from the "botao_topo" object, with gray when none is given; the
		// track colour may be null.
		corCursor = SwingUtil.getColor(PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.BOTAO_TOPO), Color.GRAY);
	}

	@Override
	protected JButton createDecreaseButton(int orientation) {
		return botaoVazio();
	}

	@Override
	protected JButton createIncreaseButton(int orientation) {
		return botaoVazio();
	}

	/**
	 * BasicScrollBarUI still needs button objects, so zero-size buttons are returned and the
	 * arrows take no room.
	 */
	private JButton botaoVazio() {
		JButton b = new JButton();
		b.setPreferredSize(new Dimension(0, 0));
		b.setMinimumSize(new Dimension(0, 0));
		b.setMaximumSize(new Dimension(0, 0));
		return b;
	}

	@Override
	protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
		// With no track colour, nothing is painted, so whatever is under the track stays visible.
		if (corTrilho != null) {
			g.setColor(corTrilho);
			g.fillRect(trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height);
		}
	}

	@Override
	protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
		// No thumb is drawn when its bounds are empty or the bar is disabled.
		if (thumbBounds.isEmpty() || !scrollbar.isEnabled()) {
			return;
		}
		// Works on a copy of the Graphics so the antialiasing hint does not reach other painting;
		// the copy is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(corCursor);
		// The thumb is inset 2 px on each side with corners of arc 8; a thumb 12 px wide is drawn
		// 8 px wide.
		g2.fillRoundRect(thumbBounds.x + 2, thumbBounds.y + 2, thumbBounds.width - 4, thumbBounds.height - 4, 8, 8);
		g2.dispose();
	}
}
