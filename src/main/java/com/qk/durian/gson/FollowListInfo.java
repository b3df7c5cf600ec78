/*
 * Carries two counts and a list of users, each with a follow flag, level ints and a tms long.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class FollowListInfo extends BaseResponse {
    public int follow_num;
    public int follow_me_num;
    public List<FollowItemClass> list;

    /**
     * Non-static inner class; instances need an enclosing FollowListInfo to be constructed.
     */
    public class FollowItemClass {
        public String name;
        public long uid;
        public int is_flw;
        public String head;
        public int gender;
        public String note;
        public int charm_level;
        public int wealth_level;
        public int auth_state;
        public long tms;
    }
}
