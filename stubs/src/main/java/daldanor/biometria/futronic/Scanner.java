/*
 * Stand-in for the Futronic scanner's native wrapper (ftrScanAPI, no registry serves it): only the
 * members the till calls, scanning the finger image of stubs.dispositivos.biometria.Dedo.
 */
package daldanor.biometria.futronic;

import stubs.dispositivos.biometria.Dedo;

import java.awt.image.BufferedImage;

public class Scanner {

	private boolean aberto;
	private BufferedImage imagem;
	private String erro = "";

	public boolean isLibCarregada() {
		return true;
	}

	public boolean OpenDevice() {
		aberto = true;
		return true;
	}

	public boolean CloseDevice() {
		aberto = false;
		return true;
	}

	public String GetVersionInfo() {
		return "Futronic (stand-in)";
	}

	public boolean IsFingerPresent() {
		return aberto && Dedo.presente();
	}

	/** Scans the finger and keeps its size; false when there is none. */
	public boolean GetImageSize() {
		if (!aberto) {
			erro = "Dispositivo fechado";
			return false;
		}
		imagem = Dedo.le();
		if (imagem == null) {
			erro = "Nenhum dedo no leitor";
			return false;
		}
		return true;
	}

	public boolean SetOptions(int mascara, int opcoes) {
		return aberto;
	}

	public int GetImaegHeight() {
		return imagem == null ? 0 : imagem.getHeight();
	}

	public int GetImageWidth() {
		return imagem == null ? 0 : imagem.getWidth();
	}

	/** Fills frame with the gray pixels of the last scan, row by row. */
	public boolean GetFrame(byte[] frame) {
		if (imagem == null || frame == null || frame.length < imagem.getWidth() * imagem.getHeight()) {
			erro = "Quadro inválido";
			return false;
		}
		byte[] p = Dedo.pixels(imagem);
		System.arraycopy(p, 0, frame, 0, p.length);
		return true;
	}

	public String GetErrorMessage() {
		return erro;
	}
}
