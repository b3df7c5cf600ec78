/*
 * Carries two flags, a list of ChangeVoiceInfo entries and two head strings.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class SoundSeaInfo extends BaseResponse {
    //是否公布
    public boolean is_super;
    //是否是代表
    public boolean self_voice;
    public List<ChangeVoiceInfo> voice_note;
    public String good_voice_head;
    public String bad_voice_head;
}
