/*
 * Bundles a flag, uid strings, one rank list, three HomeBaseInfo lists and a banner list; every
 * list is null until assigned.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class HomeLiveInfo extends BaseResponse {

    public boolean is_super;
    public List<String> uids;
    public List<HomeRankListClass> rank_list;
    public List<HomeBaseInfo> hot_list;
    public List<HomeBaseInfo> recommend_list;
    public List<HomeBaseInfo> live_list;
    public List<BannerGsonInfo> banner_list;


    /**
     * Non-static inner class tied to an enclosing HomeLiveInfo.
     */
    public class HomeRankListClass {
        public String name;
        public int point;
        public String head;
        public int level;
        public long uid;
    }
}
