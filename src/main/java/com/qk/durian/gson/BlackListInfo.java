/*
 * Wraps one list of entries holding head, name, uid and tms; the list stays null until assigned.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class BlackListInfo extends BaseResponse {

    public List<BlackItemClass> list;


    public class BlackItemClass {
        public String head;
        public long tms;
        public String name;
        public long uid;
    }
}
