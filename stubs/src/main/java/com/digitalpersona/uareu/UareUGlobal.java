/*
 * Stand-in for the DigitalPersona U.are.U SDK (no registry serves it): only the members the
 * till calls, working on the finger image of stubs.dispositivos.biometria.Dedo.
 */
package com.digitalpersona.uareu;

/** Entry point of the SDK. */
public class UareUGlobal {

	private static final Engine ENGINE = new Engine();

	private UareUGlobal() {
	}

	public static Engine GetEngine() {
		return ENGINE;
	}

	public static ReaderCollection GetReaderCollection() throws UareUException {
		return new ReaderCollection();
	}
}
