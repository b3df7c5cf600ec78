package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未读数（会话表 chat_session 的 unread）与用户资料缓存（DatabaseHelper 的 profile 表）。
 */
public class MessageCounter {

    private static SQLiteDatabase db() {
        return DatabaseHelper.getInstance().getWritableDatabase();
    }

    private static int queryInt(String sql, String[] args) {
        Cursor c = db().rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** 与 uid 的会话的未读数 */
    public static int getUnreadCount(long uid) {
        return queryInt("SELECT unread FROM chat_session WHERE uid=?", new String[]{String.valueOf(uid)});
    }

    /** 全部未读数（含系统消息和榴莲消息），消息 tab 的红点 */
    public static int getUnreadCount() {
        return queryInt("SELECT SUM(unread) FROM chat_session", null);
    }

    /** 未读数清零；newLogin（登录、注册）为 true 时也丢弃缓存的用户资料 */
    public static void reset(boolean newLogin) {
        ContentValues v = new ContentValues();
        v.put("unread", 0);
        db().update("chat_session", v, null, null);
        if (newLogin) {
            db().delete("profile", null, null);
        }
    }

    /** 缓存 user 的资料，json 为 UserInfo2.saveToCache 写出的字段 */
    public static synchronized void save(UserInfo2 user, String json) {
        String[] args = {String.valueOf(user.uid)};
        db().delete("profile", "uid=?", args);
        ContentValues v = new ContentValues();
        v.put("uid", user.uid);
        v.put("name", user.name);
        v.put("sex", user.gender);
        v.put("birthday", user.birthday);
        v.put("pic_url", user.head);
        v.put("city", user.city);
        v.put("vip_type", user.memberType);
        v.put("vip_level", user.memberLevel);
        v.put("vip_time", user.memberExpire);
        v.put("tms", user.timestamp);
        v.put("info", json);
        db().insert("profile", null, v);
    }

    /** 缓存的 uid 资料，没有时为 null */
    public static synchronized UserInfo2 getCachedUserInfo(long uid) {
        Cursor c = db().query("profile", null, "uid=?", new String[]{String.valueOf(uid)}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            UserInfo2 user = new UserInfo2();
            user.parseFromJson(true, new JSONObject(c.getString(c.getColumnIndex("info"))));
            user.uid = uid;
            user.name = c.getString(c.getColumnIndex("name"));
            user.gender = c.getInt(c.getColumnIndex("sex"));
            user.birthday = c.getString(c.getColumnIndex("birthday"));
            user.head = c.getString(c.getColumnIndex("pic_url"));
            user.city = c.getString(c.getColumnIndex("city"));
            user.memberType = c.getInt(c.getColumnIndex("vip_type"));
            user.memberLevel = c.getInt(c.getColumnIndex("vip_level"));
            user.memberExpire = c.getLong(c.getColumnIndex("vip_time"));
            user.timestamp = c.getLong(c.getColumnIndex("tms"));
            return user;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            c.close();
        }
    }
}
