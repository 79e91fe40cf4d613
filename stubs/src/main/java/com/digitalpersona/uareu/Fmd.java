/*
 * Stand-in for the DigitalPersona U.are.U SDK (no registry serves it): only the members the
 * till calls, working on the finger image of stubs.dispositivos.biometria.Dedo.
 */
package com.digitalpersona.uareu;

import com.machinezoo.sourceafis.FingerprintTemplate;

/** Fingerprint minutiae data, made by Engine.CreateFmd. */
public class Fmd {

	public enum Format {
		ANSI_378_2004, ISO_19794_2_2005
	}

	final FingerprintTemplate template;
	private final Format format;

	Fmd(FingerprintTemplate template, Format format) {
		this.template = template;
		this.format = format;
	}

	public Format getFormat() {
		return format;
	}
}
