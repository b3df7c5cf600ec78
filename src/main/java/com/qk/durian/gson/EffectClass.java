/*
 * Entry holding two ids, name, gold and diamond as longs, svga, background and active_time
 * strings, and is_new.
 */
package com.qk.durian.gson;

public class EffectClass {
    public long effect_id;
    public String name;
    public long gold;
    public String svga;
    public long diamond;
    public long bubble_id;
    public String background;
    public String active_time;
    public int is_new;
}
