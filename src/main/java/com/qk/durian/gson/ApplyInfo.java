/*
 * Carries point figures, account fields and a list of money and point options; options are
 * non-static inner objects tied to an ApplyInfo.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class ApplyInfo extends BaseResponse {
    public int point;
    public String popu_msg;
    public int invite_withdraw_point;
    public String alipay;
    public String real_name;
    public int status;
    public List<ApplyItemClass> list;

    public class ApplyItemClass {
        public int money;
        public int point;
        public boolean checked;
        public long id;
    }
}
