/*
 * Sends ApiClient requests to an in-process HttpServer on a free loopback port. The server records
 * the last path, Authorization header and body, and always answers with a success envelope.
 * startServer must run before any request: it switches ApiClient to dev mode and points the dev
 * URL at that port, and tearDown stops the server and leaves dev mode. The key and IV come from
 * system properties with fallbacks. The tests recompute the MD5 signature and the AES/CBC
 * ciphertext on their own and compare them with what the client produced.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Request signing, the session header, encrypted data and the rc/msg/data envelope. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ApiClientTest {
    /**
     * Overridable by system property; it serves as the signing secret and as the AES key, so it
     * must match what ApiClient uses.
     */
    private static final String KEY = System.getProperty("qkjni.httpKey", "durian-local-key");
    private static final String IV = System.getProperty("qkjni.httpIv", "durian-local-iv0");

    /**
     * Written on the server thread and read after ApiClient.post returns.
     */
    private HttpServer server;
    private String body;
    private String auth;
    private String path;

    private void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the dev URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            path = ex.getRequestURI().getPath();
            auth = ex.getRequestHeaders().getFirst("Authorization");
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Reads the body until read returns 0 or -1.
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            body = buf.toString("UTF-8");
            // Every request gets rc 1 with empty data, so the call succeeds whatever was sent.
            byte[] reply = "{\"rc\":1,\"msg\":\"\",\"data\":{}}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(reply); }
        });
        server.start();
        ApiClient.devMode = true;
        AppConfig2.setDevApiUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        ApiClient.devMode = false;
    }

    @Test
    public void signsSortedPlainValuesAndSendsStoredSession() throws Exception {
        startServer();
        // Stores the session, then reflection blanks the static in-memory copy, so the header can
        // only have come from the stored one.
        ApiClient.setSession("sid-1");
        Field session = ApiClient.class.getDeclaredField("session");
        session.setAccessible(true);
        session.set(null, ""); // as after a restart: only the stored session is left

        JSONObject json = ApiClient.buildVersionInfo();
        // Mixes an int, a boolean, a string and a nested object to cover how each is signed.
        json.put("num", 5).put("flag", true).put("name", "x").put("obj", new JSONObject().put("a", 1));
        ApiClient.post("test/sign", json);

        // The request path gets a doc/ prefix and a .json suffix.
        assertEquals("/doc/test/sign.json", path);
        assertEquals("sid-1", auth);
        JSONObject sent = new JSONObject(body);
        // Expected plain text: the key, then keys in ascending order as key=value with no
        // separators, with true written as 1, the nested obj left out and sign not included, then
        // the key again. did and t are read back from the body because they vary.
        String plain = "secret_key=" + KEY + "ct=2did=" + sent.getString("did") + "flag=1name=xnum=5t=" + sent.get("t")
                + "secret_key=" + KEY;
        // %032x pads with zeros to 32 hex digits, which BigInteger drops from the front.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"))));
        assertEquals(md5, sent.getString("sign"));
    }

    @Test
    public void decryptsStringData() throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(IV.getBytes("UTF-8")));
        // AES/CBC/PKCS5 under the same key and IV, Base64 with NO_WRAP so the ciphertext has no
        // line breaks inside the JSON string.
        String data = Base64.encodeToString(c.doFinal("{\"x\":7}".getBytes("UTF-8")), Base64.NO_WRAP);

        // A string data field is decrypted and parsed as JSON, giving x=7.
        assertEquals(7, ApiClient.parseData("{\"rc\":1,\"msg\":\"\",\"data\":\"" + data + "\"}").optInt("x"));
        // the password form sent at login is the same cipher under the same key
        assertEquals(data, ClientSession.getInstance().encrypt("{\"x\":7}", true));
    }

    @Test
    public void envelopeErrorsAreToastedAndSuccessIsNot() {
        // A negative rc returns false, and the msg appears as a toast once the main looper runs.
        assertFalse(ApiClient.checkRcText("{\"rc\":-5,\"msg\":\"余额不足\"}", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());

        // Resetting makes the null check below prove that no later call shows a toast.
        ShadowToast.reset();
        assertTrue(ApiClient.checkRcText("{\"rc\":1,\"msg\":\"ok\"}", true));
        // rc -7 fails without a toast, as the null latest toast after idling shows.
        assertFalse(ApiClient.checkRcText("{\"rc\":-7,\"msg\":\"房间信息不存在\"}", true));
        BaseResponse r = ApiClient.parseResult(BaseResponse.class, "{\"rc\":1,\"msg\":\"关注成功\",\"data\":{}}", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(r.isOK());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Empty text fails and shows a toast beginning with 网络.
        assertFalse(ApiClient.checkRcText("", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络"));
    }
}
