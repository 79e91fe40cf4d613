/*
 * Stand-in for the Control iD CIDBio SDK (no registry serves it; the till imports it as package
 * CIDBio): only the members the till calls, working on the finger image of
 * stubs.dispositivos.biometria.Dedo.
 */
package CIDBio;

import com.machinezoo.sourceafis.FingerprintTemplate;
import stubs.dispositivos.biometria.Dedo;

import java.awt.image.BufferedImage;
import java.util.Base64;

public class CIDBio_2 {

	/** SourceAFIS scores are scaled to the SDK's: 40 (its usual threshold) gives 1800. */
	static final int ESCALA = 45;
	static final long TEMPO_CAPTURA_MS = 10000;

	private volatile boolean cancelado;

	public static RetCode Init() {
		return RetCode.SUCCESS;
	}

	public static String GetErrorMessage(RetCode retCode) {
		switch (retCode) {
			case SUCCESS:
				return "Sucesso";
			case ERROR_NO_DEVICE:
				return "Leitor não encontrado";
			case ERROR_CAPTURE_TIMEOUT:
				return "Tempo de captura excedido";
			case ERROR_CAPTURE_CANCELED:
				return "Captura cancelada";
			case ERROR_INVALID_TEMPLATE:
				return "Template inválido";
			default:
				return "Erro desconhecido";
		}
	}

	/** Waits up to 10 s for a finger and returns its template. */
	public ImageAndTemplate CaptureImageAndTemplate() {
		cancelado = false;
		long fim = System.currentTimeMillis() + TEMPO_CAPTURA_MS;
		BufferedImage img;
		while ((img = Dedo.le()) == null) {
			if (cancelado) {
				return new ImageAndTemplate(RetCode.ERROR_CAPTURE_CANCELED, 0, null);
			}
			if (System.currentTimeMillis() > fim) {
				return new ImageAndTemplate(RetCode.ERROR_CAPTURE_TIMEOUT, 0, null);
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return new ImageAndTemplate(RetCode.ERROR_CAPTURE_CANCELED, 0, null);
			}
		}
		FingerprintTemplate t = Dedo.template(img.getWidth(), img.getHeight(), Dedo.pixels(img));
		return new ImageAndTemplate(RetCode.SUCCESS, 100, Base64.getEncoder().encodeToString(t.toByteArray()));
	}

	public MatchResult MatchTemplates(String template1, String template2) {
		try {
			FingerprintTemplate a = new FingerprintTemplate(Base64.getDecoder().decode(template1));
			FingerprintTemplate b = new FingerprintTemplate(Base64.getDecoder().decode(template2));
			return new MatchResult(RetCode.SUCCESS, (int) Math.round(Dedo.compara(a, b) * ESCALA));
		} catch (RuntimeException e) {
			return new MatchResult(RetCode.ERROR_INVALID_TEMPLATE, 0);
		}
	}

	public RetCode CancelCapture() {
		cancelado = true;
		return RetCode.SUCCESS;
	}
}
