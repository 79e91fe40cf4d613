package daldanor.util;

public class Util {

	/** A new array with the bytes of a followed by those of b. */
	public static byte[] joinArray(byte[] a, byte[] b) {
		// Throws NullPointerException if either array is null. An empty array adds nothing.
		byte[] resultado = new byte[a.length + b.length];
		System.arraycopy(a, 0, resultado, 0, a.length);
		System.arraycopy(b, 0, resultado, a.length, b.length);
		return resultado;
	}
}
