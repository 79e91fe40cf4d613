package daldanor.common.utils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import daldanor.common.exceptions.EnvironmentException;

/**
 * Time-based one-time password (RFC 6238, HMAC-SHA1) over the given secret text, with a time step
 * of expiracao seconds and the given number of digits.
 */
public class CustomTOTP {

	private final byte[] segredo;
	private final int expiracao;
	private final int digitos;

	public CustomTOTP(String segredo, int expiracao, int digitos) {
		// The secret is the UTF-8 bytes of the text as given, not Base32-decoded.
		this.segredo = segredo.getBytes(StandardCharsets.UTF_8);
		this.expiracao = expiracao;
		this.digitos = digitos;
	}

	/** The token of the current time step. */
	public String generate() {
		return generate(System.currentTimeMillis());
	}

	/**
	 * Takes the instant as an argument, so a fixed time gives a fixed token.
	 */
	String generate(long instanteMillis) {
		// expiracao must be positive. E.g. expiracao 30 at 95 000 ms gives step 3.
		long passo = instanteMillis / 1000L / expiracao;
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(segredo, "HmacSHA1"));
			byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(passo).array());
			// The last byte's low 4 bits pick an offset from 0 to 15, so offset+3 stays inside the
			// 20-byte SHA-1 hash. The top bit is masked to keep the value positive.
			int offset = hash[hash.length - 1] & 0x0f;
			long binario = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16) | ((hash[offset + 2] & 0xff) << 8)
					| (hash[offset + 3] & 0xff);
			// E.g. 1234567 with 6 digits gives 234567; the format pads with leading zeros.
			long codigo = binario % (long) Math.pow(10, digitos);
			return String.format("%0" + digitos + "d", codigo);
		} catch (GeneralSecurityException e) {
			throw new EnvironmentException(e);
		}
	}
}
