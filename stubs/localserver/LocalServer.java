// Replaces the app's backend: an HTTP server on 127.0.0.1 answering POST /doc/<path>.json with the
// {rc, msg, data} envelope, uploads at /file/httpupload served back at /files/<name>, the room's sound
// effects at /img/<path> (LiveEndpoints.silentSound), and the message
// connection (MessageHub) on a second port. State lives in memory (Store).
// Each area registers its endpoints in its own class (AccountEndpoints, ...) via open/session.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalServer {
    /** One endpoint's work. */
    public interface Handler {
        Reply handle(Request r) throws Exception;
    }

    /** One GET answer (see page). */
    public interface Page {
        String get(Request r) throws Exception;
    }

    private static class Route {
        final boolean session;
        final Handler handler;

        Route(boolean session, Handler handler) {
            this.session = session;
            this.handler = handler;
        }
    }

    public final Store store = new Store();
    public final MessageHub hub;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool;

    private LocalServer() throws IOException {
        // One line per area.
        AccountEndpoints.addTo(this);
        MeEndpoints.addTo(this);
        MessageEndpoints.addTo(this);
        LiveEndpoints.addTo(this);
        WebEndpoints.addTo(this);
        MainEndpoints.addTo(this);
        VoiceEndpoints.addTo(this);
        HomeEndpoints.addTo(this);
        SocialEndpoints.addTo(this);
        LiveAdminEndpoints.addTo(this);
        GiftEndpoints.addTo(this);

        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "localserver-http");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        hub = new MessageHub(this);
    }

    public static LocalServer start() {
        try {
            LocalServer s = new LocalServer();
            s.http.start();
            s.hub.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public int messagePort() {
        return hub.port();
    }

    public void stop() {
        http.stop(0);
        hub.stop();
        pool.shutdownNow();
    }

    /** Registers an endpoint that needs no session (login, register, time, ...). */
    public void open(String path, Handler handler) {
        routes.put(path, new Route(false, handler));
    }

    /** Registers an endpoint whose Authorization header must name a live session (rc -1/-2/-3 otherwise). */
    public void session(String path, Handler handler) {
        routes.put(path, new Route(true, handler));
    }

    /**
     * Registers a GET path under the API URL (an H5 page the app opens, "app/appv220/x.html"): the page gets
     * the query parameters as r.body and answers HTML (JSON when the path does not end in .html).
     */
    public void page(String path, Page page) {
        pages.put(path, page);
    }

    // ---- test hooks ----

    /** The newest verification code system/get_vcode made for phone, or null. */
    public String lastVcode(String phone) {
        synchronized (store) {
            return store.lastVcode.get(phone);
        }
    }

    /** A user with a plain password, as if registered by phone. */
    public Store.User addUser(String phone, String password, String name) throws JSONException {
        synchronized (store) {
            Store.User u = store.addUser(phone, password, name);
            u.phone = phone;
            return u;
        }
    }

    /** A session for uid, as a login would make (e.g. for a peer talking over the message connection). */
    public String newSession(long uid) {
        synchronized (store) {
            return store.newSession(uid);
        }
    }

    /** Sessions of uid forgotten: its next session call answers rc -1 (the app then logs in again). */
    public void expireSessions(long uid) {
        synchronized (store) {
            store.expireSessions(uid);
        }
    }

    /** Banned users get rc -2 on session calls and at login. */
    public void setBanned(long uid, boolean banned) {
        synchronized (store) {
            store.user(uid).banned = banned;
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/files/")) {
                byte[] file;
                synchronized (store) {
                    file = store.files.get(path.substring("/files/".length()));
                }
                String type = URLConnection.guessContentTypeFromName(path);
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file,
                        type == null ? "application/octet-stream" : type);
                return;
            }
            if (path.startsWith("/img/")) {   // the room's sound effects
                send(ex, 200, LiveEndpoints.silentSound(path), "application/octet-stream");
                return;
            }
            Page page = pages.get(path.substring(1));
            if (page != null) {
                Request r = new Request(this, path.substring(1), new JSONObject(), null);
                for (String kv : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
                    String[] p = kv.split("=", 2);
                    r.body.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
                }
                String text;
                synchronized (store) {
                    text = page.get(r);
                }
                send(ex, 200, text.getBytes(StandardCharsets.UTF_8), path.endsWith(".html")
                        ? "text/html; charset=UTF-8" : "application/json; charset=UTF-8");
                return;
            }
            Reply reply;
            synchronized (store) {
                if (path.startsWith("/doc/") && path.endsWith(".json")) {
                    reply = doc(path.substring(5, path.length() - 5), new String(body, StandardCharsets.UTF_8),
                            ex.getRequestHeaders().getFirst("Authorization"));
                } else if (path.equals("/file/httpupload")) {
                    reply = upload(body);
                } else {
                    reply = Reply.fail(Reply.NO_PATH, "接口不存在：" + path);
                }
            }
            send(ex, 200, reply.toJson().toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, new byte[0], "text/plain");
        }
    }

    private Reply doc(String path, String text, String sid) throws JSONException {
        JSONObject body;
        try {
            body = new JSONObject(text);
        } catch (JSONException e) {
            return Reply.error("请求格式错误");
        }
        if (!Crypto.sign(body).equalsIgnoreCase(body.optString("sign"))) {
            return Reply.fail(Reply.BAD_SIGN, "签名错误");
        }
        Route route = routes.get(path);
        if (route == null) {
            return Reply.fail(Reply.NO_PATH, "接口不存在：" + path);
        }
        Request r = new Request(this, path, body, sid);
        if (route.session) {
            switch (store.checkSession(sid)) {
                case -1:
                    return Reply.fail(-1, "登录已过期");
                case -2:
                    return Reply.fail(-2, "您已被官方封号");
                case -3:
                    return Reply.fail(-3, "您的账号已在其他设备登录");
            }
            r.user = store.user(store.sessions.get(sid));
        }
        try {
            return route.handler.handle(r);
        } catch (Exception e) {
            e.printStackTrace();
            return Reply.fail(Reply.CRASH, "服务器错误：" + e);
        }
    }

    /** Body: the JSON {type, name, uid, ...}, '|', then the file's bytes (HttpHelper's upload). */
    private Reply upload(byte[] body) throws JSONException {
        for (int i = 0; i < body.length; i++) {
            if (body[i] != '|') {
                continue;
            }
            JSONObject info;
            try {
                info = new JSONObject(new String(body, 0, i, StandardCharsets.UTF_8));
            } catch (JSONException e) {
                continue;
            }
            String name = "f" + store.nextId() + "_" + info.optString("name", "file").replaceAll("[^A-Za-z0-9._-]", "_");
            store.files.put(name, Arrays.copyOfRange(body, i + 1, body.length));
            return Reply.ok().put("url", apiUrl() + "files/" + name);
        }
        return Reply.error("上传失败");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Standalone run: prints the addresses and serves until killed. */
    public static void main(String[] args) throws InterruptedException {
        LocalServer s = start();
        System.out.println("api " + s.apiUrl() + " message port " + s.messagePort());
        new CountDownLatch(1).await();
    }
}
