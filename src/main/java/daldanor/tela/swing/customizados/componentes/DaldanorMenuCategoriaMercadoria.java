/*
 * Builds a touch menu for drilling down through a tree of categories and goods loaded from
 * CategoriaMercadoriaDao. It has a scrolling grid of buttons in the center and a footer with back,
 * up and down buttons. Each category click fetches that category's children and rebuilds the grid
 * through criaBotoes, stacking the previous parent in categoriaMercadoriaRetorno so back can walk
 * up again, while goods and combos go to the cart controller. countX and countY are shared grid
 * cursors: addBotaoMenu advances them and criaBotoes resets them after each rebuild.
 */
package daldanor.tela.swing.customizados.componentes;

import daldanor.common.persistance.Dao;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.StringUtil;
import daldanor.controller.BaseController;
import daldanor.daos.CategoriaMercadoriaDao;
import daldanor.entidades.CategoriaMercadoria;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.Tela;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.componentes.TipoAlinhamento;
import daldanor.tela.swing.helper.SwingEstiloHelper;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class DaldanorMenuCategoriaMercadoria
{
	private JPanel                        painelPrincipal;
	private JPanel                        painelNav;
	private JPanel                        painelRodape;
	private DaldanorButton                   botaoCima;
	private DaldanorButton                   botaoBaixo;
	private DaldanorButton                   botaoVoltar;
	private JLabel                        labelSemCategoria;

	private JsonObject                    propriedades;
	/**
	 * propBotaoNav is the base button style, and the category, goods and combo styles are each
	 * that base merged with their own overrides; propRodapeBotao styles the footer buttons and the
	 * empty-menu label.
	 */
	private JsonObject                    propBotaoNav;
	private JsonObject                    propBotaoNavCategoria;
	private JsonObject                    propBotaoNavMercadoria;
	private JsonObject                    propBotaoNavCombo;
	private JsonObject                    propRodapeBotao;

	private int                           colunas;
	private int                           espacoVertical;
	private int                           espacoHorizontal;
	private int                           alturaLinha;
	/**
	 * Minimum number of grid cells per page: short levels are padded with disabled placeholders up
	 * to this count, and the down arrow is enabled only when a level has more items than this.
	 */
	private int                           quantidadeSugeridaBotoes;

	/**
	 * Stack of ancestors for the back button, newest last; the root is stored as null and stays at
	 * the bottom, since going back to the root does not pop it.
	 */
	private LinkedList<CategoriaMercadoria> categoriaMercadoriaRetorno;
	private CategoriaMercadoriaDao          categoriaMercadoriaDao;
	/**
	 * Parent whose children are on screen, null at the root level.
	 */
	private CategoriaMercadoria             categoriaMercadoriaPaiAtual;

	private DaldanorScrollPane               daldanorScrollPane;

	/**
	 * Grid cursor: the column and row where addBotaoMenu places the next cell.
	 */
	private int                           countX;
	private int                           countY;

	public DaldanorMenuCategoriaMercadoria(JsonObject propriedades)
	{
		this.propriedades = propriedades;
		colunas = PdvJsonUtil.getJsonInt(propriedades, TipoPropriedades.COLUNAS);
		espacoHorizontal = PdvJsonUtil.getJsonInt(propriedades, TipoPropriedades.ESPACO_HORIZONTAL);
		espacoVertical = PdvJsonUtil.getJsonInt(propriedades, TipoPropriedades.ESPACO_VERTICAL);

		propBotaoNav = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.ESTILO_BOTAO);
		JsonObject prop = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.ESTILO_BOTAO_CATEGORIA);
		propBotaoNavCategoria = DaldanorGson.jsonMerge(propBotaoNav, prop);
		prop = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.ESTILO_BOTAO_MERCADORIA);
		propBotaoNavMercadoria = DaldanorGson.jsonMerge(propBotaoNav, prop);
		prop = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.ESTILO_BOTAO_COMBO);
		propBotaoNavCombo = DaldanorGson.jsonMerge(propBotaoNav, prop);

		alturaLinha = PdvJsonUtil.getJsonInt(propriedades, TipoPropriedades.ALTURA_LINHA);

		painelPrincipal = new JPanel(new BorderLayout(0, 0));
		SwingEstiloHelper.aplicaDimensoes(painelPrincipal, propriedades);
		SwingEstiloHelper.aplicaFundo(painelPrincipal, propriedades);

		// The footer is built before the page size is computed and before the first rebuild,
		// because the size reads its preferred height and criaBotoes enables or disables its
		// buttons.
		criaPainelRodape();
		criaScrollPane();

		int alturaPainelNav = (int) (painelPrincipal.getHeight() - painelRodape.getPreferredSize().getHeight());

		// Default page size is the number of whole rows that fit above the footer times the
		// columns, e.g. 400 px left, 100 px rows and 3 columns give (400 / 100) * 3 = 12 cells;
		// QTDE_MINIMA_BOTOES overrides it when present.
		int qtdeDefault = (alturaPainelNav / alturaLinha) * colunas;
		quantidadeSugeridaBotoes = PdvJsonUtil.getJsonInt(propriedades, TipoPropriedades.QTDE_MINIMA_BOTOES,
				qtdeDefault);

		categoriaMercadoriaRetorno = new LinkedList<>();
		categoriaMercadoriaDao = Dao.getDao(CategoriaMercadoriaDao.class);

		// Starts at the root level, where a null parent asks the DAO for the top-level entries.
		criaBotoes(retornaFilhos(null));
	}

	private void criaPainelRodape()
	{
		JsonObject propRodape = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.RODAPE);
		propRodapeBotao = PdvJsonUtil.getJsonObject(propRodape, TipoPropriedades.ESTILO_BOTAO);

		painelRodape = new JPanel(new GridLayout(1, 3, 10, 10));
		SwingEstiloHelper.aplicaEspacoInterno(painelRodape, propRodape);
		SwingEstiloHelper.aplicaFundo(painelRodape, propRodape);
		SwingEstiloHelper.aplicaBorda(painelRodape, propRodape);

		// Wraps the styled border in a 10 px top gap that separates the footer from the grid.
		painelRodape.setBorder(new CompoundBorder(new EmptyBorder(10, 0, 1, 0), painelRodape.getBorder()));
		painelPrincipal.add(painelRodape, BorderLayout.SOUTH);

		// Back shows the children of the last stacked ancestor. A non-null ancestor is popped and
		// the button stays enabled for the next step up, while the null root is left in place and
		// the button is disabled, so one null entry remains for the next descent.
		botaoVoltar = criaBotao("Voltar", e ->
		{
			CategoriaMercadoria c = categoriaMercadoriaRetorno.getLast();
			List<CategoriaMercadoria> filhos = retornaFilhos(c);
			if (c != null)
				categoriaMercadoriaRetorno.removeLast();
			else
				botaoVoltar.setEnabled(false);

			categoriaMercadoriaPaiAtual = c;
			criaBotoes(filhos);
		});

		// Up and down scroll by one row plus its vertical gap; each press re-enables the opposite
		// arrow and disables itself once the scroll pane reports the first or last item.
		botaoCima = criaBotao("\u25B2", e ->
		{
			botaoBaixo.setEnabled(true);
			daldanorScrollPane.navegaParaCima(alturaLinha + espacoVertical);
			if (daldanorScrollPane.isScrollPrimeiroItem())
				botaoCima.setEnabled(false);
		});

		botaoBaixo = criaBotao("\u25BC", e ->
		{
			botaoCima.setEnabled(true);
			daldanorScrollPane.navegaParaBaixo(alturaLinha + espacoVertical);
			if (daldanorScrollPane.isScrollUltimoItem())
				botaoBaixo.setEnabled(false);
		});

		painelRodape.add(botaoVoltar);
		painelRodape.add(botaoCima);
		painelRodape.add(botaoBaixo);
	}

	/**
	 * Footer buttons start disabled; criaBotoes and the navigation handlers enable them when there
	 * is somewhere to go.
	 */
	public DaldanorButton criaBotao(String texto, ActionListener actionListener)
	{
		DaldanorButton botao = new DaldanorButton(propRodapeBotao);
		botao.setText(texto);
		botao.addActionListener(actionListener);
		botao.setEnabled(false);
		return botao;
	}

	private void criaScrollPane()
	{
		painelNav = new JPanel(new GridBagLayout());
		painelNav.setOpaque(false);
		// Negative insets pull the grid outward to offset the padding that each cell panel puts
		// around its button.
		painelNav.setBorder(new EmptyBorder(espacoVertical * -1, espacoHorizontal * -2, 0, espacoHorizontal * -1));

		daldanorScrollPane = new DaldanorScrollPane(painelNav, new JsonObject());
		daldanorScrollPane.zeraPropriedades();

		painelPrincipal.add(daldanorScrollPane, BorderLayout.CENTER);
	}

	public void criaBotoes(List<CategoriaMercadoria> categoriaMercadoria)
	{
		// Rebuilds on the UI thread. An empty list leaves the current buttons in place, except
		// when no ancestors are stacked, where a message is added to the center slot of the main
		// panel's BorderLayout.
		Tela.get().executaNaThreadUI(() ->
		{
			if (!categoriaMercadoria.isEmpty())
			{
				painelNav.removeAll();

				for (CategoriaMercadoria c : categoriaMercadoria)
					addBotaoMenu(c);

				// Pads with disabled placeholders, e.g. 7 items and a page size of 9 add 2 empty
				// cells; no padding is added when the items already reach the count.
				for (int i = categoriaMercadoria.size(); i < quantidadeSugeridaBotoes; i++)
					addBotaoMenu(null);

				// Reset after adding so the next rebuild starts again at column 0, row 0.
				countX = 0;
				countY = 0;
				painelNav.repaint();
				painelNav.revalidate();

				botaoCima.setEnabled(false);
				// Each rebuild starts with up disabled, and down is enabled only when the items
				// exceed one page.
				botaoBaixo.setEnabled(categoriaMercadoria.size() > quantidadeSugeridaBotoes);
			}
			else if(categoriaMercadoriaRetorno.isEmpty())
			{
				labelSemCategoria = new JLabel(
						"<html><center>Não há categorias / mercadorias configuradas</center></html>");
				labelSemCategoria.setHorizontalAlignment(TipoAlinhamento.CENTRO.getCodigo());
				SwingEstiloHelper.aplicaFonte(labelSemCategoria, propRodapeBotao);
				painelPrincipal.add(labelSemCategoria, BorderLayout.CENTER);
			}
		});
	}

	private void addBotaoMenu(CategoriaMercadoria c)
	{
		GridBagConstraints gc = new GridBagConstraints();
		// Wraps to the next row once the column count is reached: with 3 columns the fourth cell
		// goes to gridx 0, gridy 1.
		if (countX == colunas)
		{
			countX = 0;
			countY++;
		}
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 1;

		gc.ipadx = espacoHorizontal;
		gc.ipady = espacoVertical;

		gc.gridx = countX++;
		gc.gridy = countY;

		painelNav.add(criaPainelBotaoCatMerc(c), gc);
	}

	private JPanel criaPainelBotaoCatMerc(CategoriaMercadoria c)
	{
		JPanel p = new JPanel(new BorderLayout(0, 0));
		// A positive row height fixes the cell height while keeping the panel's preferred width.
		if(alturaLinha > 0)
			p.setPreferredSize(new Dimension((int)p.getPreferredSize().getWidth(),alturaLinha));
		p.setOpaque(false);
		p.setBorder(new EmptyBorder(espacoVertical, espacoHorizontal, espacoVertical, espacoHorizontal));

		JsonObject prop = null;
		// A null entry is a placeholder with the base style; otherwise combos get the combo style,
		// entries with mercadoriaId 0 the category style and all others the goods style.
		if (c == null)
			prop = propBotaoNav;
		else if (c.isCombo())
			prop = propBotaoNavCombo;
		else
			prop = c.getMercadoriaId() == 0 ? propBotaoNavCategoria : propBotaoNavMercadoria;

		DaldanorButton b = new DaldanorButton(prop);
		if (c != null)
		{
			b.setText(c.getDescricao());
			b.setVisible(true);
			b.setHorizontalTextPosition(AbstractButton.CENTER);
			TipoAlinhamento a = TipoAlinhamento
					.fromString(PdvJsonUtil.getJsonString(propBotaoNav, TipoPropriedades.ALINHAMENTO_TEXTO));
			b.setVerticalTextPosition(a.getCodigo());

			JsonObject propIcone = PdvJsonUtil.getJsonObject(propBotaoNav, TipoPropriedades.IMAGEM);
			int larguraImagem = PdvJsonUtil.getJsonInt(propIcone, TipoPropriedades.LARGURA, 32);
			int alturaImagem = PdvJsonUtil.getJsonInt(propIcone, TipoPropriedades.ALTURA, 32);

			if (c.getImagem() != null)
			{
				// The image is stored as base64 text; when decoding yields no image the button
				// gets no icon.
				BufferedImage img = SwingEstiloHelper
						.byteToBufferredImage(StringUtil.base64toByte(c.getImagem().getConteudo()));
				if (img != null)
				{
					Image scaledInstance = img.getScaledInstance(larguraImagem, alturaImagem, Image.SCALE_SMOOTH);
					b.setIcon(new ImageIcon(scaledInstance));
				}
			}

			b.addActionListener(e ->
			{
				// Entries whose mercadoriaId is not positive and that are not combos open their
				// children; anything else is registered with the cart controller.
				if (c.getMercadoriaId() <= 0 && !c.isCombo())
				{
					List<CategoriaMercadoria> filhos = retornaFilhos(c);
					criaBotoes(filhos);
					// Only a non-empty level becomes current: the previous parent is stacked once
					// (contains skips a repeat, such as the null root already at the bottom) and
					// back is enabled. An empty category leaves the screen and the stack
					// unchanged.
					if (!filhos.isEmpty())
					{
						if (!categoriaMercadoriaRetorno.contains(categoriaMercadoriaPaiAtual))
							categoriaMercadoriaRetorno.addLast(categoriaMercadoriaPaiAtual);
						categoriaMercadoriaPaiAtual = c;
						botaoVoltar.setEnabled(true);
					}
				}
				else
				{
					BaseController.getCarrinhoController().registraCategoriaMercadoria(c);
				}
			});
		}
		else
		{
			// Placeholders stay disabled and get no listener.
			b.setEnabled(false);
		}

		p.add(b, BorderLayout.CENTER);
		return p;
	}

	private List<CategoriaMercadoria> retornaFilhos(CategoriaMercadoria c)
	{
		return categoriaMercadoriaDao.buscaCategoriasFilhas(c, PdvDaldanor.get().getPdv());
	}

	public JPanel getPainelPrincipal()
	{
		return painelPrincipal;
	}

	public void resetaNivelMercadoria()
	{
		// Does nothing when already at the root; otherwise reloads the top level and empties the
		// ancestor stack.
		if (categoriaMercadoriaPaiAtual != null)
		{
			criaBotoes(retornaFilhos(null));

			botaoVoltar.setEnabled(false);

			categoriaMercadoriaPaiAtual = null;
			categoriaMercadoriaRetorno.clear();
		}
	}
}
