package daldanor.common.utils;

import daldanor.common.exceptions.ApplicationException;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Esta classe encripta ou decripta texto utilizando DES "Data Encryption
 * Standard"
 */
public class StringEncrypter {

    /**
     * The String constructor overwrites this per instance before init reads it to build the key.
     */
    public String DEFAULT_ENCRYPTION_KEY = "YOUR_ENCRYPTION_KEY_HERE";

    private KeySpec keySpec;

    private SecretKeyFactory keyFactory;

    private Cipher cipher;

    private static final String UNICODE_FORMAT = "UTF-8";

    public StringEncrypter() {
	init();
    }

    /**
     * Define a chave para ser utilizada na encriptação.
     * 
     * @param encryptionKey {@link String}
     */
    public StringEncrypter(String encryptionKey) {
	DEFAULT_ENCRYPTION_KEY = encryptionKey;
	init();	
    }

    /**
     * Inicia a instância da classe.
     */
    private void init() {
	try {
	    byte[] keyAsBytes = DEFAULT_ENCRYPTION_KEY.getBytes(UNICODE_FORMAT);
	    // DESKeySpec uses the first 8 key bytes. A key of fewer than 8 bytes fails and is rethrown
	    // as ApplicationException.
	    keySpec = new DESKeySpec(keyAsBytes);
	    keyFactory = SecretKeyFactory.getInstance("DES");
	    // With no mode or padding given, the provider's defaults apply. encrypt and decrypt must
	    // use the same ones.
	    cipher = Cipher.getInstance("DES");
	} catch (Exception e) {
	    throwErro(e);	    
	}
    }

    /**
     * Transforma em erro.
     * 
     * @param t {@link Throwable}
     */
    private static void throwErro(Throwable t) {
	throw new ApplicationException(t);
    }

    /**
     * Método para encriptar.
     * 
     * @param unencryptedString Senha não encriptada.
     * @return {@link String}
     */
    public String encrypt(String unencryptedString) {
	if (unencryptedString == null || unencryptedString.trim().length() == 0) {
	    throw new IllegalArgumentException("unencrypted string was null or empty");
	}

	try {
	    SecretKey key = keyFactory.generateSecret(keySpec);
	    // The one cipher is re-initialised on every call. Concurrent calls on one instance would
	    // interleave init and doFinal.
	    cipher.init(Cipher.ENCRYPT_MODE, key);
	    byte[] cleartext = unencryptedString.getBytes(UNICODE_FORMAT);
	    byte[] ciphertext = cipher.doFinal(cleartext);
	    // Returns Base64 text, which decrypt decodes before decrypting. Plaintext is UTF-8 both
	    // ways.
	    return UtilEnv.base64Encode(ciphertext);
	} catch (Exception e) {
	    throwErro(e);
	}

	// Not reached, because throwErro always throws. The compiler cannot see that.
	return null;
    }

    /**
     * Método para descriptar.
     * 
     * @param encryptedString Senha encriptada.
     * @return {@link String}
     */
    public String decrypt(String encryptedString) {
	if (encryptedString == null || encryptedString.trim().length() <= 0) {
	    throw new IllegalArgumentException("encrypted string was null or empty");
	}

	try {
	    SecretKey key = keyFactory.generateSecret(keySpec);
	    cipher.init(Cipher.DECRYPT_MODE, key);
	    byte[] cleartext = UtilEnv.base64DecodeByte(encryptedString);
	    byte[] ciphertext = cipher.doFinal(cleartext);
	    return new String(ciphertext, UNICODE_FORMAT);
	} catch (Exception e) {
	    throwErro(e);
	}

	return null;
    }

    /**
     * 
     * Método para gerar um hash de uma String.
     *
     * @param str Valor que se deseja gerar o hash.
     * @return {@link String}
     */
    public static String geraHash(String str) {
	
	MessageDigest md;
	BigInteger hash;
	
	try {
	    md = MessageDigest.getInstance("SHA-1");
	    // getBytes uses the platform charset, so non-ASCII text can hash differently between
	    // machines. The result is a non-negative decimal number, not hex.
	    hash = new BigInteger(1, md.digest(str.getBytes()));
	    return hash.toString();

	} catch (NoSuchAlgorithmException e) {
	    e.printStackTrace();
	}

	return null;
    }

}
