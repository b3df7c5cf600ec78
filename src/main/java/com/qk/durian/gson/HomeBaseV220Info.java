/*
 * Entry shared by the HomeLiveV220Info lists and LiveFinishInfo; room_id is a long here, unlike
 * the int in HomeBaseInfo.
 */
package com.qk.durian.gson;

public class HomeBaseV220Info {
    public String name;
    public long room_id;
    public String title;
    public String cover;
    public int user_count;
    public String tag;
    public String tag_color;
    public boolean is_pwd;
    public boolean is_hot;
    public boolean is_friend;
    public boolean is_popularity;
    public long suid;
    public int is_flw;
    public String medal_url;
}
