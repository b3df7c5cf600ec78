/*
 * Entry holding uid, room_id, suid, title, cover, user_count, tag strings, seat_num and a
 * camelCase mTypes int.
 */
package com.qk.durian.gson;

public class HomeBaseInfo {
    public long uid;
    public String title;
    public boolean is_pwd;
    public String cover;
    public int user_count;
    public String tag;
    public String tag_color;
    public int mTypes;
    public int room_id;
    public long seat_num;
    public String medal_url;
    public long suid;
}
