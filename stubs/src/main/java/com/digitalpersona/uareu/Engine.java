/*
 * Stand-in for the DigitalPersona U.are.U SDK (no registry serves it): only the members the
 * till calls, working on the finger image of stubs.dispositivos.biometria.Dedo.
 */
package com.digitalpersona.uareu;

import stubs.dispositivos.biometria.Dedo;

/** Template extraction and comparison (SourceAFIS underneath). */
public class Engine {

	/** Dissimilarity of a match: 0, and of a non-match: the largest score. */
	public static final int PROBABILITY_ONE = 0x7fffffff;
	static final double LIMIAR_SOURCEAFIS = 40;

	Engine() {
	}

	public Fmd CreateFmd(Fid fid, Fmd.Format format) throws UareUException {
		if (fid == null || fid.getViews() == null || fid.getViews().length == 0) {
			throw new UareUException("Fid sem imagem");
		}
		Fid.Fiv view = fid.getViews()[0];
		if (view.getImageData() == null || view.getImageData().length != view.getWidth() * view.getHeight()) {
			throw new UareUException("Imagem inválida");
		}
		return new Fmd(Dedo.template(view.getWidth(), view.getHeight(), view.getImageData()), format);
	}

	/** The dissimilarity of two fingerprints: lower is more alike; a match gives 0. */
	public int Compare(Fmd fmd1, int view1, Fmd fmd2, int view2) throws UareUException {
		double score = Dedo.compara(fmd1.template, fmd2.template);
		// Only 0 or PROBABILITY_ONE here; the SDK's Compare also gives scores between them.
		return score >= LIMIAR_SOURCEAFIS ? 0 : PROBABILITY_ONE;
	}
}
