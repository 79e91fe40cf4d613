/*
 * Implements UtilEnv.IUtilEnv: Base64 conversion between bytes and UTF-8 text, and access to the
 * email singleton.
 */
package daldanor.util;

import daldanor.common.utils.UtilEnv;
import daldanor.email.DaldanorEmail;
import daldanor.email.EmailCore;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.bind.DatatypeConverter;

public class UtilEnvImpl implements UtilEnv.IUtilEnv{

	@Override
	public String base64Decode(String str) {
		byte[] bytes = DatatypeConverter.parseBase64Binary(str);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	@Override
	public String base64Encode(String str) {
		byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
		// The MIME encoder breaks output into CRLF-separated lines of 76 characters.
		return Base64.getMimeEncoder().encodeToString(bytes);
	}

	@Override
	public String base64Decode(byte[] b) {
		// The input bytes are read with the platform default charset before decoding.
		byte[] bytes = DatatypeConverter.parseBase64Binary(new String(b));
		return new String(bytes, StandardCharsets.UTF_8);
	}

	@Override
	public String base64Encode(byte[] b) {
		return Base64.getMimeEncoder().encodeToString(b);
	}
	
	@Override
	public DaldanorEmail getEmailInstance() {
		return EmailCore.getInstance();
	}

	@Override
	public byte[] base64DecodeByte(String base64) {
		// For data URI text like "data:image/png;base64,AAAA", only the part after the first comma
		// is decoded; without a comma the whole string is used.
		String[] validaDados = base64.split(",");
    String encodedImg = validaDados[validaDados.length>1?1:0];
    return Base64.getMimeDecoder().decode(encodedImg.getBytes());
	}

}
