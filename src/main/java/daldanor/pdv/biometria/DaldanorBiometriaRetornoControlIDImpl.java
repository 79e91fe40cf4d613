/*
 * Carries one biometric reading as a single string, kept alongside the fields inherited from
 * DaldanorBiometriaRetorno.
 */
package daldanor.pdv.biometria;

public class DaldanorBiometriaRetornoControlIDImpl extends DaldanorBiometriaRetorno {

	private static final long serialVersionUID = 4949021379342663274L;
	
	private String imageAndTemplate;

	public String getImageAndTemplate() {
		return imageAndTemplate;
	}

	public void setImageAndTemplate(String imageAndTemplate) {
		this.imageAndTemplate = imageAndTemplate;
	}
}
