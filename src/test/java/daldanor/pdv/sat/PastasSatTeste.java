package daldanor.pdv.sat;

/**
 * Points the request/response folders of the SAT drivers at a test folder (setDirPath is
 * protected, so this sits in the same package).
 */
public final class PastasSatTeste {

	private PastasSatTeste() {
	}

	/**
	 * Tests in other packages can redirect the folders through this, while setDirPath stays
	 * protected.
	 */
	public static void redireciona(SATDaldanor sat, String dir) {
		sat.setDirPath(dir);
	}
}
