/*
 * Rank entry with ids, name, head, point and gift fields; pre_delta is a String, so its change
 * codes are compared as text.
 */
package com.qk.durian.gson;

public class RankItemClass {
    public long uid;
    //排名变化。0：没变化，1：上升，2：下降
    public String pre_delta;
    public int level;
    //	收到礼物数量，多少个
    public int giftCount;
    //需要跳转到用户详情的几点·
    public long suid;
    public String name;
    public String head;
    public long point;
    public int gift_id;
    public String gift_icon;
    public String gift_name;
    public long in_room_id;
}
