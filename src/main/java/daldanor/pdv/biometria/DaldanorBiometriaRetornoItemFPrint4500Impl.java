/*
 * Holds one view of a fingerprint capture and is the element type of the views array in
 * DaldanorBiometriaRetornoFPrint4500Impl. It keeps image size, quality, finger position,
 * impression type, its number among the view count, a length and two byte arrays. It implements
 * Serializable so that a views array holding it can be serialized. Setters store values unchecked,
 * and nothing ties width, height or length to the array sizes.
 */
package daldanor.pdv.biometria;

import java.io.Serializable;

public class DaldanorBiometriaRetornoItemFPrint4500Impl implements Serializable {

	private static final long serialVersionUID = 8234183631949206997L;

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
	
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
	public int getFingerPosition() {
		return finger_position;
	}
	public void setFingerPosition(int fingerPosition) {
		finger_position = fingerPosition;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public byte[] getImageData() {
		return image_data;
	}
	public void setImageData(byte[] imageData) {
		image_data = imageData;
	}
	public int getImpressionType() {
		return impression_type;
	}
	public void setImpressionType(int impressionType) {
		impression_type = impressionType;
	}
	public int getQuality() {
		return quality;
	}
	public void setQuality(int quality) {
		this.quality = quality;
	}
	public int getViewCnt() {
		return view_cnt;
	}
	public void setViewCnt(int viewCnt) {
		view_cnt = viewCnt;
	}
	public int getViewNumber() {
		return view_number;
	}
	public void setViewNumber(int viewNumber) {
		view_number = viewNumber;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getLength() {
		return m_length;
	}
	public void setLength(int length) {
		this.m_length = length;
	}
}
