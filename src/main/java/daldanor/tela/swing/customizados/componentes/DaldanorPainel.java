/*
 * Paints a transparent layered panel as a rounded rectangle with an optional soft shadow, a
 * translucent fill or a background image, and an outline, all configured from JSON.
 * setPropriedades reads the styles into fields, and paintComponent draws from them in that order
 * before calling the superclass. The shape is drawn 5 px short of the right and bottom edges to
 * leave room for the shadow.
 */
package daldanor.tela.swing.customizados.componentes;

import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.helper.SwingEstiloHelper;
import daldanor.tela.swing.util.SwingUtil;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JLayeredPane;

public class DaldanorPainel extends JLayeredPane
{
	private static final long serialVersionUID = -3010948876565215171L;
	protected int larguraBorda;
	protected Color corFundo;
	private Color corSombra;
	/**
	 * Pixels reserved on the right and bottom for the shadow.
	 */
	private int tamanhoSombra = 5;
	private int densidadeSombra;
	private int arredondamento;
	private Image image;
	private Color corBorda;
	private float intensidade;
	private boolean botaoDados;
	private BasicStroke basicStroke;

	public DaldanorPainel(JsonObject propriedades, LayoutManager gridLayout)
	{
		this(propriedades);
		setLayout(gridLayout);
	}

	public DaldanorPainel(JsonObject propriedades)
	{
		setPropriedades(propriedades);
	}

	public void setPropriedades(JsonObject propriedades)
	{
		setOpaque(false);
		setEnabled(false);
		setBorder(null);
		// An empty mouse listener makes Swing deliver mouse events to this panel, so clicks on it
		// do not reach components underneath.
		addMouseListener(new MouseAdapter() {});
		getParent();
		SwingEstiloHelper.aplicaDimensoes(this, propriedades);
		SwingEstiloHelper.aplicaEspacoInterno(this, propriedades);
		aplicaPropriedadesFundo(propriedades);
		aplicaPropriedadesBorda(propriedades);
		JsonObject propFundo = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.FUNDO);
		String imagemFundo = PdvJsonUtil.getJsonString(propFundo, TipoPropriedades.IMAGEM, null);
		image = SwingEstiloHelper.getImagemDeNome(imagemFundo);
		// Scales only when the panel already has a size; a zero width or height keeps the image at
		// its own size. Each call rescales the image currently held.
		defineImagemFundo();
		botaoDados = PdvJsonUtil.getJsonBoolean(propriedades, TipoPropriedades.BOTAO_DADOS);
	}

	public void defineImagemFundo()
	{
		if (image != null)
		{
			if (getWidth() != 0 && getHeight() != 0)
				image = image.getScaledInstance(getWidth(), getHeight(), Image.SCALE_SMOOTH);
		}
	}

	private void aplicaPropriedadesFundo(JsonObject propriedades)
	{
		JsonObject prop = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.FUNDO);
		corFundo = SwingUtil.getColor(prop);
		// Intensity defaults to 1, a fully opaque fill.
		intensidade = PdvJsonUtil.getJsonFloat(prop, TipoPropriedades.INTENSIDADE, 1.f);
	}

	private void aplicaPropriedadesBorda(JsonObject propriedades)
	{
		JsonObject borda = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.BORDA);
		larguraBorda = PdvJsonUtil.getJsonInt(borda, TipoPropriedades.LARGURA);
		arredondamento = PdvJsonUtil.getJsonInt(borda, TipoPropriedades.ARREDONDA);
		corBorda = SwingUtil.getColor(borda);
		aplicaPropriedadesSombra(borda);
		basicStroke = new BasicStroke(larguraBorda);
	}

	private void aplicaPropriedadesSombra(JsonObject propriedades)
	{
		JsonObject sombra = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.SOMBRA);
		densidadeSombra = PdvJsonUtil.getJsonInt(sombra, TipoPropriedades.DENSIDADE);
		// Shadow color defaults to black.
		corSombra = SwingUtil.getColor(sombra, Color.BLACK);
	}

	@Override
	protected void paintComponent(Graphics g)
	{

		int width = getWidth();
		int height = getHeight();
		Graphics2D graphics = (Graphics2D) g;

		// Shape shared by the fill and the outline, shrunk by the shadow size.
		RoundRectangle2D.Float rr = new RoundRectangle2D.Float(0, 0, width - tamanhoSombra, height - tamanhoSombra,
				arredondamento, arredondamento);

		if (densidadeSombra > 0)
		{
			int pixels = 10;
			// Draws ten concentric outlines, each 1 px further in. Alpha is (densidade / 10) * i
			// in integer math, so with densidade 100 the outer ring is transparent and the inner
			// ones reach 90, darkening inward. Any densidade below 10 gives alpha 0 on every ring.
			for (int i = 0; i < pixels; i++)
			{
				graphics.setColor(new Color(corSombra.getRed(), corSombra.getGreen(), corSombra.getBlue(),
						(densidadeSombra / pixels) * i));
				graphics.drawRoundRect(i, i, getWidth() + 0 - (i * 2 + 1), getHeight() - (i * 2 + 1), arredondamento,
						arredondamento);
			}
		}

		// A background image replaces the fill and is drawn from the top-left corner at its
		// current size.
		if (image == null)
		{
			if (corFundo != null)
			{
				graphics.setColor(corFundo);
				// The intensity is a 0 to 1 opacity applied to the background fill only.
				Composite compositeAnterior = graphics.getComposite();
				graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, intensidade));
				graphics.fill(rr);
				graphics.setComposite(compositeAnterior);
			}
		}
		else
		{
			graphics.drawImage(image, 0, 0, null);
		}

		// The outline is drawn only for a positive border width, over the same rounded shape.
		if (larguraBorda > 0)
		{
			graphics.setColor(corBorda);
			graphics.setStroke(basicStroke);
			graphics.draw(rr);
		}

		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		super.paintComponent(g);
	}

	public int getTamanhoSombra()
	{
		return tamanhoSombra;
	}

	public int getArredondamento()
	{
		return arredondamento;
	}

	public Image getImage()
	{
		return image;
	}

	public boolean isBotaoDados()
	{
		return botaoDados;
	}

	public int getTamanhoTotalBordaSombra()
	{
		// Total edge taken by the outline and the shadow, e.g. a 2 px border gives 2 + 5 = 7.
		return larguraBorda + tamanhoSombra;
	}

	public int getLarguraBorda()
	{
		return larguraBorda;
	}

	public void setCorBorda(Color corBorda)
	{
		this.corBorda = corBorda;
	}
}
