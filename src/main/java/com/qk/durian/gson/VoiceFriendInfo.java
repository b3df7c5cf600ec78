/*
 * Carries a friend_id, a point total, one user's uid, name and head, yqm, a heads list and num.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class VoiceFriendInfo extends BaseResponse {
    public int friend_id;
    public long point;
    public long uid;
    public String name;
    public String head;
    public String yqm;
    public List<String> heads;
    public int num;
}
