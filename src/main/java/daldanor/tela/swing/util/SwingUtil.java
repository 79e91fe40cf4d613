/*
 * Turns color settings read from JSON property objects into AWT colors, derives lighter, darker
 * and hex forms of them, and finds the client window among the screens already created. A color
 * string is read from the COR key, either directly or from the nested FUNDO object. It is then
 * mapped through DaldanorCor names or decoded as a number, and defaults stand in when nothing is
 * set. The frame lookup relies on the static telaPrincipal, taken once from Tela.get() when the
 * class initializes.
 */
package daldanor.tela.swing.util;

import daldanor.common.utils.StringUtil;
import daldanor.tela.DaldanorCor;
import daldanor.tela.Frame;
import daldanor.tela.Tela;
import daldanor.tela.TipoGradiente;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.Color;

import javax.swing.JFrame;

public class SwingUtil {
	
  private static Tela telaPrincipal = Tela.get();

  /**
   * Falls back to colorDefault only when no color string is set; unparseable text has already
   * become black, so the default is not used in that case.
   */
  public static Color getColor(JsonObject propriedade, Color colorDefault) {
    final Color color = getColor(propriedade);
    if (color != null) {
      return color;
    }
    return colorDefault;
  }
  
  /**
   * colorDefault is decoded before the property is read, so it must be valid for Color.decode (for
   * example "#FF0000") even when the property has its own color.
   */
  public static Color getColor(JsonObject propriedade, String colorDefault) {
    return getColor(propriedade, Color.decode(colorDefault));
  }

  /**
   * The color comes from the nested background object, not from propriedade itself.
   */
  public static Color getColorBackground(JsonObject propriedade) {
    JsonObject propFundo = PdvJsonUtil.getJsonObject(propriedade, TipoPropriedades.FUNDO);
    return getColor(propFundo);
  }

  public static Color getColor(JsonObject propriedade) {
    String cor = PdvJsonUtil.getJsonString(propriedade, TipoPropriedades.COR);
    return getColorFromString(cor);
  }

  /**
   * Returns null for a null or empty string. A name known to DaldanorCor is turned into its
   * hexadecimal value and parsed again. Any text Color.decode rejects gives black, not null.
   */
  public static Color getColorFromString(String cor) {
    if (StringUtil.nullOrEmpty(cor)) {
      return null;
    }
    DaldanorCor daldanorCor = DaldanorCor.fromDescricao(cor);
    if (daldanorCor != null) {
      return getColorFromString(daldanorCor.getHexadecimal());
    }
    try {
      return Color.decode(cor);
    } catch (Exception e) {
      return Color.BLACK;
    }
  }

  /**
   * Any other value, including null, returns the color unchanged; brighter and darker apply AWT's
   * fixed factor.
   */
  public static Color getColor(TipoGradiente tipoGradiente, Color color) {
    if (tipoGradiente == TipoGradiente.CLAREAR) {
      color = color.brighter();
    } else if (tipoGradiente == TipoGradiente.ESCURECER) {
      color = color.darker();
    }
    return color;
  }
  
  /**
   * Each channel is scaled by (1 - fracao) and rounded, so fracao 0.25 turns (200,100,40) into
   * (150,75,30). Clamping matters for fractions outside 0..1, e.g. 1.5 gives 0 and -1 caps at 255.
   * Alpha is dropped because the result is opaque.
   */
  public static Color darkenColor(Color cor, double fracao) {
    // Calcula a cor escurecida
    int vermelho = (int) Math.round(cor.getRed() * (1.0 - fracao));
    int verde = (int) Math.round(cor.getGreen() * (1.0 - fracao));
    int azul = (int) Math.round(cor.getBlue() * (1.0 - fracao));
    
    // Verifica se os valores são válidos (entre 0 e 255)
    vermelho = Math.min(255, Math.max(0, vermelho));
    verde = Math.min(255, Math.max(0, verde));
    azul = Math.min(255, Math.max(0, azul));
    
    // Cria e retorna a nova cor escurecida
    return new Color(vermelho, verde, azul);
  }
  
  
  /**
   * getRGB packs alpha in the top byte, and substring(2) removes it, so opaque red gives
   * "ffff0000" and then "#ff0000".
   */
  public static String getHexColor(Color color) {
	  return "#" + Integer.toHexString(color.getRGB()).substring(2);
  }

  /**
   * The dialog check does not depend on i, so the result is the first created screen that is the
   * very same object as the client frame, and only if its dialog list matches; otherwise null.
   */
  public static JFrame buscaFrameCliente(String dialogoConsulta) {
	  Integer index = null;
	  for ( int i = 0; i < telaPrincipal.getTelasCriadas().size(); i++ ) {
		  if(telaPrincipal.getTelasCriadas().get(i) == telaPrincipal.getFrameCliente() 
				  && temDialogoInformacao(telaPrincipal.getFrameCliente(), dialogoConsulta)) {
			  index = i;
			  break;
		  }
	  }
	  
    if(index != null) {
    	// The visual component must be a JFrame or the cast throws ClassCastException.
    	return (JFrame)telaPrincipal.getTelasCriadas().get(index).getComponenteVisual();
    }
      
    return null;
  }

	/**
	 * Entries are uppercased but dialogoConsulta is not, so it must be given in upper case;
	 * "Troco, Saldo" with "SALDO" matches through the substring test despite the leading space.
	 */
	private static boolean temDialogoInformacao(Frame frameCliente, String dialogoConsulta) {
		String[] listaDialogos = frameCliente.getDialogoInformacoes().trim().split("\\,");
		for ( int i = 0; i < listaDialogos.length; i++ ) {
			if(listaDialogos[i].toUpperCase().contains(dialogoConsulta))
				return true;
		}
		return false;
	}
}
