/*
 * Holds a seat_order, a message and a list of ranked users with gold, point and two level ints.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class LiveRankInfo extends BaseResponse {

    public int seat_order;
    public String msg;
    public List<LiveRankClass> list;

    /**
     * Inner, non-static entry type.
     */
    public class LiveRankClass {
        public String name;
        public String head;
        public int level;
        public long uid;
        public int gold;
        public int point;
        public int wealth_level;
        public int charm_level;
    }
}
