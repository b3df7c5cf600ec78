/*
 * Wraps a rank_list of users with gender, name, head and the rose_num and slipper_num counts.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class SoundRankInfo extends BaseResponse {

    public List<SoundRankClass> rank_list;

    public class SoundRankClass {
        public long uid;
        public int gender;
        public String name;
        public String head;
        public int rose_num;
        public int slipper_num;
    }
}
