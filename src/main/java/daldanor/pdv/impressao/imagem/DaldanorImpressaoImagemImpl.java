/*
 * Implements, over java.awt BufferedImage, the image operations used for printing. It decodes
 * base64 into an image, scales it, renders monospaced text lines onto a new canvas, joins two
 * images along a direction with a gap, and reads sizes and pixels. getImagemRedimencionada chains
 * decoding into scaling. Each drawing method creates its own Graphics2D and disposes it before
 * returning, so no drawing state carries over between calls.
 */
package daldanor.pdv.impressao.imagem;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.utils.Utils;
import daldanor.pdv.impressao.DaldanorImpressao;
import daldanor.pdv.impressao.DaldanorImpressaoImagem;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

public class DaldanorImpressaoImagemImpl extends DaldanorImpressaoImagem<BufferedImage> {
    @Override
    public BufferedImage getImagem(String imagemBase64) {
        // The MIME decoder skips line breaks and other characters outside the base64 alphabet, so
        // wrapped strings decode. Malformed padding raises IllegalArgumentException here, outside
        // the try, so it is not turned into null.
        var imagemBytes = Base64.getMimeDecoder().decode(imagemBase64);

        try {
            // ImageIO.read yields null when no installed reader recognises the bytes. An
            // IOException is logged, and in both cases the caller gets null.
            return ImageIO.read(new ByteArrayInputStream(imagemBytes));
        } catch (IOException e) {
            DaldanorLogger.error(e.getMessage());
            return null;
        }
    }

    @Override
    public BufferedImage getImagemRedimencionada(String imagemBase64, int largura, int altura) {
        var imagem = this.getImagem(imagemBase64);

        // No null check sits between the two calls, so redimencionaImagem relies on getImagem
        // having produced an image.
        return this.redimencionaImagem(imagem, largura, altura);
    }

    @Override
    public BufferedImage redimencionaImagem(BufferedImage imagem, int novaLargura, int novaAltura) {
        // Keeps the source image type so the copy has the same pixel layout, using ARGB when the
        // source type is custom; both new sizes must be positive or the constructor throws.
        var imagemRedimencionada = new BufferedImage(novaLargura, novaAltura,
                imagem.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : imagem.getType());

        Graphics2D graphics = imagemRedimencionada.createGraphics();

        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(imagem, 0, 0, novaLargura, novaAltura, null);
        graphics.dispose();

        return imagemRedimencionada;
    }

    @Override
    public BufferedImage geraImagemTextos(List<DaldanorImpressaoImagem.ParametrosTexto> textos, int largura, int altura) {
        var imagem = new BufferedImage(largura, altura, BufferedImage.TYPE_INT_RGB);

        var graficos = imagem.createGraphics();
        // fillRect runs before setColor(BLACK), so the canvas is filled with the context's initial
        // colour and only the text is drawn in black.
        graficos.fillRect(0, 0, largura, altura);
        graficos.setColor(Color.BLACK);

        for (DaldanorImpressaoImagem.ParametrosTexto texto : textos) {
            var tamanho = getTamanhoFonte(texto.fonte);
            // Only NORMAL maps to plain; every other style value is drawn bold.
            var estilo = texto.estilo == DaldanorImpressao.Estilo.NORMAL ? Font.PLAIN : Font.BOLD;
            var font = new Font(Font.MONOSPACED, estilo, tamanho);

            graficos.setFont(font);
            // drawString places the text baseline, not its top, at margemTopo. A line therefore
            // needs margemTopo of at least the font's ascent for its upper part to land inside the
            // image.
            graficos.drawString(texto.conteudo, texto.margemEsquerda, texto.margemTopo);
        }

        graficos.dispose();
        return imagem;
    }

    @Override
    public BufferedImage concatenaImagens(
            BufferedImage imagem1,
            BufferedImage imagem2,
            DaldanorImpressaoImagem.Direcao direcao,
            int margem) {

        int largura = 0;
        int altura = 0;

        // Direção horizontal
        if (Utils.in(direcao, new Object[]{DaldanorImpressaoImagem.Direcao.ESQUERDA, DaldanorImpressaoImagem.Direcao.DIREITA})) {
            // Side by side, e.g. 100x50 and 80x60 with margem 10 give 190x60; stacked (CIMA/BAIXO)
            // the same pair gives 100x120.
            largura = (imagem1.getWidth() + imagem2.getWidth()) + margem;
            altura = Math.max(imagem1.getHeight(), imagem2.getHeight());
        } else {
            largura = Math.max(imagem1.getWidth(), imagem2.getWidth());
            altura = imagem1.getHeight() + imagem2.getHeight() + margem;
        }

        // The ABGR image starts with every pixel transparent, so the margin and any area the
        // smaller image doesn't cover stay transparent.
        var novaImagem = new BufferedImage(
                largura,
                altura,
                BufferedImage.TYPE_4BYTE_ABGR
        );

        var graficos = novaImagem.createGraphics();

        // ESQUERDA and CIMA draw imagem1 at the origin. DIREITA and BAIXO swap the roles so
        // imagem2 comes first. The second image is offset by the first-drawn image's width or
        // height plus margem.
        switch (direcao) {
            case ESQUERDA -> {
                graficos.drawImage(imagem1, 0, 0, null);
                graficos.drawImage(imagem2, imagem1.getWidth() + margem, 0, null);
            }
            case DIREITA -> {
                graficos.drawImage(imagem2, 0, 0, null);
                graficos.drawImage(imagem1, imagem2.getWidth() + margem, 0, null);
            }
            case CIMA -> {
                graficos.drawImage(imagem1, 0, 0, null);
                graficos.drawImage(imagem2, 0, imagem1.getHeight() + margem, null);
            }
            case BAIXO -> {
                graficos.drawImage(imagem2, 0, 0, null);
                graficos.drawImage(imagem1, 0, imagem2.getHeight() + margem, null);
            }
            default -> {
            }
        }

        graficos.dispose();

        return novaImagem;
    }

    @Override
    public int getLargura(BufferedImage imagem) {
        return imagem.getWidth();
    }

    @Override
    public int getAltura(BufferedImage imagem) {
        return imagem.getHeight();
    }

    @Override
    public int getPixel(BufferedImage imagem, int x, int y) {
        // getRGB takes column then row, so here the second argument is used as the column and the
        // first as the row. The result is a packed ARGB int in the default RGB model.
        return imagem.getRGB(y, x);
    }
}
