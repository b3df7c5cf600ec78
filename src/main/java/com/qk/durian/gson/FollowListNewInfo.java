/*
 * Holds two counts and two separate FollowNewInfo lists, list and online_list, each null until
 * assigned.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class FollowListNewInfo extends BaseResponse {
    public int follow_num;
    public int follow_me_num;
    public List<FollowNewInfo> list;
    public List<FollowNewInfo> online_list;
}
