/*
 * Acts as a second user of the local server from outside the app, the way its own client would.
 * The constructor creates the account and a session. post and room send signed JSON bodies over
 * HTTP with that session. connect opens the raw message socket, logs in on it and starts a reader
 * thread that appends each received line to frames. The room(int) and seat lookups search frames
 * newest first under the list's lock, so they find nothing until connect has run; close ends the
 * socket, and with it the reader.
 */
package com.qk.durian.module.live.room;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

import localserver.Crypto;
import localserver.LocalServer;

/** A second user of the room outside the app: signed HTTP calls and a raw message connection, as its client would make. */
class RoomPeer {
    final LocalServer server;
    final long uid;
    final String sid;
    /**
     * Every JSON line received on the message socket, in arrival order; the reader thread writes
     * it and the test thread reads it, so all access locks on the list.
     */
    final List<JSONObject> frames = new ArrayList<>();
    /**
     * Null until connect runs; send needs it set.
     */
    private Socket socket;

    RoomPeer(LocalServer server, String phone, String name) throws Exception {
        this.server = server;
        uid = server.addUser(phone, "abc123", name).uid;
        // The session id goes into the Authorization header of every HTTP request.
        sid = server.newSession(uid);
    }

    /** POST /doc/<path>.json signed as ApiClient signs it; returns the reply. */
    JSONObject post(String path, JSONObject body) throws Exception {
        // The sign covers the fields already in the body, so every field must be put before this
        // call; room does that for its key-value pairs.
        body.put("sign", Crypto.sign(body));
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiUrl() + "doc/" + path + ".json").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", sid);
        // Writing a body with doOutput set makes HttpURLConnection send the request as a POST.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes next() return the whole reply as one token; an HTTP error status
        // makes getInputStream throw instead.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    JSONObject room(String path, long roomUid, Object... kv) throws Exception {
        // Each body names the target room, and this peer as both uid and src_uid.
        JSONObject body = new JSONObject().put("room_uid", roomUid).put("uid", uid).put("src_uid", uid);
        // kv holds keys and values in turn, so "des_uid", me, "type", 7 adds two fields. Keys must
        // be Strings, an odd length fails on the missing value, and a repeated key keeps the later
        // value.
        for (int i = 0; i < kv.length; i += 2) {
            body.put((String) kv[i], kv[i + 1]);
        }
        return post(path, body);
    }

    /** Starts this user's own room (enter_live with if_start, as the start-live screen does). */
    long openRoom(String title) throws Exception {
        // The room entered is this peer's own uid.
        JSONObject r = room("live/v211/enter_live", uid, "if_start", true, "title", title);
        // Any rc other than 1 fails, with the whole reply as the message.
        if (r.getInt("rc") != 1) {
            throw new AssertionError(r.toString());
        }
        return uid;
    }

    void connect() throws Exception {
        socket = new Socket("127.0.0.1", server.messagePort());
        // The login frame is written before the reader starts; frames in both directions are one
        // JSON object per line.
        socket.getOutputStream().write((new JSONObject().put("cmd", "login").put("uid", uid).put("sid", sid) + "\n")
                .getBytes(StandardCharsets.UTF_8));
        // The reader stops quietly when the socket closes or a line fails to parse.
        Thread t = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null; ) {
                    synchronized (frames) {
                        frames.add(new JSONObject(line));
                    }
                }
            } catch (Exception ignored) {
            }
        });
        // As a daemon, the reader cannot keep the JVM alive if close is never called.
        t.setDaemon(true);
        t.start();
        long end = System.currentTimeMillis() + 10000;
        // Polls every 20 ms for a frame with cmd login, for at most 10 seconds; when time runs out
        // it returns without failing.
        while (room(-1) == null && System.currentTimeMillis() < end && !loggedIn()) {
            Thread.sleep(20);
        }
    }

    private boolean loggedIn() {
        synchronized (frames) {
            for (JSONObject f : frames) {
                if ("login".equals(f.optString("cmd"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The newest room message of that type this peer got, or null. */
    JSONObject room(int type) {
        synchronized (frames) {
            for (int i = frames.size() - 1; i >= 0; i--) {
                JSONObject f = frames.get(i);
                // Frames without cmd room are skipped before their data is read.
                if ("room".equals(f.optString("cmd")) && f.optJSONObject("data").optInt("type") == type) {
                    return f.optJSONObject("data");
                }
            }
        }
        return null;
    }

    /** The newest seat message (1007) about that seat (order 1-8), or null. */
    JSONObject seat(int order) {
        synchronized (frames) {
            for (int i = frames.size() - 1; i >= 0; i--) {
                JSONObject d = frames.get(i).optJSONObject("data");
                // Only the first seat_list entry is compared, so a message listing several seats
                // matches by its first seat only.
                if ("room".equals(frames.get(i).optString("cmd")) && d.optInt("type") == 1007
                        && d.optJSONArray("seat_list").optJSONObject(0).optInt("order") == order) {
                    return d.optJSONArray("seat_list").optJSONObject(0);
                }
            }
        }
        return null;
    }

    /** Sends a frame on the message connection (e.g. a private chat). */
    void send(JSONObject frame) throws Exception {
        // connect must have run first; each frame is sent as one JSON line.
        socket.getOutputStream().write((frame + "\n").getBytes(StandardCharsets.UTF_8));
    }

    void close() throws Exception {
        // Does nothing when connect was never called.
        if (socket != null) {
            socket.close();
        }
    }
}
