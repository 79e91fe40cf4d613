package daldanor.pdv.impressao;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Image operations for printing, over an image type T of the platform, and their conversion to
 * an ESC/POS raster bit image (GS v 0).
 */
public abstract class DaldanorImpressaoImagem<T> {

	public enum Direcao {
		ESQUERDA, DIREITA, CIMA, BAIXO
	}

	/** A text drawn on a generated image. */
	public static class ParametrosTexto {
		public String conteudo;
		public DaldanorImpressao.Fonte fonte;
		public DaldanorImpressao.Estilo estilo;
		public int margemEsquerda;
		public int margemTopo;

		public ParametrosTexto(String conteudo, DaldanorImpressao.Fonte fonte, DaldanorImpressao.Estilo estilo, int margemEsquerda, int margemTopo) {
			this.conteudo = conteudo;
			this.fonte = fonte;
			this.estilo = estilo;
			this.margemEsquerda = margemEsquerda;
			this.margemTopo = margemTopo;
		}
	}

	public abstract T getImagem(String imagemBase64);

	public abstract T getImagemRedimencionada(String imagemBase64, int largura, int altura);

	public abstract T redimencionaImagem(T imagem, int novaLargura, int novaAltura);

	public abstract T geraImagemTextos(List<ParametrosTexto> textos, int largura, int altura);

	public abstract T concatenaImagens(T imagem1, T imagem2, Direcao direcao, int margem);

	public abstract int getLargura(T imagem);

	public abstract int getAltura(T imagem);

	/** ARGB of the pixel at row linha, column coluna. */
	public abstract int getPixel(T imagem, int linha, int coluna);

	/** Point size of the printer font drawn on images: font 1 is the larger one. */
	protected int getTamanhoFonte(DaldanorImpressao.Fonte fonte) {
		// Any font other than FONTE2, null included, gets 24.
		return fonte == DaldanorImpressao.Fonte.FONTE2 ? 18 : 24;
	}

	/**
	 * GS v 0: the image (resized when largura and altura are positive) as rows of bits, 1 for a
	 * dark pixel.
	 */
	public byte[] retornaBitImageESCPOS(T imagem, int largura, int altura) {
		// The image is resized only when both sizes are given and one of them differs. Otherwise
		// it prints at its own size.
		if (largura > 0 && altura > 0 && (getLargura(imagem) != largura || getAltura(imagem) != altura)) {
			imagem = redimencionaImagem(imagem, largura, altura);
		}
		final int w = getLargura(imagem);
		final int h = getAltura(imagem);
		// Rows are padded to whole bytes. A width of 100 gives 13 bytes, with the last 4 bits
		// blank.
		final int bytesLinha = (w + 7) / 8;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// GS v 0 with m=0 (normal), then bytes per row and the row count, each sent low byte
		// first.
		out.write(0x1D);
		out.write(0x76);
		out.write(0x30);
		out.write(0);
		out.write(bytesLinha & 0xFF);
		out.write((bytesLinha >> 8) & 0xFF);
		out.write(h & 0xFF);
		out.write((h >> 8) & 0xFF);
		for (int y = 0; y < h; y++) {
			for (int xb = 0; xb < bytesLinha; xb++) {
				int b = 0;
				for (int bit = 0; bit < 8; bit++) {
					int x = xb * 8 + bit;
					if (x < w && isEscuro(getPixel(imagem, y, x))) {
						// The most significant bit is the leftmost pixel of the byte.
						b |= 0x80 >> bit;
					}
				}
				out.write(b);
			}
		}
		return out.toByteArray();
	}

	private static boolean isEscuro(int argb) {
		int alfa = (argb >>> 24) & 0xFF;
		// Mostly transparent pixels print as white.
		if (alfa < 128) {
			return false;
		}
		int r = (argb >> 16) & 0xFF;
		int g = (argb >> 8) & 0xFF;
		int b = argb & 0xFF;
		// Luma weights 0.299, 0.587 and 0.114. Pure red gives 255*299/1000 = 76, which is below
		// 128, so it prints dark.
		return (r * 299 + g * 587 + b * 114) / 1000 < 128;
	}
}
