/*
 * Keeps the captured image of one reading as raw bytes, stored and returned by reference without
 * copying.
 */
package daldanor.pdv.biometria;

public class DaldanorBiometriaRetornoFutronic extends DaldanorBiometriaRetorno{

	private static final long serialVersionUID = 7803344718222452467L;

	private byte[] imagemLeitura;

	public void setImagemLeitura(byte[] imagemLeitura) {
		this.imagemLeitura = imagemLeitura;
	}

	public byte[] getImagemLeitura() {
		return imagemLeitura;
	}
	
	
	
}
