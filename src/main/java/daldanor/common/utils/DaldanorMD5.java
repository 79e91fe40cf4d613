/*
 * Computes MD5 over UTF-8 text or a whole stream and turns the 16-byte digest into hex; each call
 * gets its own MessageDigest.
 */
package daldanor.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import daldanor.common.exceptions.EnvironmentException;

/**
 * MD5 digests as 32 upper-case hexadecimal digits.
 */
public class DaldanorMD5 {

	public static String getMD5(String texto) {
		MessageDigest md = digest();
		// Encoding as UTF-8 gives the same digest whatever the platform charset is.
		return hex(md.digest(texto.getBytes(StandardCharsets.UTF_8)));
	}

	/** Reads the stream to its end. */
	public static String getMD5(InputStream in) {
		MessageDigest md = digest();
		byte[] buffer = new byte[8192];
		int lidos;
		try {
			// Reads 8 KB at a time until the end; the stream is not closed here.
			while ((lidos = in.read(buffer)) != -1) {
				md.update(buffer, 0, lidos);
			}
		} catch (IOException e) {
			throw new EnvironmentException("Erro ao ler o conteúdo para o MD5", e);
		}
		return hex(md.digest());
	}

	private static MessageDigest digest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new EnvironmentException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Byte -1 gives "FF", so 16 bytes always make 32 characters.
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}
}
