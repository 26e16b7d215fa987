/*
 * Encrypts strings into Base64 text and back. encrypt takes the UTF-8 bytes through AES and
 * encodes the result; decrypt decodes the text and reverses the cipher. Both turn the key string
 * into key bytes the same way in keySpec, so the same key string must be given to both.
 */
package crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// AES/ECB/PKCS5Padding with the shared key from Values; the cipher text travels as Base64 (no wrap).
public class CryptoHelper {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * Lazily created; the helper keeps no state of its own, so one instance serves all callers.
     */
    private static CryptoHelper instance;

    public static synchronized CryptoHelper getInstance() {
        if (instance == null) {
            instance = new CryptoHelper();
        }
        return instance;
    }

    /**
     * Returns null for null input, and also when the cipher fails, after printing the stack trace.
     */
    public String encrypt(String value, String key) {
        if (value == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike encrypt, cipher failures such as a wrong key or bad padding reach the caller as
     * GeneralSecurityException.
     */
    public String decrypt(String value, String key) throws GeneralSecurityException {
        if (value == null) {
            return null;
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
        byte[] decrypted = cipher.doFinal(Base64.decode(value, Base64.NO_WRAP));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    /**
     * Makes a 16-byte AES-128 key from the string's UTF-8 bytes. A 20-byte key keeps its first 16
     * bytes; a 6-byte key is followed by 10 zero bytes.
     */
    private static SecretKeySpec keySpec(String key) {
        byte[] keyBytes = new byte[16];
        byte[] given = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(given, 0, keyBytes, 0, Math.min(given.length, keyBytes.length));
        return new SecretKeySpec(keyBytes, "AES");
    }
}
