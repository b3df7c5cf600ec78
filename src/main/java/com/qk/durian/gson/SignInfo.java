/*
 * Pairs an is_open flag with one nested sign_info object holding prize name, url, count and days.
 */
package com.qk.durian.gson;

import unnamed.BaseResponse;

public class SignInfo extends BaseResponse {
    //是否弹出
    public boolean is_open;
    public SignInfoClass sign_info;

    public class SignInfoClass {
        public String prize_name;
        public String url;
        public int prize_count;
        public int days;
    }
}
