/*
 * Stand-in for the DigitalPersona U.are.U SDK (no registry serves it): only the members the
 * till calls, working on the finger image of stubs.dispositivos.biometria.Dedo.
 */
package com.digitalpersona.uareu;

/** Fingerprint image data: a header and one view per finger. */
public interface Fid {

	enum Format {
		ANSI_381_2004, ISO_19794_4_2005
	}

	/** One finger view: gray pixels (image_data) of width x height. */
	interface Fiv {
		byte[] getData();

		int getFingerPosition();

		int getHeight();

		byte[] getImageData();

		int getImpressionType();

		int getQuality();

		int getViewCnt();

		int getViewNumber();

		int getWidth();
	}

	int getAcquisitionLevel();

	int getBpp();

	int getCaptureDeviceId();

	int getCbeffId();

	int getCompression();

	byte[] getData();

	int getFingerCnt();

	int getImageResolution();

	int getScaleUnits();

	int getScanResolution();

	Format getFormat();

	Fiv[] getViews();
}
