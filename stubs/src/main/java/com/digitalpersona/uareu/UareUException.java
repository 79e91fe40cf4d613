/*
 * Stand-in for the DigitalPersona U.are.U SDK (no registry serves it): only the members the
 * till calls, working on the finger image of stubs.dispositivos.biometria.Dedo.
 */
package com.digitalpersona.uareu;

public class UareUException extends Exception {
	private static final long serialVersionUID = 1L;

	public UareUException(String message) {
		super(message);
	}
}
