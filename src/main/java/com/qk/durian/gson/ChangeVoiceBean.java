/*
 * Pairs a list of ChangeVoiceInfo entries with an int mark.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class ChangeVoiceBean extends BaseResponse {
    public List<ChangeVoiceInfo> voice_note;
    public int mark;
}
