/*
 * Flat result carrying room_uid, gold, point, popu_msg and invite_point.
 */
package com.qk.durian.gson;

import unnamed.BaseResponse;

public class GoldCovertInfo extends BaseResponse {
    public long room_uid;
    public int gold;
    public int point;
    public String popu_msg;
    public int invite_point;
}
