/*
 * Converts between UTF-8 text, raw bytes and Base64 strings for the UtilEnv.IUtilEnv helpers,
 * encoding with the MIME encoder and decoding mostly through DatatypeConverter.
 */
package daldanor.framework;

import daldanor.common.utils.UtilEnv;
import daldanor.email.DaldanorEmail;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.bind.DatatypeConverter;

public class UtilEnvImpl implements UtilEnv.IUtilEnv {

    @Override
    public String base64Decode(String str) {
        byte[] bytes = DatatypeConverter.parseBase64Binary(str);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public String base64Encode(String str) {
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        // MIME output wraps lines at 76 characters with CRLF, so long inputs give multi-line text.
        return Base64.getMimeEncoder().encodeToString(bytes);
    }

    @Override
    public String base64Decode(byte[] b) {
        byte[] bytes = DatatypeConverter.parseBase64Binary(new String(b));
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public String base64Encode(byte[] b) {
        return Base64.getMimeEncoder().encodeToString(b);
    }

    @Override
    public DaldanorEmail getEmailInstance() {
        return null;
    }

    @Override
    public byte[] base64DecodeByte(String base64) {
        // Only the text after the first comma is decoded: for "x,y" that is y, and input without a
        // comma throws ArrayIndexOutOfBoundsException.
        String encodedImg = base64.split(",")[1];
        return Base64.getMimeDecoder().decode(encodedImg.getBytes());
    }

}
