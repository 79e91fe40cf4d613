package daldanor.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import daldanor.common.exceptions.EnvironmentException;

/**
 * File operations on paths given as text. Text files are UTF-8. I/O failures raise
 * EnvironmentException.
 */
public class FileUtil {

	/** The folder the program runs in (the working directory). */
	public static String getDirPath() {
		// user.dir is read on every call; getAbsolutePath keeps the result absolute even if the
		// property holds a relative path.
		return new File(System.getProperty("user.dir")).getAbsolutePath();
	}

	public static boolean exists(String path) {
		// A null path counts as missing instead of making new File throw.
		return path != null && new File(path).exists();
	}

	/** Creates the folder and its missing parents. */
	public static void createDir(String path) {
		File dir = new File(path);
		// mkdirs returns false for a folder that already exists, so isDirectory runs first to
		// accept it. A regular file with the same name still throws.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new EnvironmentException("Não foi possível criar o diretório " + dir.getAbsolutePath());
		}
	}

	/** Deletes the file (or empty folder); true when it no longer exists. */
	public static boolean delete(String path) {
		File file = new File(path);
		// A path that is already gone counts as deleted. File.delete returns false for a folder
		// that still has content.
		return !file.exists() || file.delete();
	}

	/** Replaces the destination, if any, with the origin file. */
	public static void move(String origem, String destino) {
		try {
			// Without REPLACE_EXISTING, Files.move throws when the destination exists.
			Files.move(new File(origem).toPath(), new File(destino).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new EnvironmentException("Erro ao mover " + origem + " para " + destino, e);
		}
	}

	public static void copyFile(String origem, String destino) {
		try {
			Files.copy(new File(origem).toPath(), new File(destino).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new EnvironmentException("Erro ao copiar " + origem + " para " + destino, e);
		}
	}

	/** Writes the text over the file's content. */
	public static void write(String path, String conteudo) {
		try {
			// Files.write with no options creates the file or truncates it, so shorter content
			// leaves no old bytes behind.
			Files.write(new File(path).toPath(), conteudo.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new EnvironmentException("Erro ao gravar o arquivo " + path, e);
		}
	}

	/** Adds the text and a line break at the end of the file, creating it if needed. */
	public static void append(String path, String linha) {
		try {
			// The separator is the platform's (\r\n on Windows, \n elsewhere), so line endings
			// follow the machine that wrote the file.
			Files.write(new File(path).toPath(), (linha + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new EnvironmentException("Erro ao gravar o arquivo " + path, e);
		}
	}

	public static String read(String path) {
		try {
			// The whole file is loaded into memory. Malformed UTF-8 is replaced rather than
			// raising an error.
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new EnvironmentException("Erro ao ler o arquivo " + path, e);
		}
	}

	/** The files of the folder, sorted by name; empty when the folder does not exist. */
	public static List<File> listFiles(String path) {
		// listFiles gives null when the path is not a readable folder, so the result is an empty
		// list. The file system's order is unspecified, hence the sort.
		File[] arquivos = new File(path).listFiles();
		List<File> lista = new ArrayList<>();
		if (arquivos != null) {
			lista.addAll(Arrays.asList(arquivos));
			// compareTo is case-sensitive, so uppercase names come before lowercase ones.
			lista.sort((a, b) -> a.getName().compareTo(b.getName()));
		}
		return lista;
	}

	/** Zips the files (folders with their content) into destino and returns it. */
	public static File zip(File[] arquivos, String destino) {
		File zip = new File(destino);
		// destino is created or truncated before any entry is written. The stream is closed even
		// when an entry fails.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			if (arquivos != null) {
				for (File arquivo : arquivos) {
					// Each given file or folder becomes a root entry under its own name, without
					// its parent path.
					adicionaZip(out, arquivo, arquivo.getName());
				}
			}
		} catch (IOException e) {
			throw new EnvironmentException("Erro ao compactar " + destino, e);
		}
		return zip;
	}

	private static void adicionaZip(ZipOutputStream out, File arquivo, String nome) throws IOException {
		// Folders get no entry of their own; only their files are stored, under names joined with
		// '/'. An empty or unreadable folder adds nothing.
		if (arquivo.isDirectory()) {
			File[] filhos = arquivo.listFiles();
			if (filhos != null) {
				for (File filho : filhos) {
					adicionaZip(out, filho, nome + "/" + filho.getName());
				}
			}
			return;
		}
		out.putNextEntry(new ZipEntry(nome));
		try (InputStream in = new FileInputStream(arquivo)) {
			in.transferTo(out);
		}
		// Each entry must be closed before the next putNextEntry. transferTo leaves out open.
		out.closeEntry();
	}
}
