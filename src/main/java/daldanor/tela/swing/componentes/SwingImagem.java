/*
 * Static layout image: the constructor sizes the image component and loads the file named in the
 * properties, when a name is given.
 */
package daldanor.tela.swing.componentes;

import daldanor.tela.Componente;
import daldanor.tela.ComponenteStatus;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.customizados.componentes.DaldanorImagem;
import daldanor.tela.swing.helper.SwingEstiloHelper;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

/**
 * Imagem fixa do leiaute, lida do classpath ("imagem"."nome", ex.: imagens/logoDaldanor.png).
 */
public class SwingImagem extends ComponenteStatus {

	private DaldanorImagem imagem;

	public SwingImagem(Componente pai, String json) {
		super(pai, json);
		JsonObject propriedades = SwingTela.propriedades(json);
		imagem = new DaldanorImagem(propriedades);
		SwingEstiloHelper.aplicaDimensoes(imagem, propriedades);
		// The file name is read from inside the "imagem" object of the properties.
		String arquivo = PdvJsonUtil.getJsonString(PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.IMAGEM),
				TipoPropriedades.NOME);
		// A missing or empty name leaves the component with no file set.
		if (arquivo != null && !arquivo.isEmpty()) {
			imagem.setArquivo(arquivo);
		}
		adicionaNoPai();
	}

	@Override
	public DaldanorImagem getComponenteVisual() {
		return imagem;
	}
}
