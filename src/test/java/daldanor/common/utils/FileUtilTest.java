/*
 * Tests FileUtil's write, append, read, copy, move, list, delete and zip helpers. criaPasta
 * creates a fresh temporary directory before each test, so no test sees another test's files.
 */
package daldanor.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;

public class FileUtilTest {

	private String dir;

	@Before
	public void criaPasta() throws Exception {
		dir = Files.createTempDirectory("fileutil").toFile().getAbsolutePath();
	}

	@Test
	public void gravaAcrescentaELe() {
		String arq = dir + "/sub/job.log";
		FileUtil.createDir(dir + "/sub");
		// Each append adds the platform line separator after its text, so two calls leave two
		// terminated lines.
		FileUtil.append(arq, "erro 1");
		FileUtil.append(arq, "erro 2");
		assertEquals("erro 1" + System.lineSeparator() + "erro 2" + System.lineSeparator(), FileUtil.read(arq));
		// write replaces the whole content. The accented text checks that read decodes with the
		// same charset that write used.
		FileUtil.write(arq, "ãé");
		assertEquals("ãé", FileUtil.read(arq));
		assertTrue(FileUtil.delete(arq));
		assertFalse(FileUtil.exists(arq));
		// Deleting a file that no longer exists still returns true.
		assertTrue(FileUtil.delete(arq));
	}

	@Test
	public void copiaEMoveSubstituemODestino() {
		FileUtil.write(dir + "/pdvMov.db", "modelo");
		FileUtil.write(dir + "/05032024Mov.db", "antigo");
		// copyFile overwrites a target that already exists.
		FileUtil.copyFile(dir + "/pdvMov.db", dir + "/05032024Mov.db");
		assertEquals("modelo", FileUtil.read(dir + "/05032024Mov.db"));
		FileUtil.move(dir + "/pdvMov.db", dir + "/DaldanorPdv.jar");
		assertFalse(FileUtil.exists(dir + "/pdvMov.db"));
		assertEquals("modelo", FileUtil.read(dir + "/DaldanorPdv.jar"));
		// After the move, the folder holds the copied file and the renamed one. Listing a folder
		// that does not exist returns an empty list.
		assertEquals(2, FileUtil.listFiles(dir).size());
		assertTrue(FileUtil.listFiles(dir + "/plugins").isEmpty());
	}

	@Test
	public void compactaPastasComSeuConteudo() throws Exception {
		FileUtil.createDir(dir + "/logs/20240305");
		FileUtil.write(dir + "/logs/20240305/daldanor.log", "linha");
		// Only the date folder is passed in. Its entries are named relative to it, and the folder
		// itself gets no separate entry, so exactly one name comes out.
		File zip = FileUtil.zip(new File(dir + "/logs").listFiles(), dir + "/logs.zip");
		List<String> nomes = new ArrayList<>();
		try (ZipFile z = new ZipFile(zip)) {
			for (ZipEntry e : java.util.Collections.list(z.entries())) {
				nomes.add(e.getName());
			}
		}
		assertEquals(List.of("20240305/daldanor.log"), nomes);
	}
}
