/*
 * Carries a diamond amount, a prize message and an optional url.
 */
package com.qk.durian.gson;

import unnamed.BaseResponse;

public class LotteryInfo extends BaseResponse {
    public long diamond;
    public String prize_msg;
    //如果有url，需要跳转
    public String url;
}
