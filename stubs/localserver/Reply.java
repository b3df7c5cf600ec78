// Replaces the backend's reply envelope: {"rc":..,"msg":..,"data":{..}}, data always a plain object.
// rc 1 is success; -1 unknown/expired session, -2 banned, -3 logged in elsewhere (as ApiClient reads them);
// the codes below are this server's own errors, each with a Chinese msg the app toasts.
package localserver;

import org.json.JSONException;
import org.json.JSONObject;

public class Reply {
    public static final int FAIL = -100;       // a request the endpoint refuses (wrong password, ...)
    public static final int BAD_SIGN = -101;   // sign does not match the body
    public static final int NO_PATH = -404;    // no endpoint registered for the path
    public static final int CRASH = -500;      // the endpoint threw

    public final int rc;
    public final String msg;
    public final JSONObject data = new JSONObject();

    public Reply(int rc, String msg) {
        this.rc = rc;
        this.msg = msg;
    }

    public static Reply ok() {
        return new Reply(1, "");
    }

    public static Reply fail(int rc, String msg) {
        return new Reply(rc, msg);
    }

    public static Reply error(String msg) {
        return new Reply(FAIL, msg);
    }

    /** Adds a data field: Reply.ok().put("time", now). */
    public Reply put(String key, Object value) throws JSONException {
        data.put(key, value);
        return this;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("rc", rc).put("msg", msg).put("data", data);
    }
}
