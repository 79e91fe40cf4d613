/*
 * Product photo: setMercadoria decodes the product image's base64 content and passes the bytes to
 * the image component, then repaints it.
 */
package daldanor.tela.swing.componentes;

import daldanor.common.utils.StringUtil;
import daldanor.entidades.Mercadoria;
import daldanor.tela.Componente;
import daldanor.tela.ImagemMercadoria;
import daldanor.tela.swing.customizados.componentes.DaldanorImagem;
import daldanor.tela.swing.helper.SwingEstiloHelper;

import com.google.gson.JsonObject;

/**
 * Foto da última mercadoria registrada ou consultada (imagem base64 do cadastro).
 */
public class SwingImagemMercadoria extends ImagemMercadoria {

	private DaldanorImagem imagem;

	public SwingImagemMercadoria(Componente pai, String json) {
		super(pai, json);
		JsonObject propriedades = SwingTela.propriedades(json);
		imagem = new DaldanorImagem(propriedades);
		SwingEstiloHelper.aplicaDimensoes(imagem, propriedades);
		adicionaNoPai();
	}

	@Override
	public void setMercadoria(Mercadoria mercadoria) {
		// Stays null when there is no product or no image, and null is passed to setImagem.
		byte[] bytes = null;
		if (mercadoria != null && mercadoria.getImagem() != null) {
			bytes = StringUtil.base64toByte(mercadoria.getImagem().getConteudo());
		}
		imagem.setImagem(bytes);
		// Repaints so the new bytes are drawn.
		imagem.repaint();
	}

	@Override
	public DaldanorImagem getComponenteVisual() {
		return imagem;
	}
}
