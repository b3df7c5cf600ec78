/*
 * Holds my_rank, my_count and level alongside a ranked list of gift entries.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class RankGiftInfo extends BaseResponse {
    public int level;
    public int my_rank;
    public int my_count;
    public List<RankGiftClass> rank_list;

    /**
     * Each entry carries both nick_name and name, plus gift id, name, icon and count; the two name
     * fields are kept separately.
     */
    public class RankGiftClass {
        public long uid;
        public String nick_name;
        public String head;
        public int gift_count;
        public int gift_id;
        public String gift_name;
        public String gift_icon;
        public long in_room_id;
        public int level;
        public String decoration_url;
        public String name;
        public int charm_level;
    }
}
