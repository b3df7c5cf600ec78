// Replaces the backend's database: everything the local server keeps, in memory. Each area keeps its
// data in the fields below. Callers hold the store's lock (every HTTP call and message frame runs under
// synchronized (store)).
package localserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {
    public static class User {
        public final long uid;
        public String account;       // what login/login sends as act (the phone for type 5)
        public String phone;         // bound phone, null when none (login reply phone_state)
        public String pwdDigest;     // hash(password + salt), null when no password is set
        public String pwdSent;       // the password as register sent it (auto login hashes that form again)
        public String refreshToken;  // fixed per user: an auto login does not save a new one
        public boolean banned;
        public boolean isSuper;
        public String superCode;     // staff's operation code (SuperCodeDialog, useraction/super_action "reason")
        /** uid, name, head, src_head, gender, birthday, ...: sent as the login reply's profile. */
        public final JSONObject profile = new JSONObject();

        User(long uid) {
            this.uid = uid;
        }

        /** Sets the password from the form the app sent (login form or plain). */
        public void setPassword(String sent) {
            pwdSent = sent;
            pwdDigest = sent == null ? null : Crypto.passwordDigest(sent);
        }

        /** Whether a login/login pass_enc matches: the password form, or the refresh token (as auto login sends it). */
        public boolean acceptsSecret(String passEnc) {
            if (refreshToken != null && refreshToken.equals(passEnc)) {
                return true;
            }
            String digest = Crypto.decrypt(passEnc);
            return digest != null && (digest.equalsIgnoreCase(pwdDigest)
                    || pwdSent != null && digest.equalsIgnoreCase(Crypto.md5(pwdSent + Crypto.PASSWORD_SALT)));
        }
    }

    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<String, Long> sessions = new HashMap<>();        // sid -> uid (replaced sids stay: rc -3)
    public final Map<Long, String> currentSid = new HashMap<>();      // uid -> newest sid
    public final Map<String, String> vcodes = new HashMap<>();        // phone + "/" + type -> code
    public final Map<String, String> lastVcode = new HashMap<>();     // phone -> newest code
    public final Map<String, byte[]> files = new HashMap<>();         // uploaded files by name
    public JSONObject openAd;                                          // system/get_open_ad {second, tms, pic, jump{..}}; null = no ad
    public final List<JSONObject> popups = new ArrayList<>();          // live/popup_recommend entries {tms, pic, jump{..}}, oldest first
    public final List<JSONObject> shareReports = new ArrayList<>();    // infosubmit/report_share bodies (src_uid, content_type, type, share_tag), oldest first
    public final Set<Long> privacyAgreed = new HashSet<>();            // users who agreed to the privacy policy
    public final Map<Long, Long> voiceFriendOf = new HashMap<>();      // uid -> uid whose voice-friend group (声友团) it joined by code

    // Kept for the other areas; shape the values as their endpoints need.
    // room uid (= the owner's uid) -> room: {"uid", "title", "cover", "pwd" ("" = none), "tag_id", "tag", "tag_color",
    // "start_time" (ms), "live" (false once closed; missing = on air)}; live/get_live_list lists the rooms on air.
    public final Map<Long, JSONObject> rooms = new LinkedHashMap<>();
    public final Map<Long, Set<Long>> roomUsers = new HashMap<>();      // room uid -> users in it (room broadcasts)
    public final Map<Long, JSONArray> seats = new HashMap<>();          // room uid -> seat list
    public final Map<Long, Set<Long>> follows = new HashMap<>();        // uid -> uids it follows
    public final Map<Long, Set<Long>> blocks = new HashMap<>();         // uid -> uids it blocked (private chat -30104/-30107)
    public final List<JSONObject> messages = new ArrayList<>();         // every private message (3301 data)
    public final Map<Long, List<JSONObject>> unread = new HashMap<>();  // uid -> kept {msg_code, data} for the unread list
    public final List<JSONObject> square = new ArrayList<>();           // public square posts {"id" (string), "uid", "content", "time" ms}, oldest first
    public final Map<Long, Long> squarePosted = new HashMap<>();       // uid -> time (ms) of its last square post (180 s between posts)
    public final Map<Long, Long> balances = new HashMap<>();            // uid -> balance
    public final Map<Long, JSONObject> goods = new LinkedHashMap<>();   // goods id -> goods
    public final Map<String, JSONObject> orders = new LinkedHashMap<>(); // order id -> order
    // Social area (SocialEndpoints): when each follow/block was made (list order and tms cursor), profile backgrounds.
    public final Map<String, Long> relationTms = new HashMap<>();       // "follow/<uid>/<des>" or "black/<uid>/<des>" -> tms
    public final List<JSONObject> backgrounds = new ArrayList<>();      // {id, name, file, desc, charm_limit, wealth_limit}
    public final List<JSONObject> reports = new ArrayList<>();          // record/report bodies (+ src_uid)
    public final Map<Long, JSONObject> voiceCards = new LinkedHashMap<>(); // uid -> voice card (VoiceEndpoints; "rose_num", "slipper_num", "status" 1/2)
    // Economy (helper "economy", MeEndpoints): diamonds (钻石, the app's gold, paid) are `balances` and arrive only by a
    // paid order (MeEndpoints.payNotify); notes (音符, free: sign-in, tasks, spent in the shop and lottery) and points
    // (积分, income: gift points a gift's receiver gets, invite and reward points) are kept here. Change them with add().
    public final Map<Long, Long> notes = new HashMap<>();               // uid -> notes
    public final Map<Long, Long> points = new HashMap<>();              // uid -> gift income points (礼物收益)
    public final Map<Long, Long> invitePoints = new HashMap<>();        // uid -> voice-friend reward points (声友奖励)
    public final Map<Long, Long> rewardPoints = new HashMap<>();        // uid -> reward subsidy points (奖励补贴)
    // uid -> owned items {"kind" 0 effect/1 headgear/2 bubble/3 suid, "id", "name", "background", "svga", "expires" (ms),
    // "act" (in use), "is_new"}; the item in use of a kind is what the user wears (effect, ornament, bubble, pretty id).
    public final Map<Long, List<JSONObject>> backpack = new HashMap<>();
    // uid -> {"alipay", "aliname", "auth_state" (1 = real-name checked), "id_number", "real_name", "card_state",
    // "sign_days", "sign_date" (yyyy-MM-dd), "claimed" [task ids claimed, daily ones as "id/date"], "draws",
    // "withdrawals" [...]}: MeEndpoints.me(store, uid)
    public final Map<Long, JSONObject> me = new HashMap<>();

    /** Adds delta to uid's amount in one of the amount maps (balances, notes, points, ...); returns the new amount. */
    public long add(Map<Long, Long> amounts, long uid, long delta) {
        long now = amounts.getOrDefault(uid, 0L) + delta;
        amounts.put(uid, now);
        return now;
    }
    // Every gift given: {"from", "to", "room" (room uid, 0 outside rooms), "gift_id", "gift_name", "gift_icon", "count",
    // "value" (diamonds in all), "time" (ms)}; the rank endpoints (HomeEndpoints) add them up.
    public final List<JSONObject> gifts = new ArrayList<>();

    /**
     * Keeps a gift and raises the levels by a plain rule: a wealth level for each 100 diamonds the giver has spent on
     * gifts, a charm level for each 100 the receiver has got; a level is never lowered.
     */
    public void addGift(JSONObject gift) throws JSONException {
        gifts.add(gift);
        raiseLevel(gift.getLong("from"), "from", "wealth_level");
        raiseLevel(gift.getLong("to"), "to", "charm_level");
    }

    private void raiseLevel(long uid, String side, String level) throws JSONException {
        long value = 0;
        for (JSONObject g : gifts) {
            if (g.optLong(side) == uid) {
                value += g.optLong("value");
            }
        }
        JSONObject profile = user(uid).profile;
        profile.put(level, Math.max(profile.optInt(level), (int) (value / 100)));
    }
    public final List<JSONObject> banners = new ArrayList<>();          // home banners {"pic", "jump": {"type", ...}}

    private final SecureRandom random = new SecureRandom();
    private long nextUid = 100001;
    private long nextId = 1;

    /** A new id for messages, orders, files, ... */
    public long nextId() {
        return nextId++;
    }

    public String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    public User addUser(String account, String password, String name) throws JSONException {
        User u = new User(nextUid++);
        u.account = account;
        u.setPassword(password);
        u.refreshToken = randomHex(16);
        u.profile.put("uid", u.uid).put("name", name == null || name.isEmpty() ? "用户" + u.uid : name).put("head", "");
        users.put(u.uid, u);
        return u;
    }

    public User user(long uid) {
        return users.get(uid);
    }

    public User findAccount(String account) {
        for (User u : users.values()) {
            if (account.equals(u.account)) {
                return u;
            }
        }
        return null;
    }

    /** A new session for uid; it replaces the user's older ones (those then answer rc -3). */
    public String newSession(long uid) {
        String sid = randomHex(16);
        sessions.put(sid, uid);
        currentSid.put(uid, sid);
        return sid;
    }

    /** 1 for a live session, -1 unknown/expired, -2 banned user, -3 replaced by a newer login. */
    public int checkSession(String sid) {
        Long uid = sid == null ? null : sessions.get(sid);
        if (uid == null || user(uid) == null) {
            return -1;
        }
        if (user(uid).banned) {
            return -2;
        }
        return sid.equals(currentSid.get(uid)) ? 1 : -3;
    }

    public void endSession(String sid) {
        Long uid = sessions.remove(sid);
        if (uid != null && sid.equals(currentSid.get(uid))) {
            currentSid.remove(uid);
        }
    }

    /** Forgets every session of uid, so its next call answers rc -1. */
    public void expireSessions(long uid) {
        sessions.values().removeIf(u -> u == uid);
        currentSid.remove(uid);
    }

    public String newVcode(String phone, int type) {
        String code = String.format("%06d", random.nextInt(1000000));
        vcodes.put(phone + "/" + type, code);
        lastVcode.put(phone, code);
        return code;
    }

    /** Whether code is the one kept for phone and type; type < 0 compares the phone's newest code. */
    public boolean checkVcode(String phone, int type, String code) {
        String kept = type < 0 ? lastVcode.get(phone) : vcodes.get(phone + "/" + type);
        return kept != null && kept.equals(code);
    }

    /** Puts uid in one room (leaving any other); roomUid 0 just leaves. */
    public void joinRoom(long roomUid, long uid) {
        for (Set<Long> in : roomUsers.values()) {
            in.remove(uid);
        }
        if (roomUid != 0) {
            roomUsers.computeIfAbsent(roomUid, k -> new HashSet<>()).add(uid);
        }
    }

    public boolean follows(long uid, long other) {
        Set<Long> set = follows.get(uid);
        return set != null && set.contains(other);
    }

    public boolean blocked(long uid, long other) {
        Set<Long> set = blocks.get(uid);
        return set != null && set.contains(other);
    }
}
