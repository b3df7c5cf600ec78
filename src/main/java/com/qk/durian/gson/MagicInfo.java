/*
 * Carries a gold balance and two lists, list and shell_list, that share the MagicClass shape of
 * name, price, id and url.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class MagicInfo extends BaseResponse {
    public long gold;
    //协助，二营等。agree:协助，twoman：二营，mgrman：营长，successman：晋升，upflag：升旗
    public List<MagicClass> list;
    //充值
    public List<MagicClass> shell_list;

    public class MagicClass {
        public String name;
        public int price;
        public int id;
        public String url;
    }
}
