/*
 * Drives the SMAK keyboard display through the native sk_access library. get() lazily creates one
 * shared instance, and its constructor binds the SkAccess interface with JNA. Each public method
 * passes its arguments straight to the native function of the same interface name.
 */
package daldanor.pdv;

import daldanor.common.exceptions.EnvironmentException;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * Display do teclado SMAK pela biblioteca nativa sk_access (carregada pelo JNA a partir de
 * jna.library.path).
 */
public class LowLevelTecladoSmak {

	interface SkAccess extends Library {
		void posicionaCursor(int linha, int coluna);

		void limpaDisplay();

		void escreveDisplay(String texto);
	}

	private static LowLevelTecladoSmak instance;

	private final SkAccess lib;

	private LowLevelTecladoSmak() {
		try {
			// If loading fails, the thrown EnvironmentException leaves instance null, so a later
			// get() tries to load again.
			lib = Native.load("sk_access", SkAccess.class);
		} catch (UnsatisfiedLinkError e) {
			throw new EnvironmentException("Biblioteca sk_access do teclado SMAK não encontrada: " + e.getMessage());
		}
	}

	public static synchronized LowLevelTecladoSmak get() {
		if (instance == null) {
			instance = new LowLevelTecladoSmak();
		}
		return instance;
	}

	public void posicionaCusor(int linha, int coluna) {
		lib.posicionaCursor(linha, coluna);
	}

	public void limpaDisplay() {
		lib.limpaDisplay();
	}

	public void escreveDisplay(String texto) {
		lib.escreveDisplay(texto);
	}
}
