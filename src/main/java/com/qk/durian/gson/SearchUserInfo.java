/*
 * Wraps a user_list of entries with uid, name, note, head, gender, levels and auth_state.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class SearchUserInfo extends BaseResponse {
    public List<UserInfoList> user_list;

    public class UserInfoList {
        public int gender;
        public long uid;
        public String note;
        public String name;
        /**
         * An int here, while every other suid in this package is a long.
         */
        public int suid;
        public String head;
        public int charm_level;
        public int wealth_level;
        public int auth_state;
    }
}
