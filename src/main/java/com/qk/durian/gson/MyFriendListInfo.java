/*
 * Holds a status int and a friend list with profile, level and in_room_id fields per entry.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class MyFriendListInfo extends BaseResponse {

    public int status;
    public List<FriendClass> list;

    /**
     * Non-static inner class tied to MyFriendListInfo.
     */
    public class FriendClass {
        public String name;
        public String head;
        public long uid;
        public int charm_level;
        public int wealth_level;
        public long suid;
        public int gender;
        public long in_room_id;
    }
}
