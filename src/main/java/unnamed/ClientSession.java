package unnamed;

import android.util.Base64;

import javax.crypto.Cipher;

/**
 * Server clock and the encryption of secrets sent to the server.
 */
public class ClientSession {
    private static final ClientSession instance = new ClientSession();

    public static ClientSession getInstance() {
        return instance;
    }

    /** Local time plus the offset from the last time sync, in ms. */
    public long getServerTime() {
        return System.currentTimeMillis() + AppConfig2.getTimeOffset();
    }

    /**
     * Base64 of AES/CBC/PKCS5Padding with the HTTP key and IV (the inverse of CryptoUtils.decrypt).
     * noWrap leaves out the line breaks.
     */
    public String encrypt(String text, boolean noWrap) {
        try {
            byte[] data = CryptoUtils.cipher(Cipher.ENCRYPT_MODE, ApiClient.getHttpKey(), ApiClient.getHttpIv()).doFinal(text.getBytes("UTF-8"));
            return Base64.encodeToString(data, noWrap ? Base64.NO_WRAP : Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
