/*
 * Stand-in for the DigitalPersona U.are.U SDK (no registry serves it): only the members the
 * till calls, working on the finger image of stubs.dispositivos.biometria.Dedo.
 */
package com.digitalpersona.uareu.dpfpdd;

import com.digitalpersona.uareu.Fid;

/**
 * Fid of the reader. The till copies these fields by name (reflection) to and from its stored
 * capture, so their names are the stored ones.
 */
public class FidImpl implements Fid {

	private int acquisition_level;
	private int bpp;
	private int capture_device_id;
	private int cbeff_id;
	private int compression;
	private byte[] m_data;
	private int finger_cnt;
	private Format m_format;
	private int image_resolution;
	private int scale_units;
	private int scan_resolution;
	private Fid.Fiv[] m_views;

	public FidImpl(Format format, int views) {
		this.m_format = format;
		this.m_views = new Fid.Fiv[views];
		for (int i = 0; i < views; i++) {
			m_views[i] = new FivImpl();
		}
	}

	/** A capture of one 8-bit gray view. */
	public static FidImpl daImagem(Format format, int resolucao, int largura, int altura, byte[] pixels) {
		FidImpl fid = new FidImpl(format, 1);
		fid.bpp = 8;
		fid.finger_cnt = 1;
		fid.image_resolution = resolucao;
		fid.scan_resolution = resolucao;
		fid.scale_units = 1;
		fid.acquisition_level = 31;
		// Unlike the SDK, where the Fid and view data hold the whole record encoded in the chosen
		// ANSI or ISO format with its headers, both hold only copies of the raw gray pixels here,
		// and format is merely stored.
		fid.m_data = pixels.clone();
		FivImpl v = (FivImpl) fid.m_views[0];
		v.width = largura;
		v.height = altura;
		v.image_data = pixels.clone();
		v.data = pixels.clone();
		v.m_length = pixels.length;
		v.quality = 100;
		v.view_cnt = 1;
		v.view_number = 0;
		return fid;
	}

	static class FivImpl implements Fid.Fiv {
		private byte[] data;
		private int finger_position;
		private int height;
		private byte[] image_data;
		private int impression_type;
		private int quality;
		private int view_cnt;
		private int view_number;
		private int width;
		private int m_length;

		@Override public byte[] getData() { return data; }
		@Override public int getFingerPosition() { return finger_position; }
		@Override public int getHeight() { return height; }
		@Override public byte[] getImageData() { return image_data; }
		@Override public int getImpressionType() { return impression_type; }
		@Override public int getQuality() { return quality; }
		@Override public int getViewCnt() { return view_cnt; }
		@Override public int getViewNumber() { return view_number; }
		@Override public int getWidth() { return width; }
	}

	@Override public int getAcquisitionLevel() { return acquisition_level; }
	@Override public int getBpp() { return bpp; }
	@Override public int getCaptureDeviceId() { return capture_device_id; }
	@Override public int getCbeffId() { return cbeff_id; }
	@Override public int getCompression() { return compression; }
	@Override public byte[] getData() { return m_data; }
	@Override public int getFingerCnt() { return finger_cnt; }
	@Override public int getImageResolution() { return image_resolution; }
	@Override public int getScaleUnits() { return scale_units; }
	@Override public int getScanResolution() { return scan_resolution; }
	@Override public Format getFormat() { return m_format; }
	@Override public Fid.Fiv[] getViews() { return m_views; }
}
