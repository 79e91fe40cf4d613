/*
 * Holds the library version string; the private constructor blocks instantiation.
 */
package br.com.alvonia.gpinpad.jssc;

public class Info {

	public static final String VERSION = "3.0.0";

	private Info() {
	}
}
