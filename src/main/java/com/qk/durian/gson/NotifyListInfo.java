/*
 * Holds a rest_time long and a list of entries with name, identity and time text.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class NotifyListInfo extends BaseResponse {
    public long rest_time;
    public List<NotifyClass> list;

    public class NotifyClass {
        public String name;
        public int identity;
        public String time;
    }
}
