// Replaces the backend's side of the app's request crypto: the request signature (as ApiClient.signParams
// makes it), the password form (hash of password + salt, then AES/CBC/PKCS5Padding + Base64 with the HTTP
// key and IV, as ClientSession.encrypt makes it). Key and IV come from the same system properties QKJni reads.
package localserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class Crypto {
    public static final String PASSWORD_SALT = "PASSWORD_SALT";

    public static String key() {
        return System.getProperty("qkjni.httpKey", "durian-local-key");
    }

    public static String iv() {
        return System.getProperty("qkjni.httpIv", "durian-local-iv0");
    }

    public static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** MD5 of "secret_key="+K + sorted plain top-level k=v (booleans 1/0, objects/arrays and sign skipped) + "secret_key="+K. */
    public static String sign(JSONObject body) {
        Map<String, Object> sorted = new TreeMap<>();
        for (Iterator<String> it = body.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = body.opt(k);
            if (!"sign".equals(k) && v != null && !(v instanceof JSONObject) && !(v instanceof JSONArray)) {
                sorted.put(k, v);
            }
        }
        StringBuilder sb = new StringBuilder("secret_key=" + key());
        for (Map.Entry<String, Object> e : sorted.entrySet()) {
            Object v = e.getValue();
            sb.append(e.getKey()).append('=').append(v instanceof Boolean ? ((Boolean) v ? "1" : "0") : v);
        }
        return md5(sb.append("secret_key=").append(key()).toString());
    }

    public static String encrypt(String plain) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text, or null when the text is not cipher text under the HTTP key. */
    public static String decrypt(String base64) {
        if (base64 == null || base64.trim().isEmpty()) {
            return null;
        }
        try {
            byte[] raw = Base64.getMimeDecoder().decode(base64.trim().replace('-', '+').replace('_', '/'));
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(raw), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** The stored password form: a sent login form decrypts to hash(password + salt); a plain password is hashed here. */
    public static String passwordDigest(String sent) {
        String digest = decrypt(sent);
        return digest != null ? digest : md5(sent + PASSWORD_SALT);
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key().getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv().getBytes(StandardCharsets.UTF_8)));
        return c;
    }
}
