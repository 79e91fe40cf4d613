/*
 * A scroll pane styled from a JSON property object. The constructor applies background and border
 * to the pane and its viewport, installs a custom scroll-bar UI from the scroll-bar sub-object,
 * and reads a one- or two-colour gradient for the top. The vertical position is mirrored in
 * posicaoVertical: an adjustment listener copies it from the bar, and the navigation methods step
 * it by half a row height, clamp it between 0 and getMaximoScrollPanel(), and write it back. The
 * first-item and last-item checks read that mirrored value.
 */
package daldanor.tela.swing.customizados.componentes;

import daldanor.tela.TipoGradiente;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.customizados.ScrollBarCustom;
import daldanor.tela.swing.helper.SwingEstiloHelper;
import daldanor.tela.swing.util.SwingUtil;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class DaldanorScrollPane extends JScrollPane {

	private static final long serialVersionUID = 2611177135835439221L;

	private JsonObject propriedades;
	private Color botaoTopoCor;
	private Color botaoTopoCor2;
	/**
	 * Last known vertical scroll value. It is written by the listener, the two navigation methods
	 * and atualizaPosicaoVertical, and read by the first-item and last-item checks.
	 */
	private int posicaoVertical;

	public DaldanorScrollPane(final Component component, final JsonObject propriedades) {
		super(component);
		this.propriedades = propriedades;
		SwingEstiloHelper.aplicaFundo(this.getViewport(), propriedades);
		SwingEstiloHelper.aplicaBorda(this, propriedades);

		JsonObject propBarra = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.BARRA_ROLAGEM);
		SwingEstiloHelper.aplicaFundo(getVerticalScrollBar(), propBarra);

		JsonObject propBotaoTopo = PdvJsonUtil.getJsonObject(propBarra, TipoPropriedades.BOTAO_TOPO);

		this.botaoTopoCor = SwingUtil.getColor(propBotaoTopo);

		TipoGradiente gradienteBotaoTopo = PdvJsonUtil.getJsonTipoGradiente(propBotaoTopo);

		// With no gradient, both colours are the same, so paintComponent's GradientPaint becomes a
		// solid fill.
		if (gradienteBotaoTopo != TipoGradiente.NENHUM) {
			this.botaoTopoCor2 = SwingUtil.getColor(gradienteBotaoTopo, this.botaoTopoCor);
		} else {
			this.botaoTopoCor2 = this.botaoTopoCor;
		}

		getVerticalScrollBar().setUI(new ScrollBarCustom(propBarra));

		// Keeps posicaoVertical in step whenever the bar's value changes by dragging, the wheel or
		// setValue.
		getVerticalScrollBar().addAdjustmentListener(e -> {
			posicaoVertical = getVerticalScrollBar().getValue();
		});
	}

	public void navegaParaCima(final int alturaComponenteFilho) {
		// Integer division halves the step: a row height of 40 moves 20 pixels, and a height of 1
		// moves 0.
		this.posicaoVertical -= alturaComponenteFilho / 2;

		if (this.posicaoVertical < 0) {
			this.posicaoVertical = 0;
		}

		getVerticalScrollBar().setValue(this.posicaoVertical);
	}

	public void navegaParaBaixo(final int alturaComponenteFilho) {
		int total = getMaximoScrollPanel();

		this.posicaoVertical += alturaComponenteFilho / 2;

		// Example: maximum 100 and visible 30 give a total of 70; stepping by 20 from 60 gives 80,
		// which is clamped to 70.
		if (this.posicaoVertical > total) {
			this.posicaoVertical = total;
		}

		getVerticalScrollBar().setValue(this.posicaoVertical);
	}

	public void zeraPropriedades() {
		this.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		this.setBorder(null);
		this.setOpaque(false);
		this.getViewport().setOpaque(false);
		this.getVerticalScrollBar().setPreferredSize(new Dimension(0, 0));
		this.getVerticalScrollBar().setUnitIncrement(16);
		this.getVerticalScrollBar().setAutoscrolls(true);
	}

	/**
	 * The largest value the bar can reach. For example, a maximum of 500 with 200 visible gives
	 * 300.
	 */
	public int getMaximoScrollPanel() {
		return getVerticalScrollBar().getMaximum() - getVerticalScrollBar().getVisibleAmount();
	}

	public boolean isScrollPrimeiroItem() {
		return this.posicaoVertical == 0;
	}

	public boolean isScrollUltimoItem() {
		// Exact equality, so this is true only when the position was clamped to, or lands exactly
		// on, the maximum.
		return this.posicaoVertical == getMaximoScrollPanel();
	}

	public void atualizaPosicaoVertical() {
		this.posicaoVertical = getVerticalScrollBar().getValue();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		if (this.botaoTopoCor != null) {
			// The gradient runs from y=0 down to the header height. Below that line, the
			// non-cyclic GradientPaint keeps the second colour.
			int height = PdvJsonUtil.getJsonInt(propriedades, TipoPropriedades.ALTURA_CABECALHO);

			Graphics2D graphics = (Graphics2D) g;

			graphics.setPaint(new GradientPaint(new Point(0, 0), this.botaoTopoCor, new Point(0, height), this.botaoTopoCor2));
			graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			// Arc sizes of 0 make this a plain rectangle covering the whole pane, painted over the
			// background that super drew.
			g.fillRoundRect(0, 0, getWidth(), getHeight(), 0, 0);
		}
	}
}
