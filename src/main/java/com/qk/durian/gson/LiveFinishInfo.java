/*
 * Carries start, title, head and times strings, room_uid, is_flw, and a list of HomeBaseV220Info
 * entries.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class LiveFinishInfo extends BaseResponse {
    public String start;
    public String title;
    public String head;
    public String times;
    public long room_uid;
    public int is_flw;

    public List<HomeBaseV220Info> live_list;
}
