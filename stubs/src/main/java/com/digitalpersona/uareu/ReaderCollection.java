/*
 * Stand-in for the DigitalPersona U.are.U SDK (no registry serves it): only the members the
 * till calls, working on the finger image of stubs.dispositivos.biometria.Dedo.
 */
package com.digitalpersona.uareu;

import java.util.ArrayList;

/** The readers attached; GetReaders refreshes the list. */
public class ReaderCollection extends ArrayList<Reader> {
	private static final long serialVersionUID = 1L;

	ReaderCollection() {
	}

	public void GetReaders() throws UareUException {
		// This stub always lists one reader; the SDK lists only the readers attached, possibly
		// none.
		clear();
		add(new LeitorSimulado());
	}
}
