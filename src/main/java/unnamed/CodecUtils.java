package unnamed;

import android.util.Base64;

/**
 * Encodings used in urls and requests.
 */
public class CodecUtils {

    /** Base64 without line breaks. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
