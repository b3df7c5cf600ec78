/*
 * Wraps a subject list whose entries are title and content pairs.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class SoundTipInfo extends BaseResponse {
    public List<SoundTipClass> subject;
    public class SoundTipClass{
        public String title;
        public String content;
    }
}
