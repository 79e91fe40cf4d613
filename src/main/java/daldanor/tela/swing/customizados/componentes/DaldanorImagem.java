package daldanor.tela.swing.customizados.componentes;

import daldanor.common.log.DaldanorLogger;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.helper.SwingEstiloHelper;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * Componente de exibição de imagens
 */
public class DaldanorImagem extends JPanel {
	
	private static final long serialVersionUID = 6941694879921493717L;

	private int larguraImagem;
	private int alturaImagem;
	private Image imagem;
	private int alturaFinal;
	private int larguraFinal;
	private int esquerda;
	private int topo;
	private byte[] byteArquivo;
	
	/**
	 * Construtor, com parâmetros de tela
	 * 
	 * @param propriedades
	 */
	public DaldanorImagem(JsonObject propriedades) {
		this();
		
		JsonObject propImagem = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.IMAGEM);
		
		// Zero width or height means the image keeps its natural size in that dimension.
		larguraImagem = PdvJsonUtil.getJsonInt(propImagem, TipoPropriedades.LARGURA);
		alturaImagem = PdvJsonUtil.getJsonInt(propImagem, TipoPropriedades.ALTURA);
		
	}

	/**
	 * Construtor default
	 */
	public DaldanorImagem() {
		setOpaque(false);
	}

	/**
	 * Pinta o componente a partir do evento atual (paintcomponent raiz)
	 */
	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D graphics = (Graphics2D) g;
		if (imagem!=null) {
			graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// The offsets are recomputed from the current size, so the image stays centred after
			// layout or resizing.
			esquerda = (getWidth() - larguraFinal) / 2;
			topo = (getHeight() - alturaFinal) / 2;
			graphics.drawImage(imagem, esquerda, topo, null);
		}
		// Called after drawing; the panel is not opaque, so this does not fill over the image.
		super.paintComponent(g);
	}
	
	/**
	 * Cria imagem a partir do buffer binário
	 */
	private void criaImagem() {

		if (byteArquivo!=null) {
			
			imagem = SwingEstiloHelper.byteToBufferredImage(byteArquivo);

			// Must run before scaling: it casts to BufferedImage, which the scaled instance is
			// not.
			atualizaDimensoes();

			imagem = imagem.getScaledInstance(larguraFinal, alturaFinal, Image.SCALE_AREA_AVERAGING);
		} else {
			imagem = null;
		}
	}
	
	/**
	 * Atualiza tamanho final da imagem e posição centralizada no componente
	 */
	private void atualizaDimensoes() {
		
		// For example, width 0 and an image 200 pixels wide gives 200.
		larguraFinal = larguraImagem == 0 ? ((BufferedImage)imagem).getWidth() : larguraImagem;
		alturaFinal = alturaImagem == 0 ? ((BufferedImage)imagem).getHeight() : alturaImagem;
		
		// Centred: a 300 wide component and a 200 wide image give 50; a larger image gets a
		// negative offset and is cropped evenly.
		esquerda = (getWidth() - larguraFinal) / 2;
		topo = (getHeight() - alturaFinal)/2;
		
	}

	/**
	 * Atribui imagem lida de um recurso do classpath
	 */
	public void setArquivo(String nomeArquivo){
		try {
			// The name is resolved from the classpath root; a missing or unreadable resource ends
			// in the catch and is only logged, leaving the current image.
			InputStream resource = ClassLoader.getSystemResourceAsStream(nomeArquivo);
			BufferedImage bufferimage = ImageIO.read(resource);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			ImageIO.write(bufferimage, "png", output);

			setImagem(output.toByteArray());
		}catch (Exception e){
			DaldanorLogger.error(e);
		}
	}
	
	/**
	 * Atribui imagem via buffer binário
	 */
	public void setImagem(byte[] imagem) {
		// Null removes the image.
		byteArquivo = imagem;
		criaImagem();
	}

	public void setLarguraImagem(int larguraImagem) {
		this.larguraImagem = larguraImagem;
	}

	public void setAlturaImagem(int alturaImagem) {
		this.alturaImagem = alturaImagem;
	}

	public int getAlturaImagem() {
		return alturaImagem;
	}
}
