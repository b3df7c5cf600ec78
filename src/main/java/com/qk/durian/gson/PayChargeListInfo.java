/*
 * Holds gold and diamond balances and a list of charge items with price, note, icon and order.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class PayChargeListInfo extends BaseResponse {
    public int gold;
    public long diamond;
    public List<PayListItemClass> list;

    public class PayListItemClass {
        //充值id，手机端根据id处理逻辑
        public long id;
        public String name;
        public int price;
        public String note;
        public long tms;
        public String icon;
        public int order;
    }
}
