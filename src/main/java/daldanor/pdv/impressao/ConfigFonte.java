/*
 * Groups the four print settings of a line: font, style, size and alignment. The fields are set
 * once in the constructor and never change. The static factories build the normal-style,
 * normal-size combinations of font 1 and font 2 for each alignment.
 */
package daldanor.pdv.impressao;

import daldanor.pdv.impressao.DaldanorImpressao.Alinhamento;
import daldanor.pdv.impressao.DaldanorImpressao.Estilo;
import daldanor.pdv.impressao.DaldanorImpressao.Fonte;
import daldanor.pdv.impressao.DaldanorImpressao.Tamanho;

/**
 * Font, style, size and alignment of a printed line.
 */
public class ConfigFonte {

	private final Fonte fonte;
	private final Estilo estilo;
	private final Tamanho tamanho;
	private final Alinhamento alinhamento;

	/**
	 * Arguments are stored without null checks, so a null setting reaches whoever reads it
	 * unchanged.
	 */
	public ConfigFonte(Fonte fonte, Estilo estilo, Tamanho tamanho, Alinhamento alinhamento) {
		this.fonte = fonte;
		this.estilo = estilo;
		this.tamanho = tamanho;
		this.alinhamento = alinhamento;
	}

	public Fonte getFonte() {
		return fonte;
	}

	public Estilo getEstilo() {
		return estilo;
	}

	public Tamanho getTamanho() {
		return tamanho;
	}

	public Alinhamento getAlinhamento() {
		return alinhamento;
	}

	/**
	 * Shared by the three font 1 factories. Each call returns a new instance, so two equal
	 * configurations are not the same object.
	 */
	public static ConfigFonte fonte1Normal(Alinhamento alinhamento) {
		return new ConfigFonte(Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, alinhamento);
	}

	public static ConfigFonte fonte1NormalCentro() {
		return fonte1Normal(Alinhamento.CENTRO);
	}

	public static ConfigFonte fonte1NormalEsquerda() {
		return fonte1Normal(Alinhamento.ESQUERDA);
	}

	public static ConfigFonte fonte1NormalDireita() {
		return fonte1Normal(Alinhamento.DIREITA);
	}

	/**
	 * Font 2 factories build their instance directly but give the same normal style and size as
	 * the font 1 ones.
	 */
	public static ConfigFonte fonte2NormalCentro() {
		return new ConfigFonte(Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
	}

	public static ConfigFonte fonte2NormalEsquerda() {
		return new ConfigFonte(Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
	}

	public static ConfigFonte fonte2NormalDireita() {
		return new ConfigFonte(Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.DIREITA);
	}
}
