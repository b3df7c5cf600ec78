/*
 * Hashes text to a hex MD5 string; any failure is printed and yields an empty string instead of an
 * exception.
 */
package unnamed;

import java.security.MessageDigest;

public class HashUtil {
    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0-255, so -1 prints as ff rather
                // than a sign-extended value.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
