/*
 * Flat record of uid, name, head, url, two counts and time, plus a checked flag that starts false.
 */
package com.qk.durian.gson;

public class ChangeVoiceInfo {
    public int status;
    public String name;
    public int slipper_num;
    public String url;
    public String head;
    public long uid;
    public int rose_num;
    //是否选中
    public boolean checked;
    public int cp_index;
    public long time;
}
