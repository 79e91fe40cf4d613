package stubs.dispositivos.biometria;

import com.machinezoo.sourceafis.FingerprintImage;
import com.machinezoo.sourceafis.FingerprintImageOptions;
import com.machinezoo.sourceafis.FingerprintMatcher;
import com.machinezoo.sourceafis.FingerprintTemplate;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * The finger on the sensor of the fingerprint reader stand-ins (U.are.U, CIDBio, Futronic). The
 * system property biometria.dedo names an image file: while it exists, a finger is on the sensor
 * and that image is what the reader scans. Matching is done with SourceAFIS.
 *
 * main: java stubs.dispositivos.biometria.Dedo <file.png> <seed> writes a synthetic fingerprint
 * (ridges with minutiae, drawn from the seed) to put on the sensor.
 */
public final class Dedo {

	public static final String PROPRIEDADE = "biometria.dedo";
	public static final int DPI = 500;

	private Dedo() {
	}

	/** The image on the sensor, in gray levels, or null when no finger is there. */
	public static BufferedImage le() {
		String caminho = System.getProperty(PROPRIEDADE);
		if (caminho == null || !new File(caminho).isFile()) {
			return null;
		}
		try {
			BufferedImage lida = ImageIO.read(new File(caminho));
			if (lida == null) {
				return null;
			}
			BufferedImage cinza = new BufferedImage(lida.getWidth(), lida.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
			cinza.getGraphics().drawImage(lida, 0, 0, null);
			return cinza;
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean presente() {
		return le() != null;
	}

	/** Gray pixels, row by row. */
	public static byte[] pixels(BufferedImage cinza) {
		byte[] p = new byte[cinza.getWidth() * cinza.getHeight()];
		cinza.getRaster().getDataElements(0, 0, cinza.getWidth(), cinza.getHeight(), p);
		return p;
	}

	public static FingerprintTemplate template(int largura, int altura, byte[] pixels) {
		return new FingerprintTemplate(new FingerprintImage(largura, altura, pixels, new FingerprintImageOptions().dpi(DPI)));
	}

	public static double compara(FingerprintTemplate a, FingerprintTemplate b) {
		return new FingerprintMatcher(a).match(b);
	}

	/** A synthetic fingerprint: ridges around a core, bent by a field and broken at minutiae, all drawn from the seed. */
	public static BufferedImage gera(long semente) {
		Random r = new Random(semente);
		int w = 320, h = 400;
		double cx = w * (0.4 + 0.2 * r.nextDouble()), cy = h * (0.4 + 0.2 * r.nextDouble());
		double[][] ondas = new double[6][4];
		for (double[] o : ondas) {
			o[0] = 0.01 + 0.03 * r.nextDouble();
			o[1] = 0.01 + 0.03 * r.nextDouble();
			o[2] = r.nextDouble() * Math.PI * 2;
			o[3] = 2 + 6 * r.nextDouble();
		}
		// Each spiral point adds a turn of phase around it: a ridge ends or forks there (a minutia).
		double[][] minucias = new double[40][3];
		for (double[] m : minucias) {
			m[0] = 40 + (w - 80) * r.nextDouble();
			m[1] = 40 + (h - 80) * r.nextDouble();
			m[2] = r.nextBoolean() ? 1 : -1;
		}
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				double dx = x - cx, dy = (y - cy) * 0.8;
				double fase = Math.sqrt(dx * dx + dy * dy) / 9.0 * Math.PI * 2 / 1.0;
				double ang = Math.atan2(dy, dx);
				fase += 1.5 * Math.sin(ang * 2 + ondas[0][2]);
				for (double[] o : ondas) {
					fase += o[3] * Math.sin(o[0] * x + o[1] * y + o[2]) * 0.3;
				}
				for (double[] m : minucias) {
					fase += m[2] * Math.atan2(y - m[1], x - m[0]);
				}
				double v = Math.sin(fase);
				double borda = Math.min(1, Math.min(Math.min(x, w - x), Math.min(y, h - y)) / 30.0);
				int g = (int) (255 - borda * (v > 0 ? 200 : 0));
				img.getRaster().setSample(x, y, 0, g);
			}
		}
		return img;
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("uso: Dedo <arquivo.png> <semente>");
			System.exit(2);
		}
		ImageIO.write(gera(Long.parseLong(args[1])), "png", new File(args[0]));
	}
}
