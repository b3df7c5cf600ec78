// Replaces the backend's view of one call: the path, the JSON body the app sent and, for session
// endpoints, the user its Authorization header names.
package localserver;

import org.json.JSONObject;

public class Request {
    public final LocalServer server;
    public final Store store;
    public final String path;
    public final JSONObject body;
    public final String sid;
    /** The session's user; null on endpoints registered with LocalServer.open. */
    public Store.User user;

    Request(LocalServer server, String path, JSONObject body, String sid) {
        this.server = server;
        this.store = server.store;
        this.path = path;
        this.body = body;
        this.sid = sid;
    }
}
