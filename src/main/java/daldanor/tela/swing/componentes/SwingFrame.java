package daldanor.tela.swing.componentes;

import daldanor.tela.Componente;
import daldanor.tela.Frame;
import daldanor.tela.TipoMonitor;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.customizados.componentes.DaldanorPainel;
import daldanor.tela.swing.helper.SwingEstiloHelper;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.WindowConstants;

/**
 * Janela sem bordas de um monitor: o do operador é o primeiro monitor, o do cliente o segundo
 * (ou o primeiro, se só houver um). As dimensões do json são relativas ao monitor; sem elas a
 * janela ocupa o monitor todo. O conteúdo é um painel em camadas com posicionamento absoluto.
 */
public class SwingFrame extends Frame {

	private JFrame frame;
	private DaldanorPainel painel;

	public SwingFrame(Componente pai, String json) {
		super(pai, json);
		JsonObject propriedades = SwingTela.propriedades(json);
		// Without a monitor type in the json, the frame goes on the operator monitor.
		tipoMonitor = PdvJsonUtil.getJsonTipoMonitor(propriedades, TipoMonitor.OPERADOR);
		dialogoInformacoes = PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.DIALOGO_INFORMACOES, "");

		frame = new JFrame(PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.TITULO, "Pdv"));
		frame.setUndecorated(true);
		// No border and no window close. The frame closes only from code.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		painel = new DaldanorPainel(propriedades);
		// Null layout: each child is placed only by its own bounds.
		painel.setLayout(null);
		frame.setContentPane(painel);

		GraphicsConfiguration grafico = graficoMonitor(tipoMonitor);
		if (PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.DIMENSAO) != null) {
			SwingEstiloHelper.aplicaDimensoes(frame, grafico, propriedades);
		} else {
			// Without "dimensao", the frame covers the whole chosen monitor.
			frame.setBounds(grafico.getBounds());
		}
		// The panel takes the frame's final size before the background image is defined.
		Rectangle area = frame.getBounds();
		painel.setBounds(0, 0, area.width, area.height);
		painel.defineImagemFundo();
	}

	private static GraphicsConfiguration graficoMonitor(TipoMonitor tipoMonitor) {
		GraphicsDevice[] telas = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
		// CLIENTE uses the second screen only if one exists. Every other type, null included, uses
		// the first.
		int indice = tipoMonitor == TipoMonitor.CLIENTE && telas.length > 1 ? 1 : 0;
		return telas[indice].getDefaultConfiguration();
	}

	@Override
	public JFrame getComponenteVisual() {
		return frame;
	}

	public JLayeredPane getPainel() {
		return painel;
	}
}
