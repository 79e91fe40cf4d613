/*
 * Stand-in for the DigitalPersona U.are.U SDK (no registry serves it): only the members the
 * till calls, working on the finger image of stubs.dispositivos.biometria.Dedo.
 */
package com.digitalpersona.uareu;

import com.digitalpersona.uareu.dpfpdd.FidImpl;
import stubs.dispositivos.biometria.Dedo;

import java.awt.image.BufferedImage;

/** The one reader of the stand-in: scans the image of Dedo. */
class LeitorSimulado implements Reader {

	private boolean aberto;
	private volatile boolean cancelado;

	@Override
	public synchronized void Open(Priority priority) throws UareUException {
		if (aberto && priority == Priority.EXCLUSIVE) {
			throw new UareUException("Leitor em uso");
		}
		aberto = true;
	}

	@Override
	public synchronized void Close() throws UareUException {
		aberto = false;
	}

	@Override
	public Status GetStatus() throws UareUException {
		Status s = new Status();
		s.status = aberto ? ReaderStatus.READY : ReaderStatus.FAILURE;
		return s;
	}

	@Override
	public Capabilities GetCapabilities() {
		Capabilities c = new Capabilities();
		c.resolutions = new int[] { Dedo.DPI };
		return c;
	}

	@Override
	public CaptureResult Capture(Fid.Format format, ImageProcessing processing, int resolution, int timeout) throws UareUException {
		if (!aberto) {
			throw new UareUException("Leitor fechado");
		}
		cancelado = false;
		CaptureResult r = new CaptureResult();
		long fim = timeout < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + timeout;
		BufferedImage img;
		// Unlike the SDK, which captures from the attached device, this stub polls Dedo.le every
		// 100 ms until an image appears, and it ignores the processing argument.
		while ((img = Dedo.le()) == null) {
			if (cancelado) {
				r.quality = CaptureQuality.CANCELED;
				return r;
			}
			if (System.currentTimeMillis() > fim) {
				r.quality = CaptureQuality.TIMED_OUT;
				return r;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				r.quality = CaptureQuality.CANCELED;
				return r;
			}
		}
		r.quality = CaptureQuality.GOOD;
		r.image = FidImpl.daImagem(format, resolution, img.getWidth(), img.getHeight(), Dedo.pixels(img));
		return r;
	}

	@Override
	public void CancelCapture() throws UareUException {
		cancelado = true;
	}
}
