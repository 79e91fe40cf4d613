/*
 * Stand-in for the DigitalPersona U.are.U SDK (no registry serves it): only the members the
 * till calls, working on the finger image of stubs.dispositivos.biometria.Dedo.
 */
package com.digitalpersona.uareu;

/** A fingerprint reader. */
public interface Reader {

	enum Priority {
		COOPERATIVE, EXCLUSIVE
	}

	enum ReaderStatus {
		READY, BUSY, NEED_CALIBRATION, FAILURE
	}

	enum ImageProcessing {
		IMG_PROC_DEFAULT, IMG_PROC_PIV
	}

	enum CaptureQuality {
		GOOD, TIMED_OUT, CANCELED, NO_FINGER, FAKE_FINGER, READER_FAILED
	}

	class Status {
		public ReaderStatus status;
	}

	class CaptureResult {
		public CaptureQuality quality;
		public Fid image;
	}

	class Capabilities {
		public int[] resolutions;
	}

	void Open(Priority priority) throws UareUException;

	void Close() throws UareUException;

	Status GetStatus() throws UareUException;

	Capabilities GetCapabilities();

	/** Waits for a finger (timeout in ms, -1 without end) and scans it. */
	CaptureResult Capture(Fid.Format format, ImageProcessing processing, int resolution, int timeout) throws UareUException;

	void CancelCapture() throws UareUException;
}
