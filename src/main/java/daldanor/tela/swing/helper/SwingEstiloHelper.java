/*
 * Turns JSON style properties into Swing settings: bounds, inner padding, background, font, matte
 * borders and label alignment. It also loads images from base64 system media or from the
 * classpath, builds QR codes as JPEG bytes, and implements the EstiloHelper hooks that read
 * visibility, enabling and system keys from a JSON string. The static apply methods only read the
 * JSON, apart from the shared global font in PropriedadeGlobal, which every font lookup merges in.
 * Each border method wraps the component's current border, so calling one twice nests another
 * layer.
 */
package daldanor.tela.swing.helper;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.StringUtil;
import daldanor.entidades.MidiaSistema;
import daldanor.tela.Componente;
import daldanor.tela.ComponenteSistema;
import daldanor.tela.EstiloHelper;
import daldanor.tela.propriedades.PropriedadeGlobal;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.componentes.SwingFrame;
import daldanor.tela.swing.componentes.SwingPainel;
import daldanor.tela.swing.componentes.TipoAlinhamento;
import daldanor.tela.swing.util.SwingUtil;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 *	Classe com metodos auxiliares para a exibição do json.
 */
public class SwingEstiloHelper extends EstiloHelper {
	
	/**
	 * Building a helper registers it as the shared instance, so the latest one built replaces any
	 * earlier one.
	 */
	public SwingEstiloHelper() {
		instance = this;
	}
	
	
	/**
	 * Aplica todos o estilos encontrados no json aqui indicado
	 */
	public static void aplicaPropriedades(JComponent componente, JsonObject propriedades)  {
		// Order matters for borders: the padding is wrapped around the existing border first, then
		// the matte border is added as the innermost layer, inside the padding. Calling this twice
		// stacks every border again.
		aplicaDimensoes(componente, propriedades);
		aplicaEspacoInterno(componente, propriedades);
		aplicaFundo(componente, propriedades);
		aplicaFonte(componente, propriedades);
		aplicaBordaComposta(componente, propriedades);
		aplicaAlinhamento(componente, propriedades);

	}
	
	/**
	 * Aplica as dimensoes encontradas no json
	 */
	public static void aplicaDimensoes(Component componente, JsonObject propriedades) {
			
		// Reads the dimension object; each of the four values comes from PdvJsonUtil's plain int
		// lookup, with no explicit default given here.
		JsonObject dimensao = PdvJsonUtil.getJsonObject(propriedades,TipoPropriedades.DIMENSAO);
		
		int x              = PdvJsonUtil.getJsonInt(dimensao,TipoPropriedades.ESQUERDA);
		int y              = PdvJsonUtil.getJsonInt(dimensao,TipoPropriedades.TOPO);
		int width          = PdvJsonUtil.getJsonInt(dimensao,TipoPropriedades.LARGURA);
		int height         = PdvJsonUtil.getJsonInt(dimensao,TipoPropriedades.ALTURA);
			  
		componente.setBounds( x, y, width,height);

	}
	
	/**
	 * Aplica dimensoes em um componente de acordo com um grafico de configuração
	 */
	public static void aplicaDimensoes(Component componente,GraphicsConfiguration grafico, JsonObject propriedades) {
		aplicaDimensoes(componente,propriedades);
		// Shifts the JSON position by the screen's origin. For example, x=10 on a screen whose
		// bounds start at x=1920 gives a final x of 1930. Width and height stay as read.
		componente.setBounds(componente.getX()+(int)grafico.getBounds().getX(),
				componente.getY()+(int)grafico.getBounds().getY(),
				componente.getWidth(),
				componente.getHeight());

	}
	
	/**
	 * Aplica as caracteristicas da fonte do json
	 */
	public static void aplicaFonte(Component componente, JsonObject propriedades) {
		// Sets the colour before the font; both read the same merge of the global font with the
		// component's own font block.
		aplicaCorFonte(componente,propriedades);

		Font font = jsonToFont(propriedades);
		componente.setFont(font);
		// Revalidate lets the layout recompute sizes for the new font metrics.
		componente.revalidate();
	}

	/**
	 * Aplica apenas a cor da fonte
	 */
	public static void aplicaCorFonte(Component componente,JsonObject propriedades)  {
		JsonObject fonte = DaldanorGson.jsonMerge(PropriedadeGlobal.getInstance().getGlobalFonte(),
													PdvJsonUtil.getJsonObject(propriedades,TipoPropriedades.FONTE));
		// Black is the colour used when the merged font JSON yields none.
		componente.setForeground(SwingUtil.getColor(fonte,Color.BLACK));
	}
	
	/**
	 * Constroi um objeto do tipo fonte a partir do json
	 */
	public static Font jsonToFont(JsonObject propriedades) {
		JsonObject fonte = PdvJsonUtil.getJsonObject(propriedades,TipoPropriedades.FONTE);

		JsonObject fonteGlobal = PropriedadeGlobal.getInstance().getGlobalFonte();
		JsonObject global = DaldanorGson.jsonMerge(fonteGlobal,fonte);
		
		// Defaults apply when the merged JSON lacks a key: "arial", size 12, style "normal".
		String nameFont = PdvJsonUtil.getJsonString(global, TipoPropriedades.NOME, "arial");
		Integer sizeFont = PdvJsonUtil.getJsonInt(global,TipoPropriedades.TAMANHO, 12);
		String styleFont = PdvJsonUtil.getJsonString(global, TipoPropriedades.ESTILO, "normal");  
		
		int style = java.awt.Font.PLAIN;		  
		// Only the exact string "negrito" gives bold; any other style, including "normal", stays
		// PLAIN.
		if (styleFont.equals("negrito")) {
			style = java.awt.Font.BOLD;
		}
		
		Font font = new Font(nameFont,style,sizeFont);
		
		boolean tachada = PdvJsonUtil.getJsonBooleanString(global, TipoPropriedades.TACHADA);
		if (tachada) {
			// Copies the font's attributes, adds strikethrough and builds a new Font from them, so
			// the name, size and style chosen above are kept.
			Map<TextAttribute, Boolean> attributes = (Map<TextAttribute, Boolean>) font.getAttributes();
			attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
		
			return new Font (attributes);
		}
		return font;
	}
	
	/**
	 * Aplica um CompoundBorder sendo a borda do componente e uma borda vazia de acordo com o json
	 */
	public static void aplicaEspacoInterno(JComponent componente, JsonObject propriedades) {
		JsonObject borda = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.ESPACO_INTERNO);
		
		int largura = PdvJsonUtil.getJsonInt(borda, TipoPropriedades.LARGURA);
		
		// Each side falls back to the common width. For example, largura 4 and esquerda 8 give top
		// 4, left 8, bottom 4, right 4.
		int esquerda = PdvJsonUtil.getJsonInt(borda, TipoPropriedades.ESQUERDA, largura);
		int direita = PdvJsonUtil.getJsonInt(borda, TipoPropriedades.DIREITA,largura);
		
		int topo = PdvJsonUtil.getJsonInt(borda, TipoPropriedades.TOPO,largura);
		int baixo = PdvJsonUtil.getJsonInt(borda, TipoPropriedades.BAIXO,largura);
		
		// The existing border stays outside and the empty padding goes inside it.
		componente.setBorder(new CompoundBorder (
				    componente.getBorder(),
				    new EmptyBorder( topo,esquerda, baixo, direita)
				));
	}
	
	/**
	 * Aplica o fundo ao componente de acordo com o json
	 */
	public static void aplicaFundo(JComponent componente, JsonObject propriedades) {
		Color color = SwingUtil.getColor(PdvJsonUtil.getJsonObject(propriedades,TipoPropriedades.FUNDO));
		
		// Without a colour the component turns non-opaque, so its parent's background shows
		// through instead of an old fill.
		if (color != null) {
			componente.setOpaque(true);
			componente.setBackground(color);
		}
		else {
			componente.setOpaque(false);
		}
	}
	
	/**
	 * Altera o alinhamento do componente do formulario (a partir do json)
	 */
	public static void aplicaAlinhamento(Component componente, JsonObject propriedades) {
		String alinhamento = PdvJsonUtil.getJsonString(propriedades,TipoPropriedades.ALINHAMENTO);

		// Only JLabel alignment is handled; other components are left as they are. When fromString
		// yields null, the label keeps its current alignment.
		if (componente instanceof JLabel) {
			TipoAlinhamento alinhamentoEnum = TipoAlinhamento.fromString(alinhamento);
			if (alinhamentoEnum != null) {
			    ((JLabel)componente).setHorizontalAlignment(alinhamentoEnum.getCodigo());
			}
		}
	}
	
	/**
	 * Aplica uma borda ao componente
	 */
	public static void aplicaBordaComposta(JComponent componente,JsonObject propriedades) {
		MatteBorder matteBorder = getBorder(propriedades);
		// Puts the matte border inside whatever border the component already has.
		componente.setBorder(new CompoundBorder (
			    componente.getBorder(),
			    matteBorder
			));
	}

	/**
	 * Aplica uma borda ao componente
	 */
	public static void aplicaBorda(JComponent componente,JsonObject propriedades) {
		MatteBorder matteBorder = getBorder(propriedades);
		// Unlike aplicaBordaComposta, this replaces the current border outright, dropping any
		// padding set earlier.
		componente.setBorder(matteBorder);
	}
	
	/**
	 * Builds a matte border from the "borda" object, with the colour taken from that same object.
	 * Each side falls back to the common width: largura 2 with only topo 0 gives top 0 and 2 on
	 * the other sides. The factory takes the sides in the order top, left, bottom, right.
	 */
	public static MatteBorder getBorder(JsonObject propriedades) {
		JsonObject borda = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.BORDA);
		
		int largura = PdvJsonUtil.getJsonInt(borda, TipoPropriedades.LARGURA);
		
		// verifica se existe a chave esquerda no json da borda, se não utiliza a largura como padrão
		int esquerda = PdvJsonUtil.getJsonInt(borda, TipoPropriedades.ESQUERDA, largura);
		int direita = PdvJsonUtil.getJsonInt(borda, TipoPropriedades.DIREITA, largura);
		
		int topo = PdvJsonUtil.getJsonInt(borda, TipoPropriedades.TOPO, largura);
		int baixo = PdvJsonUtil.getJsonInt(borda, TipoPropriedades.BAIXO, largura);
		
		return BorderFactory.createMatteBorder(topo,esquerda, baixo, direita, SwingUtil.getColor(borda));
	}
	
	/**
	 * Busca uma imagem a partir de um nome de imagem dentro da busca sistema
	 */
	public static BufferedImage getImagemDeNome(String nomeImagem) {
		// Returns null when no media record is found, when it has no content, or when base64
		// decoding yields null.
		MidiaSistema midiaSistema = buscaMidiaSistema(nomeImagem);
		
		if (midiaSistema != null) {
			if (midiaSistema.getMidia() != null) {
				byte[] decodedImg = StringUtil.base64toByte(midiaSistema.getMidia().getConteudo());
				
				if (decodedImg != null ) {
					return byteToBufferredImage(decodedImg);
				}					
			}
		}
		return null;		
	}
	
	
	/**
	 * Converte um array de byte(convertido de uma midia base64) em um bufferredImage
	 */
	public static BufferedImage byteToBufferredImage(byte[] decodedImg) {
		// ImageIO.read returns null when no installed reader recognises the bytes. A read error is
		// printed and also ends in null.
		if (decodedImg != null) {
			InputStream in =  new ByteArrayInputStream(decodedImg);
			try {
				return ImageIO.read(in);
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
		return null;
	}
	
	/**
	 * Altera o tamanho da imageIcon de acordo com os dados do json de altera tamanho
	 */
	public static Image alteraImageIcon(ImageIcon imageIcon,JsonObject propriedadeImagem) {
		int altura = PdvJsonUtil.getJsonInt(propriedadeImagem, TipoPropriedades.ALTURA);
		int largura = PdvJsonUtil.getJsonInt(propriedadeImagem, TipoPropriedades.LARGURA);
		
		Image image = imageIcon.getImage();
		// Width and height come straight from the JSON. Under the AWT contract, a negative value
		// keeps the aspect ratio and a zero value throws IllegalArgumentException.
		return image.getScaledInstance(largura, altura,Image.SCALE_SMOOTH);
	}
	
	@Override
	public String getVisivelQuando(String json) {
		// Parses the whole JSON string on every call. An empty string is returned when the key is
		// absent.
		JsonObject propriedades = DaldanorGson.getGson().fromJson(json,JsonObject.class);
		return PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.VISIVEL_QUANDO,"");
	}
	
	@Override
	public String getHabilitaQuando(String json) {
		// Same parsing as getVisivelQuando, for the enable condition.
		JsonObject propriedades = DaldanorGson.getGson().fromJson(json,JsonObject.class);
		return PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.HABILITA_QUANDO,"");		
	}

	@Override
	public <T> void setVisivelComponente(T component, boolean valor) {
		((Component)component).setVisible(valor);	
	}

	@Override
	public <T> void setHabilitaComponente(T component, boolean valor) {
		((Component)component).setEnabled(valor);			
	}


	@Override
	public <T> void adicionaFilho(Componente componentePai, T componenteFilho) {
		// The child must be an AWT Component; the cast runs before the parent checks, even when
		// the parent is null.
		Component comp = (Component)componenteFilho;
		if (componentePai != null) {
			if (componentePai instanceof SwingFrame) {
				SwingFrame frame = ((SwingFrame)componentePai);
				
				// Adds the child on the highest layer already used by the frame's panel, so it
				// stacks above the existing children. Parents that are neither frames nor panels
				// are ignored.
				frame.getComponenteVisual().add(comp,frame.getPainel().highestLayer());	
			}
			else if (componentePai instanceof SwingPainel) {
				SwingPainel painel = ((SwingPainel)componentePai);

				// A panel uses the highest layer of its own visual component.
				painel.getComponenteVisual().add(comp,painel.getComponenteVisual().highestLayer());	
			}
		
		}		
	}


	@Override
	public ComponenteSistema getSistema(String json) {
		JsonObject propriedades = DaldanorGson.getGson().fromJson(json,JsonObject.class);
		// The system name is read from the JSON and mapped to its enum value by
		// ComponenteSistema.fromString.
		return ComponenteSistema.fromString(PdvJsonUtil.getJsonString(propriedades,TipoPropriedades.SISTEMA)); 
	}


	@Override
	public byte[] geraQrCode(String texto, int size) {

		try {
			Hashtable<EncodeHintType, Object> hintMap = new Hashtable<>();
			// Uses the lowest error-correction level, which leaves the most room for data.
			hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
			QRCodeWriter qrCodeWriter = new QRCodeWriter();

			BitMatrix byteMatrix = qrCodeWriter.encode(texto, BarcodeFormat.QR_CODE, size, size, hintMap);
			// The matrix can be larger than the requested size when the content needs more
			// modules, so the image follows the matrix width rather than size.
			int matrixWidth = byteMatrix.getWidth();

			BufferedImage image = new BufferedImage(matrixWidth, matrixWidth, BufferedImage.TYPE_INT_RGB);
			image.createGraphics();

			Graphics2D graphics = (Graphics2D) image.getGraphics();
			// Paints the whole square with the graphics' initial colour before the black modules
			// are drawn over it.
			graphics.fillRect(0, 0, matrixWidth, matrixWidth);

			graphics.setColor(Color.BLACK);

			for (int i = 0; i < matrixWidth; i++) {
				for (int j = 0; j < matrixWidth; j++) {
					// i walks x (columns) and j walks y (rows); each set module becomes one black
					// pixel.
					if (byteMatrix.get(i, j)) {
						graphics.fillRect(i, j, 1, 1);
					}
				}
			}

			ByteArrayOutputStream outPut = new ByteArrayOutputStream();
			// Encodes as JPEG into memory. An encoding or write failure is logged and ends in
			// null.
			ImageIO.write(image, "jpg", outPut);
			return outPut.toByteArray();
		} catch (WriterException | IOException e) {
			DaldanorLogger.error(e);
		}
		
		return null;
    
	}

	public static BufferedImage getImagemResources(String nomeArquivo) {
		// Looks the file up through the system class loader; null is returned when it is not found
		// or when reading fails.
		URL url = ClassLoader.getSystemResource(nomeArquivo);
		if (url == null) {
			return null;
		}
		
		try {
			return ImageIO.read(url.openStream());
		} catch (IOException e) {
			DaldanorLogger.error(e);
		}
		return null;
	}

}
