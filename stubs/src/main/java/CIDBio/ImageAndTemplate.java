/*
 * Stand-in for the Control iD CIDBio SDK (no registry serves it; the till imports it as package
 * CIDBio): only the members the till calls, working on the finger image of
 * stubs.dispositivos.biometria.Dedo.
 */
package CIDBio;

public class ImageAndTemplate {
	private final RetCode retCode;
	private final int quality;
	private final String templateString;

	ImageAndTemplate(RetCode retCode, int quality, String templateString) {
		this.retCode = retCode;
		this.quality = quality;
		this.templateString = templateString;
	}

	public RetCode getRetCode() {
		return retCode;
	}

	public int getQuality() {
		return quality;
	}

	/** The template in Base64. */
	public String getTemplateString() {
		return templateString;
	}
}
