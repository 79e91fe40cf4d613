/*
 * Holds one fingerprint capture result as plain state on top of DaldanorBiometriaRetorno. The
 * state covers capture settings such as resolution, bit depth and compression as ints, the raw
 * capture bytes with their format name, and an array of per-view records. No method checks or
 * converts anything: each setter stores its argument as given and each getter returns it. The byte
 * array and the views array are kept by reference, so a caller that changes them after set or get
 * changes this object's contents too.
 */
package daldanor.pdv.biometria;

public class DaldanorBiometriaRetornoFPrint4500Impl extends DaldanorBiometriaRetorno {

	/**
	 * Fixed explicitly, so Java serialization matches on this number instead of one computed from
	 * the class shape.
	 */
	private static final long serialVersionUID = -5277066224664260290L;

	private int acquisition_level;
	private int bpp;
	private int capture_device_id;
	private int cbeff_id;
	private int compression;
	private byte[] m_data;
	private int finger_cnt;
	private String m_format;
	private int image_resolution;
	private int scale_units;
	private int scan_resolution;
	private DaldanorBiometriaRetornoItemFPrint4500Impl[] m_views;
	
	public int getAcquisitionLevel() {
		return acquisition_level;
	}
	public void setAcquisitionLevel(int acquisitionLevel) {
		acquisition_level = acquisitionLevel;
	}
	public int getBpp() {
		return bpp;
	}
	public void setBpp(int bpp) {
		this.bpp = bpp;
	}
	public int getCaptureDeviceId() {
		return capture_device_id;
	}
	public void setCaptureDeviceId(int captureDeviceId) {
		capture_device_id = captureDeviceId;
	}
	public int getCbeffId() {
		return cbeff_id;
	}
	public void setCbeffId(int cbeffId) {
		cbeff_id = cbeffId;
	}
	public int getCompression() {
		return compression;
	}
	public void setCompression(int compression) {
		this.compression = compression;
	}
	public byte[] getData() {
		return m_data;
	}
	public void setData(byte[] data) {
		this.m_data = data;
	}
	public int getFingerCnt() {
		return finger_cnt;
	}
	public void setFingerCnt(int fingerCnt) {
		finger_cnt = fingerCnt;
	}
	public String getFormat() {
		return m_format;
	}
	public void setFormat(String format) {
		this.m_format = format;
	}
	public int getImageResolution() {
		return image_resolution;
	}
	public void setImageResolution(int imageResolution) {
		image_resolution = imageResolution;
	}
	public int getScaleUnits() {
		return scale_units;
	}
	public void setScaleUnits(int scaleUnits) {
		scale_units = scaleUnits;
	}
	public int getScanResolution() {
		return scan_resolution;
	}
	public void setScanResolution(int scanResolution) {
		scan_resolution = scanResolution;
	}
	public DaldanorBiometriaRetornoItemFPrint4500Impl[] getViews() {
		return this.m_views;
	}
	public void setViews(DaldanorBiometriaRetornoItemFPrint4500Impl[] views) {
		this.m_views = views;
	}
}
