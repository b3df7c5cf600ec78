/*
 * Flat record of name, title, cover, head and patron strings, uid and id longs, and int fields
 * such as mark, num, old_rank and price.
 */
package com.qk.durian.gson;

import unnamed.BaseResponse;

public class LiveListNewInfo extends BaseResponse {
    public String name;
    public String tag_url;
    public String title;
    public String cover;
    public long uid;
    public long id;
    public String tag;
    public String mark_icon;
    public int mark;
    public int num;
    public int old_rank;
    public int mode;
    public int price;
    public int follow_state;
    public String head;
    public String patron;
}
