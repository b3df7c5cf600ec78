/*
 * Carries an identity int and a list of users with flag, status, seat_order, levels and birthday.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class LiveOnlineUserInfo extends BaseResponse {

    public int identity;
    public List<UserInfo> list;

    /**
     * Non-static inner class bound to a LiveOnlineUserInfo.
     */
    public class UserInfo {
        public String name;
        public int flag;
        public int status;
        public String head;
        public int wealth_level;
        public int charm_level;
        public int gender;
        public String birthday;
        public int seat_order;
        public long uid;
    }
}
