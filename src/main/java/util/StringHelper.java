package util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// Encoding of the values the server exchanges in clear form: Base64 (no wrap) of the UTF-8 text,
// XOR-ed with the key first when a key is given (the issue paths use the issue id as key).
public class StringHelper {

    public static String encode(String value) {
        if (value == null) {
            return null;
        }
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String value, String key) {
        if (value == null) {
            return null;
        }
        try {
            return new String(xor(Base64.decode(value, Base64.NO_WRAP), key), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    // The server sends the ids encoded; a missing id gives the default.
    public static String valueOrDefault(String value, String defValue) {
        if (value == null || value.isEmpty()) {
            return defValue;
        }
        return decode(value, "");
    }

    // The edition based scheme of the issue keys: AES with the first 16 bytes of
    // SHA-256(issueId + secret).
    public static String decrypt(String value, String issueId, String secret) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((issueId + secret).getBytes(StandardCharsets.UTF_8));
        byte[] keyBytes = new byte[16];
        System.arraycopy(digest, 0, keyBytes, 0, keyBytes.length);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        return new String(cipher.doFinal(Base64.decode(value, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    private static byte[] xor(byte[] data, String key) {
        if (key == null || key.isEmpty()) {
            return data;
        }
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
        }
        return out;
    }
}
