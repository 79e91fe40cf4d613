/*
 * Stand-in for the Control iD CIDBio SDK (no registry serves it; the till imports it as package
 * CIDBio): only the members the till calls, working on the finger image of
 * stubs.dispositivos.biometria.Dedo.
 */
package CIDBio;

public class MatchResult {
	private final RetCode retCode;
	private final int score;

	MatchResult(RetCode retCode, int score) {
		this.retCode = retCode;
		this.score = score;
	}

	public RetCode getRetCode() {
		return retCode;
	}

	/** Similarity of two templates; 1800 or more is taken as the same finger. */
	public int getScore() {
		return score;
	}
}
