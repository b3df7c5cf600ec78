/*
 * Pairs a source and a destination user, each with uid, name, head and tone, with a tip and
 * content lines; it is Serializable.
 */
package com.qk.durian.gson;

import java.io.Serializable;
import java.util.List;

import unnamed.BaseResponse;

public class ThawTipInfo extends BaseResponse implements Serializable {

    public long des_uid;
    public String des_name;
    public String des_head;
    public String des_tone;
    public int cp_index;
    public long src_uid;
    public String src_name;
    public String src_head;
    public String src_tone;
    public String tip;
    /**
     * Serializes only if the list object assigned here is itself serializable.
     */
    public List<String> content;
}
