/*
 * Wraps a background_list of entries with id, name, image url, desc, charm and wealth limits and a
 * local check flag.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class UpdateBgInfo extends BaseResponse {

    public List<UpdateBgClass> background_list;

    public class UpdateBgClass {
        //走marry/background分享的时的背景图id
        public long id;
        //走marry/background的返回的名称
        public String name;
        //走marry/background的返回的图片
        public String back_url;
        //走marry/background的返回的描述
        public String desc;
        /**
         * Two int limits with no checks applied in this class.
         */
        public int charm_limit;
        public int wealth_limit;
        //是否被选中
        public boolean isCheck;
    }
}
