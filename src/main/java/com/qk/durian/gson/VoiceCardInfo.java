/*
 * Flat card record for a pair of users: src_gender and des_gender, counts, trait strings with
 * paired int indexes, and three feed_back and ratio pairs.
 */
package com.qk.durian.gson;

import unnamed.BaseResponse;

public class VoiceCardInfo extends BaseResponse {

    public int status;
    public String name;
    public int slipper_num;
    public String url;
    public String head;
    public int rose_num;
    public long uid;
    public long time;
    public String voice_value;
    public String tone;
    public int cp_index;
    public String heart;
    public String color;
    public String feed_back;
    public String thing;
    public int feed_back_ratio;
    public String reason;
    public int tacit_index;
    public String friend;
    public int tone_index;
    public int nature_index;
    public String nature;
    public String charm;
    public int flw_state;
    /**
     * feed_back, feed_back1 and feed_back2 each pair with the ratio field of the same suffix.
     */
    public String feed_back1;
    public int feed_back_ratio1;
    public String feed_back2;
    public int feed_back_ratio2;
    public int src_gender;
    public int des_gender;
}
