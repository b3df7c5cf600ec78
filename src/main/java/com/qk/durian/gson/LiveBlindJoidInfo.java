/*
 * Carries a boolean status, a join_order int and a list of joiners with profile and level fields.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class LiveBlindJoidInfo extends BaseResponse {
    public boolean status;
    public int join_order;
    public List<JoinListClass> join_list;

    public class JoinListClass {
        public String head;
        public long uid;
        public String nick_name;
        public String birthday;
        public int gender;
        public long wealth_level;
        public long charm_level;

        /**
         * Starts false, because Java initialises boolean fields to false.
         */
        public boolean isCheck;
    }
}
