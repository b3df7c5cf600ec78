/*
 * Bundles flags, topic groups, guess and banner lists, and two PagedList fields of
 * HomeBaseV220Info entries.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;
import unnamed.PagedList;

public class HomeLiveV220Info extends BaseResponse {

    public boolean is_super;
    public boolean is_online;
    public List<TopListClass> topic_list;
    /**
     * Typed as PagedList rather than List, as is living_list; guess_list and each topic's
     * live_list are plain lists.
     */
    public PagedList<HomeBaseV220Info> live_list;
    public List<HomeBaseV220Info> guess_list;
    public List<BannerGsonInfo> banner_list;
    public PagedList<HomeBaseV220Info> living_list;
    public int auth_state;
    public boolean if_agree;
    //是否展示友友列表，false不展示，true展示
    public boolean show_friends;
    public int room_type;


    public class TopListClass {
        public int topic_id;
        public String topic;
        public List<HomeBaseV220Info> live_list;
    }
}
