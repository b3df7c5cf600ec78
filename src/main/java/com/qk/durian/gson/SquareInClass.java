/*
 * Record with uid, profile fields, content and time text; id is a String while uid and in_room_id
 * are longs.
 */
package com.qk.durian.gson;

public class SquareInClass {
    public long uid;
    public String nick_name;
    public String content;
    public int gender;
    public String head;
    public int wealth_level;
    public int charm_level;
    public String id;
    public String time;
    public long in_room_id;
    public boolean is_online;
}
